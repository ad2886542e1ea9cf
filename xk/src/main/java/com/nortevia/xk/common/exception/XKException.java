/*
 * Checked exception that carries an integer error code next to its message. Constructors taking an
 * IXKErrorCodable take both code and message from it, and may format the message with arguments,
 * attach a cause, or add a base offset to the code. Every constructor sets mErrorCode, which
 * getErrorCode returns.
 */
package com.nortevia.xk.common.exception;

import com.nortevia.xk.common.IXKErrorCodable;

/**
 * 
 * <pre>
 * XK 의 Exception Class 입니다.
 * </pre>
 * 
 */
public class XKException extends Exception {
    
    private static final long serialVersionUID = 5552049059343891343L;
    private int mErrorCode = 0;
    
    public XKException(int aBaseErrorCode, IXKErrorCodable aErrorCode) {
        // The code is the base plus the codable's own code, so base 1000 and code 5 give 1005. The
        // message is used without formatting arguments.
        this(aBaseErrorCode + aErrorCode.getCode(), aErrorCode.getMessage());
    }
    
    public XKException(IXKErrorCodable aErrorCode) {
        this(aErrorCode.getCode(), aErrorCode.getMessage());
    }
    
    public XKException(IXKErrorCodable aErrorCode, String aMessageArguments) {
        this(aErrorCode.getCode(), aErrorCode.getMessage(aMessageArguments));
    }
    
    public XKException(IXKErrorCodable aErrorCode, Throwable aCause) {
        super(aErrorCode.getMessage(), aCause);
        mErrorCode = aErrorCode.getCode();
    }
    
    public XKException(IXKErrorCodable aErrorCode, Throwable aCause, String aMessageArguments) {
        super(aErrorCode.getMessage(aMessageArguments), aCause);
        mErrorCode = aErrorCode.getCode();
    }
    
    public XKException(int aBaseErrorCode, int aErrorCode, String aMessage) {
        super(aMessage);
        mErrorCode = aBaseErrorCode + aErrorCode;
    }
    
    public XKException(int aErrorCode, String aMessage) {
        super(aMessage);
        mErrorCode = aErrorCode;
    }
    
    public int getErrorCode() {
        return mErrorCode;
    }
}
