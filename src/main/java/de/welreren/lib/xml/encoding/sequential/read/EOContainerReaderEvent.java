/*
 * Common base for queued container events, each of which replays itself on a processor.
 */
package de.welreren.lib.xml.encoding.sequential.read;

public abstract class EOContainerReaderEvent implements IEOContainerReaderEventReceiver {

}
