/*
 * Checked exception with an integer error code, built like XKException. The difference is that the
 * (int, String) constructor puts the code in front of the message, so code 7 and "fail" give " [ 7
 * ] : fail". The constructors that delegate to it get that prefix too. The two constructors that
 * take a Throwable call super directly and keep the codable's plain message.
 */
package com.nortevia.xk.common.exception;

import com.nortevia.xk.common.IXKErrorCodable;

/**
 * 
 * <pre>
 * XK 내부에서 사용하는 Exception Class 입니다.
 * 
 *             JNI layer 에서 발생된 Exception 을 위해 Custom 되었습니다
 * </pre>
 * 
 */
public class XKJNIException extends Exception {
    
    private static final long serialVersionUID = 5552049059343891343L;
    private int mErrorCode = 0;
    
    public XKJNIException(int aErrorBaseCode, IXKErrorCodable aErrorCode) {
        // The base and the codable's code are added, so base 200 and code 3 are stored as 203 and
        // shown in the message as " [ 203 ] ".
        this(aErrorBaseCode + aErrorCode.getCode(), aErrorCode.getMessage());
    }
    
    public XKJNIException(IXKErrorCodable aErrorCode) {
        this(aErrorCode.getCode(), aErrorCode.getMessage());
    }
    
    public XKJNIException(IXKErrorCodable aErrorCode, String aMessageArguments) {
        this(aErrorCode.getCode(), aErrorCode.getMessage(aMessageArguments));
    }
    
    public XKJNIException(IXKErrorCodable aErrorCode, Throwable aCause) {
        super(aErrorCode.getMessage(), aCause);
        mErrorCode = aErrorCode.getCode();
    }
    
    public XKJNIException(IXKErrorCodable aErrorCode, Throwable aCause, String aMessageArguments) {
        super(aErrorCode.getMessage(aMessageArguments), aCause);
        mErrorCode = aErrorCode.getCode();
    }
    
    public XKJNIException(int aErrorCode, String aMessage) {
        super(" [ " + Integer.toString(aErrorCode) + " ] : " + aMessage);
        mErrorCode = aErrorCode;
    }
    
    public int getErrorCode() {
        return mErrorCode;
    }
    
}
