package de.welreren.lib.eclipse;

import org.eclipse.swt.dnd.Transfer;

/**
 * Holds an object to transfer for one Transfer agent
 */
public class MultipleObjectSWTTransferContent {

	/**
	 * the object to transfer
	 */
	private Object objectToTransfer;

	/**
	 * the transfer agent to use
	 */
	private final Transfer transferAgent;

	/**
	 * Creates a new transfer content for one Transfer agent and an object to transfer.
	 * @param objectToTransfer the object to transfer with the transfer agent
	 * @param transferAgent the SWT transfer agent to use for the transfer
	 */
	public MultipleObjectSWTTransferContent(Object objectToTransfer, Transfer transferAgent) {
		// transferAgent is required; the object to transfer may be null and set later.
		assert transferAgent != null : "transfer is null";
		
		this.transferAgent = transferAgent;
		
		// A null object leaves the field null without calling the setter, so an overriding setter
		// only sees non-null values.
		if (objectToTransfer != null) {
			setObjectToTransfer(objectToTransfer);
		} else {
			this.objectToTransfer = null;
		}
	}

	/**
	 * 
	 * @return the object to transfer with #getTransferAgent()
	 */
	public Object getObjectToTransfer() {
		return objectToTransfer;
	}

	/**
	 * sets the new Java object to transfer
	 * @param objectToTransfer the new object to transfer with #getTransferAgent()
	 */
	public void setObjectToTransfer(Object objectToTransfer) {
		this.objectToTransfer = objectToTransfer;
	}

	/**
	 * 
	 * @return the transfer agent to use to transfer the object hold by this transfer orientated class as SWT/native data
	 */
	public Transfer getTransferAgent() {
		return transferAgent;
	}	
}
