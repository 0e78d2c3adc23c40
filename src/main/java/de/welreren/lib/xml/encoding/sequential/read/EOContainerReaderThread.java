/*
 * A deprecated Thread subclass that declares no members.
 */
package de.welreren.lib.xml.encoding.sequential.read;

import de.welreren.lib.xml.encoding.EncodableObjectBase;

@Deprecated
public class EOContainerReaderThread<C extends EncodableObjectBase, E extends EncodableObjectBase> extends Thread {

}
