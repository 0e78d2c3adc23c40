package de.welreren.psc.client;

/**
 * This interface represent UI operation that are usually 
 * delegated to the GUI application layer.
 *  
 */
public interface IExecUIOperations {
    
	/**
	 * Hands opr to the GUI layer to run asynchronously.
	 */
	public void asyncExecUIOperation(Runnable opr);
	
}
