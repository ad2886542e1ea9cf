package com.nortevia.xk;

import com.nortevia.xk.common.exception.XKJNILoadException;

import java.io.ByteArrayOutputStream;

public class XKWrapper {
	
	static {
		try {
			// Loads the native XKService library once, when the class is first initialized; every
			// native method below depends on it.
			System.loadLibrary("XKService");
			System.out.println("........................................... JNI Load OK");
		}
		catch(UnsatisfiedLinkError aException) {
			aException.printStackTrace();
		}
		catch (Exception aException) {
			aException.printStackTrace();
		}
		
	}
	
	/**
	 * XK Library 사용 함수 Method
	 * @param aServiceCode - OCSP Constant Value Field
	 * @param aSessionInfo - OCSP Constant Value Field
	 * @param aPDUData - InputData Field Binary Data
	 * @return String - JSON Format, 실패 시 null
	 */
	public static String DecodePDU_Body(String aServiceCode, String aSessionInfo, byte[] aPDUData) {
		// Stays null only when the native call throws XKJNILoadException; a null returned by the
		// native side is passed on unchanged.
		String aResult = null;
		try {
			aResult = DecodeBody(aServiceCode, aSessionInfo, aPDUData);
		} catch (XKJNILoadException e) {
			e.printStackTrace();
		}
		
		return aResult;
	}
	
	/**
	 * PDU Data Header 해석
	 * @param aPDUData - InputData Field Binary Data
	 * @return String - JSON Format, 실패 시 null
	 */
	public static String DecodePDU_Header(byte[] aPDUData) {
		String aResult = null;
		try {
			aResult = DecodeHeader(aPDUData);
		} catch (XKJNILoadException e) {
			e.printStackTrace();
		}
		
		return aResult;
	}
	
	/**
	 * JSON에서 입력받은 AuthPDU 정보를 ASN.1코딩
	 * @param aServiceCode
	 * @param aSessionInfo
	 * @param aPDUStruct
	 * @param aEncodedPDUData
	 * @return 실패 시 null
	 */
	public static String EncodePDU_Data(String aServiceCode, String aSessionInfo, String aPDUStruct, ByteArrayOutputStream aEncodedPDUData) {
		String aResult = null;
		try {
			// The output stream is passed through as is; this wrapper neither resets nor reads it,
			// so bytes already in it stay there.
			aResult = EncodePDU(aServiceCode, aSessionInfo, aPDUStruct, aEncodedPDUData);
		} catch (XKJNILoadException e) {
			e.printStackTrace();
		}
		
		return aResult;
	}
	
	/**
	 * JSON에서 입력받은 AuthPDU 정보를 ASN.1 코딩
	 * @param aServiceCode
	 * @param aSessionInfo
	 * @param aPDUStruct
	 * @param aEncodedPDUData
	 * @return 실패 시 null
	 */
	public static String EncodePDU_Data_Extend(String aServiceCode, String aSessionInfo, String aPDUStruct, ByteArrayOutputStream aEncodedPDUData) {
		String aResult = null;
		try {
			aResult = EncodePDUExtend(aServiceCode, aSessionInfo, aPDUStruct, aEncodedPDUData);
		} catch (XKJNILoadException e) {
			e.printStackTrace();
		}
		
		return aResult;
	}
	
	/**
	 * 서버전자서명에 대한 검증 
	 * @param aSignature
	 * @param aData
	 * @param aCertificate
	 * @return 실패 시 -1
	 */
	public static int VerifyMessageSignature(byte[] aSignature, byte[] aData, byte[] aCertificate) {
		// Kept at -1 when XKJNILoadException is thrown, so -1 covers both that case and any -1 the
		// native call itself returns.
		int aResult = -1;
		
		try {
			aResult = VerifyDataSignature(aSignature, aData, aCertificate);
		} catch (XKJNILoadException e) {
			e.printStackTrace();
		}
		
		return aResult;
	}
	
