/*
 * Checked exception for SDK errors, offering the four usual Exception constructor forms.
 */
package com.britemex.sdk;

/**
 * @description: SDK异常
 */
public class PkSdkException extends Exception{

	private static final long serialVersionUID = 10001L;

	public PkSdkException(){
		
	}
	public PkSdkException(String msg, Throwable t){
		super(msg, t);
	}
	
	public PkSdkException(String msg){
		super(msg);
	}
	
	public PkSdkException(Throwable throwable){
		super(throwable);
	}
}
