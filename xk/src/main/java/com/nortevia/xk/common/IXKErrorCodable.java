/*
 * Error value contract: a numeric code, its message, and that message filled in with one argument.
 */
package com.nortevia.xk.common;

public interface IXKErrorCodable {

	public int getCode();

	public String getMessage();
	
	public String getMessage( String aArgs );
	
}
