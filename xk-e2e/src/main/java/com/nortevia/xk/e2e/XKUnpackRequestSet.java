/*
 * Holds an unpack result: a code, a message and the decoded value, all set once by the constructor
 * because the setters are private. It is serializable so the server response can deliver it as an
 * object.
 */
package com.nortevia.xk.e2e;

import java.io.Serializable;

/**
 * <xmp>
 * E2E 수행결과를 저장하는 클래스
 * </xmp>
 */
public class XKUnpackRequestSet implements Serializable{

	/**
	 * Must match the value in the serialized stream, or readObject throws InvalidClassException.
	 */
	private static final long serialVersionUID = -3876358402761262052L;
	
	private String mResultCode = null;
	private String mResultMessage = null;
	private String mResultValue = null;
	
	public XKUnpackRequestSet (String aResultCode, String aResultMessage, String aResultValue){
		
		setResultCode(aResultCode);
		setResultMessage(aResultMessage);
		setResultValue(aResultValue);
		
	}
	
	public String getResultCode() {
		return mResultCode;
	}
	
	private void setResultCode(String mResultCode) {
		this.mResultCode = mResultCode;
	}
	
	public String getResultMessage() {
		return mResultMessage;
	}
	
	private void setResultMessage(String mResultMessage) {
		this.mResultMessage = mResultMessage;
	}
	
	public String getResultValue() {
		return mResultValue;
	}
	
	private void setResultValue(String mResultValue) {
		this.mResultValue = mResultValue;
	}

}
