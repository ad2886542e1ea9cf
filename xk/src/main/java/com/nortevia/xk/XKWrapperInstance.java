/*
 * Sends private-key decoding, certificate checking, signature checking and PDU encode/decode calls
 * to one of two backends, chosen by the static flag XKConstants.XKCIPHER_MODE. When the flag is
 * true, each method looks up a public method by name on XKConstants.XKCipher.WRAPPERCLASS and
 * invokes it reflectively on XKConstants.XKCipher.INSTANCE. When it is false, the method calls the
 * XKWrapper static method of the same name with the same arguments. The flag is read on every
 * call. In the reflective path, failures are logged and the method returns -1 (int methods) or
 * null (String methods); XKJNIException can only come from the XKWrapper branch.
 */
package com.nortevia.xk;

import com.nortevia.xk.common.XKConstants;
import com.nortevia.xk.common.XKErrorCode;
import com.nortevia.xk.common.exception.XKException;
import com.nortevia.xk.common.exception.XKJNIException;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XKWrapperInstance 
{
	/**
	 * Every method shares this logger for reflective lookup and invoke failures; it is the only
	 * field the class holds.
	 */
	static Logger mLogger = LoggerFactory.getLogger(XKWrapperInstance.class);

	/**
	 * Passes the encoded key info, password and output stream through. In cipher mode it looks up
	 * a target named DecodeEncPKCS8PrivateKeyInfo, not this method's own name, so renaming either
	 * side means updating that string.
	 */
	public static int DecodEncPKCS8Info(byte[] aPrivateKeyInfo, String aPassword, ByteArrayOutputStream aPrivateKey) throws XKJNIException 
	{
		if( XKConstants.XKCIPHER_MODE ) {
			// Starts at -1, so any exception thrown before or during the invoke leaves -1 as the
			// return value. A callee that itself returns -1 therefore looks the same as a failed
			// call.
			int aResult = -1;
			Method invokeMethod = null;
			try {
				// Class.forName("[B") resolves to the byte[] class, so getMethod matches only a
				// public method declared exactly as (byte[], String, ByteArrayOutputStream). The
				// lookup runs again on every call because nothing is cached.
				invokeMethod = XKConstants.XKCipher.WRAPPERCLASS.getMethod("DecodeEncPKCS8PrivateKeyInfo", Class.forName("[B"), String.class, ByteArrayOutputStream.class);
				// The cast unboxes the returned Integer; a null return would throw
				// NullPointerException, which the final catch logs while aResult stays -1. The
				// caller's stream object itself is handed over, so anything the callee writes to
				// it is visible to the caller afterwards.
				aResult = (Integer) invokeMethod.invoke(XKConstants.XKCipher.INSTANCE, aPrivateKeyInfo, aPassword, aPrivateKey);
				// Only a result of 0 skips this log; any other code is logged and then returned
				// unchanged.
				if ( aResult != 0 ) {
					mLogger.error("JNI DecodeEncPrivateKeyInfo" + aResult );
				}
			} catch (SecurityException e) {
				mLogger.error(" invokeMethod.. DecodeEncPKCS8PrivKeyInfo", e);
			} catch (NoSuchMethodException e) {
				mLogger.error(" invokeMethod.. DecodeEncPKCS8PrivKeyInfo", e);
			} catch (ClassNotFoundException e) {
				mLogger.error(" invokeMethod.. DecodeEncPKCS8PrivKeyInfo", e);
			} catch (InvocationTargetException e) {
				mLogger.error(" invokeMethod.. DecodeEncPKCS8PrivKeyInfo", e);
			} catch (IllegalArgumentException e) {
				mLogger.error(" invokeMethod.. DecodeEncPKCS8PrivKeyInfo", new XKException(XKErrorCode.LICENSE_CHECK_ERROR_CANNOT_DEC_XCIPHER_OBJECT));
			} catch (IllegalAccessException e) {
				mLogger.error(" invokeMethod.. DecodeEncPKCS8PrivKeyInfo", new XKException(XKErrorCode.LICENSE_CHECK_ERROR_CANNOT_DEC_XCIPHER_OBJECT));
			} catch (Exception e) {
				mLogger.error(" invokeMethod.. DecodeEncPKCS8PrivKeyInfo", new XKException(XKErrorCode.LICENSE_CHECK_ERROR_CANNOT_DEC_XCIPHER_METHOD));
			}

			return aResult;
		} else {
			// No try block here, so an XKJNIException from XKWrapper reaches the caller directly.
			return XKWrapper.DecodEncPKCS8Info(aPrivateKeyInfo, aPassword, aPrivateKey);
		}
	}
	
	/**
	 * Same dispatch as DecodEncPKCS8Info, but the reflective lookup uses this method's own name,
	 * DecodEncPrivateKeyInfo.
	 */
	public static int DecodEncPrivateKeyInfo(byte[] aPrivateKeyInfo, String aPassword, ByteArrayOutputStream aPrivateKey) throws XKJNIException {
		if( XKConstants.XKCIPHER_MODE ) {
			int aResult = -1;
			Method invokeMethod = null;
			try {
				invokeMethod = XKConstants.XKCipher.WRAPPERCLASS.getMethod("DecodEncPrivateKeyInfo", Class.forName("[B"), String.class, ByteArrayOutputStream.class);
				aResult = (Integer) invokeMethod.invoke(XKConstants.XKCipher.INSTANCE, aPrivateKeyInfo, aPassword, aPrivateKey);
				
				if ( aResult != 0 ) { 
					mLogger.error("JNI DecodeEncPrivateKeyInfo" + aResult );
				}
			} catch (SecurityException e) {
				mLogger.error(" invokeMethod.. DecodEncPrivateKeyInfo", e);
			} catch (NoSuchMethodException e) {
				mLogger.error(" invokeMethod.. DecodEncPrivateKeyInfo", e);
			} catch (ClassNotFoundException e) {
				mLogger.error(" invokeMethod.. DecodEncPrivateKeyInfo", e);
			} catch (InvocationTargetException e) {
				mLogger.error(" invokeMethod.. DecodEncPrivateKeyInfo", e);
			} catch (IllegalArgumentException e) {
				mLogger.error(" invokeMethod.. DecodEncPrivateKeyInfo", new XKException(XKErrorCode.LICENSE_CHECK_ERROR_CANNOT_DEC_XCIPHER_OBJECT));
			} catch (IllegalAccessException e) {
				mLogger.error(" invokeMethod.. DecodEncPrivateKeyInfo", new XKException(XKErrorCode.LICENSE_CHECK_ERROR_CANNOT_DEC_XCIPHER_OBJECT));
			} catch (Exception e) {
				mLogger.error(" invokeMethod.. DecodEncPrivateKeyInfo", new XKException(XKErrorCode.LICENSE_CHECK_ERROR_CANNOT_DEC_XCIPHER_METHOD));
			}
			
			return aResult;
		} else {
			return 	XKWrapper.DecodEncPrivateKeyInfo(aPrivateKeyInfo, aPassword, aPrivateKey);
		}
		
	}
	
	/**
	 * Takes two byte arrays and a String. getMethod does no parameter conversion, so the target
	 * must be declared exactly as (byte[], byte[], String).
	 */
	public static int CheckClientCertificate(byte[] aCACertificate, byte[] aClientCertificate, String aAcceptList) throws XKJNIException {
		if( XKConstants.XKCIPHER_MODE ) {
			int aResult = -1;
			Method invokeMethod = null;
			try {
				invokeMethod = XKConstants.XKCipher.WRAPPERCLASS.getMethod("CheckClientCertificate", Class.forName("[B"), Class.forName("[B"), String.class );
				aResult = (Integer) invokeMethod.invoke(XKConstants.XKCipher.INSTANCE, aCACertificate, aClientCertificate, aAcceptList );
				if ( aResult != 0 ) {
					mLogger.error("JNI DecodeEncPrivateKeyInfo" + aResult );
				}
			} catch (SecurityException e) {
				mLogger.error(" invokeMethod.. CheckClientCertificate", e);
			} catch (NoSuchMethodException e) {
				mLogger.error(" invokeMethod.. CheckClientCertificate", e);
			} catch (ClassNotFoundException e) {
				mLogger.error(" invokeMethod.. CheckClientCertificate", e);
			} catch (InvocationTargetException e) {
				mLogger.error(" invokeMethod.. CheckClientCertificate", e);
			} catch (IllegalArgumentException e) {
				mLogger.error(" invokeMethod.. CheckClientCertificate", new XKException(XKErrorCode.LICENSE_CHECK_ERROR_CANNOT_DEC_XCIPHER_OBJECT));
			} catch (IllegalAccessException e) {
				mLogger.error(" invokeMethod.. CheckClientCertificate", new XKException(XKErrorCode.LICENSE_CHECK_ERROR_CANNOT_DEC_XCIPHER_OBJECT));
			} catch (Exception e) {
				mLogger.error(" invokeMethod.. CheckClientCertificate", new XKException(XKErrorCode.LICENSE_CHECK_ERROR_CANNOT_DEC_XCIPHER_METHOD));
			}

			return aResult;
		} else {
			return XKWrapper.CheckClientCertificate(aCACertificate, aClientCertificate, aAcceptList);
		}
	}
	
	
	/**
	 * Unlike the methods above, the reflective path returns a non-zero result without logging it.
	 */
	public static int VerifyMessageSignature(byte[] aSignature, byte[] aData, byte[] aCertificate) throws XKJNIException {
		if( XKConstants.XKCIPHER_MODE ) {
			int aResult = -1;
			Method invokeMethod = null;
			try {
				invokeMethod = XKConstants.XKCipher.WRAPPERCLASS.getMethod("VerifyMessageSignature", Class.forName("[B"),Class.forName("[B"),Class.forName("[B"));
				aResult = (Integer) invokeMethod.invoke(XKConstants.XKCipher.INSTANCE, aSignature, aData, aCertificate );
			} catch (SecurityException e) {
				mLogger.error(" invokeMethod.. VerifyMessageSignature", e);
			} catch (NoSuchMethodException e) {
				mLogger.error(" invokeMethod.. VerifyMessageSignature", e);
			} catch (ClassNotFoundException e) {
				mLogger.error(" invokeMethod.. VerifyMessageSignature", e);
			} catch (InvocationTargetException e) {
				mLogger.error(" invokeMethod.. VerifyMessageSignature", e);
			} catch (IllegalArgumentException e) {
				mLogger.error(" invokeMethod.. VerifyMessageSignature", new XKException(XKErrorCode.LICENSE_CHECK_ERROR_CANNOT_DEC_XCIPHER_OBJECT));
			} catch (IllegalAccessException e) {
				mLogger.error(" invokeMethod.. VerifyMessageSignature", new XKException(XKErrorCode.LICENSE_CHECK_ERROR_CANNOT_DEC_XCIPHER_OBJECT));
			} catch (Exception e) {
				mLogger.error(" invokeMethod.. DecodEncPrivateKeyInfo", new XKException(XKErrorCode.LICENSE_CHECK_ERROR_CANNOT_DEC_XCIPHER_METHOD));
			}

			return aResult;
		} else {
			return XKWrapper.VerifyMessageSignature(aSignature, aData, aCertificate);
		}
	}
	
	/**
	 * Returns a String, and null marks a reflective failure, so a caller cannot tell a failed
	 * invoke from a callee that returned null. The caller's stream object is passed through as-is.
	 */
	public static String EncodePDU_Data(String aServiceCode, String aSessionInfo, String aPDUStruct, ByteArrayOutputStream aEncodedPDUData) throws XKJNIException {
		if( XKConstants.XKCIPHER_MODE ) {
			String aResult = null;
			Method invokeMethod = null;
			try {
				// No Class.forName is used here, so there is no ClassNotFoundException to catch;
				// all four parameters are matched by their exact declared classes.
				invokeMethod = XKConstants.XKCipher.WRAPPERCLASS.getMethod("EncodePDU_Data", String.class, String.class, String.class, ByteArrayOutputStream.class );
				aResult = (String) invokeMethod.invoke(XKConstants.XKCipher.INSTANCE, aServiceCode, aSessionInfo, aPDUStruct, aEncodedPDUData );
			} catch (SecurityException e) {
				mLogger.error(" invokeMethod.. EncodePDU_Data", e);
			} catch (NoSuchMethodException e) {
				mLogger.error(" invokeMethod.. EncodePDU_Data", e);
			} catch (InvocationTargetException e) {
				mLogger.error(" invokeMethod.. EncodePDU_Data", e);
			} catch (IllegalArgumentException e) {
				mLogger.error(" invokeMethod.. EncodePDU_Data", new XKException(XKErrorCode.LICENSE_CHECK_ERROR_CANNOT_DEC_XCIPHER_OBJECT));
			} catch (IllegalAccessException e) {
				mLogger.error(" invokeMethod.. EncodePDU_Data", new XKException(XKErrorCode.LICENSE_CHECK_ERROR_CANNOT_DEC_XCIPHER_OBJECT));
			} catch (Exception e) {
				mLogger.error(" invokeMethod.. EncodePDU_Data", new XKException(XKErrorCode.LICENSE_CHECK_ERROR_CANNOT_DEC_XCIPHER_METHOD));
			}

			return aResult;
		} else {
			return XKWrapper.EncodePDU_Data(aServiceCode, aSessionInfo, aPDUStruct, aEncodedPDUData);
		}
	}
	
	/**
	 * Takes only the raw PDU bytes and returns the callee's String, or null if the reflective call
	 * fails.
	 */
	public static String DecodePDU_Header(byte[] aPDUData) throws XKJNIException {
		if( XKConstants.XKCIPHER_MODE ) {
			String aResult = null;
			Method invokeMethod = null;
			try {
				// Class.forName can throw ClassNotFoundException, which has no catch of its own in
				// this method. It falls through to the final catch and is logged with the
				// CANNOT_DEC_XCIPHER_METHOD code.
				invokeMethod = XKConstants.XKCipher.WRAPPERCLASS.getMethod("DecodePDU_Header", Class.forName("[B"));
				aResult = (String) invokeMethod.invoke(XKConstants.XKCipher.INSTANCE, aPDUData );
				
			} catch (SecurityException e) {
				mLogger.error(" invokeMethod.. DecodePDU_Header", e);
			} catch (NoSuchMethodException e) {
				mLogger.error(" invokeMethod.. DecodePDU_Header", e);
			} catch (InvocationTargetException e) {
				mLogger.error(" invokeMethod.. DecodePDU_Header", e);
			} catch (IllegalArgumentException e) {
				mLogger.error(" invokeMethod.. DecodePDU_Header", new XKException(XKErrorCode.LICENSE_CHECK_ERROR_CANNOT_DEC_XCIPHER_OBJECT));
			} catch (IllegalAccessException e) {
				mLogger.error(" invokeMethod.. DecodePDU_Header", new XKException(XKErrorCode.LICENSE_CHECK_ERROR_CANNOT_DEC_XCIPHER_OBJECT));
			} catch (Exception e) {
				mLogger.error(" invokeMethod.. DecodePDU_Header", new XKException(XKErrorCode.LICENSE_CHECK_ERROR_CANNOT_DEC_XCIPHER_METHOD));
			}

			return aResult;
		} else {
			return XKWrapper.DecodePDU_Header(aPDUData);
		}
	}
	
	/**
	 * Takes the service code and session info before the PDU bytes; the reflective lookup must
	 * keep that (String, String, byte[]) order.
	 */
	public static String DecodePDU_Body(String aServiceCode, String aSessionInfo, byte[] aPDUData) throws XKJNIException {
		if( XKConstants.XKCIPHER_MODE ) {
			String aResult = null;
			Method invokeMethod = null;
			try {
				// As in DecodePDU_Header, a ClassNotFoundException from Class.forName is handled
				// only by the final catch below.
				invokeMethod = XKConstants.XKCipher.WRAPPERCLASS.getMethod("DecodePDU_Body", String.class, String.class, Class.forName("[B"));
				aResult = (String) invokeMethod.invoke(XKConstants.XKCipher.INSTANCE, aServiceCode, aSessionInfo, aPDUData );
			} catch (SecurityException e) {
				mLogger.error(" invokeMethod.. DecodePDU_Body", e);
			} catch (NoSuchMethodException e) {
				mLogger.error(" invokeMethod.. DecodePDU_Body", e);
			} catch (InvocationTargetException e) {
				mLogger.error(" invokeMethod.. DecodePDU_Body", e);
			} catch (IllegalArgumentException e) {
				mLogger.error(" invokeMethod.. DecodePDU_Body", new XKException(XKErrorCode.LICENSE_CHECK_ERROR_CANNOT_DEC_XCIPHER_OBJECT));
			} catch (IllegalAccessException e) {
				mLogger.error(" invokeMethod.. DecodePDU_Body", new XKException(XKErrorCode.LICENSE_CHECK_ERROR_CANNOT_DEC_XCIPHER_OBJECT));
			} catch (Exception e) {
				mLogger.error(" invokeMethod.. DecodePDU_Body", new XKException(XKErrorCode.LICENSE_CHECK_ERROR_CANNOT_DEC_XCIPHER_METHOD));
			}

			return aResult;
		} else {
			// As in the other methods, XKWrapper is called without logging here, and any
			// XKJNIException it throws propagates.
			return XKWrapper.DecodePDU_Body(aServiceCode, aSessionInfo, aPDUData);
		}
	}
}