	/**
	 * 서버 인증서에 대한 유효성 처리
	 * @param aCACertificate
	 * @param aClientCertificate
	 * @param aAcceptList 허용할 서버 ou정보 , .. -> ou:공인, ou:전자, 없으면 전체에 대해서 허용
	 * @return 실패 시 -1
	 */
	public static int CheckClientCertificate(byte[] aCACertificate, byte[] aClientCertificate, String aAcceptList) {
		int aResult = -1;
		
		try {
			aResult = CheckCertificate(aCACertificate, aClientCertificate, aAcceptList);
		} catch (XKJNILoadException e) {
			e.printStackTrace();
		}
		
		return aResult;
	}
	
	
	/**
	 * EncPrivKeyInfo 관련 
	 * [SEED, AES128, AES192, AES256]-CBC-PAD 지원  
	 * @param aPrivateKeyInfo
	 * @param aPassword
	 * @param aPrivateKey
	 * @return 실패 시 -1
	 */
	public static int DecodEncPrivateKeyInfo(byte[] aPrivateKeyInfo, String aPassword, ByteArrayOutputStream aPrivateKey) {
		// Same -1 rule as the other int wrappers; aPrivateKey is not reset here either.
		int aResult = -1;
		
		try {
			aResult = DecodeEncPrivKeyInfo(aPrivateKeyInfo, aPassword, aPrivateKey);
		} catch (XKJNILoadException e) {
			e.printStackTrace();
		}
		
		return aResult;
	}
	
	/**
	 * PKCS8 관련 
	 * [PBES1]-[MD5_DES_CBC_PAD, SHA1_DES_CBC_PAD]
	 * [PBES2]-[SHA1_[HMAC]-[SEED, DES, AES128, AES192, AES256]-[CBC-PAD WEP/CBC]
	 * @param aPrivateKeyInfo
	 * @param aPassword
	 * @param aPrivateKey
	 * @return 실패 시 -1
	 */
	public static int DecodEncPKCS8Info(byte[] aPrivateKeyInfo, String aPassword, ByteArrayOutputStream aPrivateKey) {
		int aResult = -1;
		
		try {
			aResult = DecodeEncPKCS8PrivKeyInfo(aPrivateKeyInfo, aPassword, aPrivateKey);
		} catch (XKJNILoadException e) {
			e.printStackTrace();
		}
		
		return aResult;
	}
	
	/*
	 * [START] JNI Native Library Method 선언
	 */
	private static native String DecodeBody(String aServiceCode, String aSessionInfo, byte[] aPDUData) throws XKJNILoadException;
	
	/**
	 * The natives are private, so callers reach them only through the wrappers, which turn
	 * XKJNILoadException into the null or -1 default.
	 */
	private static native String DecodeHeader(byte[] aPDUData) throws XKJNILoadException;
	
	private static native String EncodePDU(String aServiceCode, String aSessionInfo, String aPDUStruct, ByteArrayOutputStream aEncodedPDUData) throws XKJNILoadException;
	
	private static native String EncodePDUExtend(String aServiceCode, String aSessionInfo, String aPDUStruct, ByteArrayOutputStream aEncodedPDUData) throws XKJNILoadException;
	
	private static native int VerifyDataSignature(byte[] aSignature, byte[] aData, byte[] aCertificate) throws XKJNILoadException;
	
	private static native int CheckCertificate(byte[] aCACertificate, byte[] aClientCertificate, String aAcceptList) throws XKJNILoadException;
	
	private static native int DecodeEncPrivKeyInfo(byte[] aPrivateKeyInfo, String aPassword, ByteArrayOutputStream aPrivateKey) throws XKJNILoadException;
	
	private static native int DecodeEncPKCS8PrivKeyInfo(byte[] aPrivateKeyInfo, String aPassword, ByteArrayOutputStream aPrivateKey) throws XKJNILoadException;
	/*
	 * [END] JNI Native Library Method 선언
	 */
	
}
