/*
 * Fixed catalogue of error codes, each pairing a number with a message template.
 * getMessage(String) fills the first "%1" placeholder of the template with the caller's text,
 * while getMessage() returns the raw template. The enum constants are shared and never change
 * after construction, so any thread may read them.
 */
package com.nortevia.xk.common;

import java.util.regex.Matcher;

public enum XKErrorCode implements IXKErrorCodable {

	/**
	 * General request, crypto and license errors use the 3310xx range, counting up from 331000.
	 */
	REQUEST_IS_EMPTY(331000, "request is empty"),
	REQUEST_HEADER_IS_EMPTY(331001, "request header is empty"),
	WRONG_REQUEST_TYPE(331002, "wrong request type [%1]"),
	WRONG_RESPONSE(331003, "wrong response tag [%1]"),
	ITERNAL_FUNCTION_FAILED(331004, "internal function fail"),
	NOT_IMPLEMENTED(331005, "not implemented"),
	PARSING_FAILED(331006,"there was a problem parsing the [%1]"), 
	FAIL_TO_DECODE_REQ_HEADER(331007, "fail to base64decoding"),
	FAIL_TO_BASE64_DECODE(331008, "fail to decoding request header"),
	FAIL_TO_POLICY_SETTING(331009, "fail to policy setting"),
	CLIENT_PARAM_IS_NULL(331010,"a client parameter is null [%1]"), 	
	NUMBER_FORMATTING_ERR(331011, "NumberformatException [%1]"),
	INVALID_SERVER_PRIVATEKEY(331012, "invalid server private key"),
	FAIL_CONVERT2PKCS1_SERVER_PRIVATEKEY(331013,"convert to pkcs1 privatekey der error"),
	NOT_SUPPORT_ALGORITHM(331014, "not support [%1] algorithm"),
	VERIFY_FAILED_CLIENT_SIGNDATA(331015, "verify failed the client signed data. reason is  [%1]"),
	VERIFY_FAILED_CLIENT_CERT_CHAIN(331016, "verify failed the client cert chain. reason is  [%1]"),
	NOT_FOUND_ORIGIN_FILE(331017, "original file not found. check the file path [%1]"),
	EXPIRED_TIME_STAMP(331018, "request timestamp has timed out"),
	INVALID_AUTHENTICATION(331019, "invalid authentication"),
	ENC_KEYPAD_INDEX_ERROR(331020, "keypad index encryption error"),
	DEC_KEYPAD_INDEX_ERROR(331021, "keypad index decryption error"),
	NOT_ALLOWED_UNPACK_REQUEST_HOST(331022, "host is not allowed to unpack"),
	NOT_UNPACK_PARAM_NULL(331023, "unpack parameter is null"),
	NOT_SUPPORT_KEYPAD_TYPE(331024, "not support keypad type"),
	RETRIEVE_SESSION_DATA_PARAM_ERROR(331025, "retrieve session parameter error [%1]"),
	LICENSE_CHECK_ERROR_NOT_FOUND_FILE(331026, "license file has not found. check the license file path"),
	LICENSE_CHECK_ERROR_INVALID_PD_NAME(331027, "invalid the product name. lisence is not verified"),
	LICENSE_CHECK_ERROR_EXFIREED(331028, "expired the license [%1]. lisence is not verified"),
	LICENSE_CHECK_ERROR_INVALID_SYS_ID(331029, "invalid the systemID. lisence is not verified"),
	LICENSE_CHECK_ERROR_FAIED_CONFIRM_SYS_ID(331030, "confirm to systemID failed. lisence is not verified"),
	LICENSE_CHECK_ERROR_NOT_HAVE_KEYWARD_VALUE(331031, "does not have a keyward value. lisence is not verified"),
	LICENSE_CHECK_ERROR_CANNOT_DEC_LICENSE(331032, "cannot decrypted the license file"),
	LICENSE_CHECK_ERROR_CANNOT_DEC_XCIPHER_OBJECT(331033, "cannot decrypted a XCipher Object"),
	LICENSE_CHECK_ERROR_CANNOT_DEC_XCIPHER_METHOD(331034, "fail to invoke a XCipher Method"),
	
	/**
	 * JNI-side errors start a separate block at 331101, so the two groups can be told apart by the
	 * hundreds digit.
	 */
	JNI_ERROR_MEMORY_ALLOC(331101,"memory alloc failed"),   
	JNI_ERROR_INVALID_INPUT(331102, "invalid input"),	 
	JNI_ERROR_JNI_FUNCTION(331103,"jni function error"),
	JNI_ERROR_EXP_FUNCTION(331104, "exp function error"),
	JNI_ERROR_XK_FUNCTION(331105, "XK function error"),
	JNI_ERROR_DECODE_SESSION(331106, "decode sessiondata failed"),    
	JNI_ERROR_ENCODE_BODY(331107, "encode body failed"),   
	JNI_ERROR_DECODE_BODY(331108, "decode body failed"),
	JNI_ERROR_CHECK_CERT(331109, "check client cert failed"),
	JNI_ERROR_ACCEPT_CERT(331110, "invalid accept client cert list"),
	JNI_ERROR_INVALID_SIGNATURE(331111, "invalid signature"),
	JNI_ERROR_CA_CERT_EXPIRED(331112, "ca certificate was expired"),
	JNI_ERROR_CLIENT_CERT_EXPIRED(331113, "client certificate was expired"),
	JNI_ERROR_LOAD_FAILED(331114, "JNI Load Failed (UnsatistiedLinkError)");
	
	
	/**
	 * Set once by the constructor; getCode and getMessage only read it.
	 */
	private int mErrorCode = 0;
	private String mErrorMessage = null;
	
	private XKErrorCode( int aErrorCode, String aErrorMessage){
		
		mErrorCode = aErrorCode;
		mErrorMessage = aErrorMessage;
		
	}
	
	@Override
	public int getCode() {
		return mErrorCode;
	}

	@Override
	public String getMessage() {
		return mErrorMessage;
	}
	
	@Override
	public String getMessage( String aArgs ) {
		
		return parseMessage( mErrorMessage, aArgs );
		
	}
	
	/**
	 * Fills the first "%1" of the template with aArgs. For example, WRONG_REQUEST_TYPE with "xml"
	 * turns "wrong request type [%1]" into "wrong request type [xml]".
	 */
	private static String parseMessage( String aOriginalMessage, String aArgs ) {
					
		// A null or blank template has nothing to fill, so it comes back unchanged.
		if( aOriginalMessage == null || aOriginalMessage.trim().length() <= 0 ) {
			return aOriginalMessage;
		}
			
		// Splitting on "%" is a quick test for a placeholder: "request is empty" gives one part,
		// while "wrong request type [%1]" gives two.
		String[] aSplitMessages = aOriginalMessage.split("%" );
		
		// With no "%" in the template, the message is returned as is and aArgs is ignored.
		if( aSplitMessages == null || aSplitMessages.length <= 1 ) {
			return aOriginalMessage;
		}

		String replaceChar = "%1";
		// quoteReplacement escapes "$" and "\" in the argument, so they are inserted literally and
		// not read as group references. Only the first "%1" is replaced.
		aOriginalMessage = aOriginalMessage.replaceFirst( replaceChar, Matcher.quoteReplacement( aArgs ) );	
	
		
		return aOriginalMessage;
	}


}
