/*
 * Holds a ClientSegmentHeader together with the StreamDataBuffer carrying its request data; both
 * are fixed at construction and exposed unchanged through the getters.
 */
package de.welreren.psc.client.communication.transmissionprocessor;

import de.welreren.psc.shared.message.ClientSegmentHeader;
import de.welreren.psc.shared.message.StreamDataBuffer;

public class ClientSegment
{
	private final ClientSegmentHeader clientSegmentHeader;
	private final StreamDataBuffer requestDataBuffer;

	public ClientSegment(ClientSegmentHeader clientSegmentHeader, StreamDataBuffer requestDataBuffer)
	{
		this.clientSegmentHeader = clientSegmentHeader;
		this.requestDataBuffer = requestDataBuffer;
	}

	public ClientSegmentHeader getClientSegmentHeader()
	{
		return clientSegmentHeader;
	}

	public StreamDataBuffer getRequestDataBuffer()
	{
		return requestDataBuffer;
	}
}
