/*
 * Issues sequential RequestIDs within one protocol session and keeps each issued entry until
 * requestCycleCompleted removes and disposes it. Each RequestTableEntry owns a request buffer and
 * a fragmented response buffer, both created from the default temp file manager, plus a
 * RequestProgressStatus. The table's public methods synchronise on the table, so numbering and the
 * entry list change together.
 */
package de.welreren.psc.client.communication.transmissionprocessor;

import com.velrevia.lib.java.tuples.Tuple;

import de.welreren.psc.shared.message.AbstractStreamDataBuffer;
import de.welreren.psc.shared.message.FragmentedStreamDataBuffer;
import de.welreren.psc.shared.message.RequestFamily;
import de.welreren.psc.shared.message.RequestID;
import de.welreren.psc.shared.message.StreamDataBuffer;

import java.io.IOException;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Set;

public class ClientRequestTable
{
	private final String protocolSessionID;
	/**
	 * Stays null until the first entry is issued. After that it only counts upward, so numbers of
	 * completed requests are not reused.
	 */
	private RequestID highestKnownRequestID;
	
	private final LinkedList<RequestTableEntry> requestTableEntries;


	public static class RequestTableEntry
	{
		private final RequestID requestID;
		private final ClientRequestTable requestTable;
		private final RequestFamily requestFamily;
		private final LinkedHashMap<String, String> requestExtraHeaderFields;
		private final StreamDataBuffer request;
		private final FragmentedStreamDataBuffer response;
		private final RequestProgressStatus progressStatus;
		
		public RequestTableEntry(RequestID requestID, ClientRequestTable requestTable, RequestFamily requestFamily, LinkedHashMap<String, String> requestExtraHeaderFields) throws IOException
		{
			this.requestID = requestID;
			this.requestTable = requestTable;
			this.requestFamily = requestFamily;
			this.requestExtraHeaderFields = requestExtraHeaderFields;
			
			// Both buffers are created here and released only through dispose, so every entry must
			// reach requestCycleCompleted.
			this.request = new StreamDataBuffer(AbstractStreamDataBuffer.DefaultTempFileManager.getSingleton());
			this.response = new FragmentedStreamDataBuffer(AbstractStreamDataBuffer.DefaultTempFileManager.getSingleton());
			
			this.progressStatus = new RequestProgressStatus();
		}
	
		public RequestID getRequestID()
		{
			return requestID;
		}

		public RequestFamily getRequestFamily()
		{
			return requestFamily;
		}
		
		public LinkedHashMap<String, String> getRequestExtraHeaderFields()
		{
			return requestExtraHeaderFields;
		}

		public StreamDataBuffer getRequest()
		{
			return request;
		}

		public FragmentedStreamDataBuffer getResponse()
		{
			return response;
		}

		public ClientRequestTable getRequestTable()
		{
			return requestTable;
		}


		public void dispose()
		{
			if(this.request != null) {
				request.dispose();
			}
			if(this.response != null) {
				response.dispose();
			}
		}

		public RequestProgressStatus getProgressStatus()
		{
			return progressStatus;
		}
		
		public void cancel() {
			progressStatus.cancel();
		}
		
		/**
		 * Locks progressStatus so the three status reads are not interleaved with other code
		 * holding the same lock.
		 */
		public ProgressSummarySnapshot getProgressSummarySnapshot() {
			ProgressSummarySnapshot progressSummarySnapshot = new ProgressSummarySnapshot();
			synchronized (progressStatus) {
				request.getStatus(progressSummarySnapshot);
				response.getStatus(progressSummarySnapshot);
				progressStatus.getStatus(progressSummarySnapshot);
			}
			return progressSummarySnapshot;
		}
	}

	public ClientRequestTable(String protocolSessionID)
	{
		this.protocolSessionID = protocolSessionID;
		this.highestKnownRequestID = null;
		this.requestTableEntries = new LinkedList<RequestTableEntry>();
	}
	
	public synchronized RequestTableEntry getNextFreeRequestEntry(RequestFamily requestFamily, LinkedHashMap<String, String> requestExtraHeaderFields) throws IOException
	{
		if(highestKnownRequestID == null) {
			this.highestKnownRequestID = new RequestID(this.protocolSessionID, 0);
		} else {
			// The next number is one above the last issued one: with 4 as the highest, the new
			// entry gets 5. The first entry gets 0.
			this.highestKnownRequestID = new RequestID(this.protocolSessionID, highestKnownRequestID.getRequestnumber()+1);
		}
	
		RequestTableEntry requestTableEntry = new RequestTableEntry(this.highestKnownRequestID, this, requestFamily, requestExtraHeaderFields);
		
		this.requestTableEntries.add(requestTableEntry);

		return requestTableEntry;
	}

	/**
	 * 
	 * @return
	 * 			Tuple<ID of the latest issued request, IDs of all active requests in clientRequestTable>
	 */
	public synchronized Tuple<RequestID, Set<RequestID>> getActiveRequestInfo() {
		// The returned highest ID may belong to a request that has already completed; it is null
		// before any entry has been issued.
		HashSet<RequestID> activeRequests = new HashSet<>();
		for(RequestTableEntry entry : requestTableEntries) {
			activeRequests.add(entry.requestID);
		}
		return new Tuple<RequestID, Set<RequestID>>(this.highestKnownRequestID, activeRequests);
	}
	
	public synchronized void requestCycleCompleted(RequestTableEntry requestEntry)
	{
		boolean wasContained = requestTableEntries.remove(requestEntry);
		// The assert is checked only when assertions are enabled; the entry is disposed either
		// way.
		assert wasContained;

		requestEntry.dispose();
	}
}
