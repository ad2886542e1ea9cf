/*
 * Checked exception carrying an integer error code, which getErrorCode returns.
 */
package com.nortevia.xk.common.exception;

public class XKJNILoadException extends Exception {

	private static final long serialVersionUID = 5552049059343891343L;
	private int mErrorCode = 0;
	
	public XKJNILoadException(int aErrorCode, String aMessage) {
		// For example, code 3 with the message "fail" gives the message " [ 3 ] : fail".
		super( " [ " + Integer.toString(aErrorCode) + " ] : " + aMessage );
		mErrorCode = aErrorCode;
	}
	
	public int getErrorCode() {
		return (mErrorCode);
	}
}
