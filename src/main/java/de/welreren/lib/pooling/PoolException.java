/*
 * Unchecked exception for pool errors, with or without a message.
 */
package de.welreren.lib.pooling;

public class PoolException extends RuntimeException {
	public PoolException(){
		super();
	}
	
	public PoolException(String msg){
		super(msg);
	}
}
