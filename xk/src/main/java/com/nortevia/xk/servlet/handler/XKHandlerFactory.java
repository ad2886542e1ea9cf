/*
 * Decodes a Base64 request, reads its pipe-separated PDU header through the native wrapper, and
 * dispatches on the hex service code to a handler that builds the encoded response. Code 1 goes to
 * the hello handler with a freshly generated session id. Code 3 goes to the service handler with
 * the session id taken from the header. An XKException thrown by a handler is rethrown carrying a
 * per-service code (10000 for hello, 20000 for service), the handler's error code and its message;
 * both handlers use the one repository held by the factory.
 */
package com.nortevia.xk.servlet.handler;

import com.nortevia.xk.XKWrapperInstance;
import com.nortevia.xk.common.IXKHandler;
import com.nortevia.xk.common.XKErrorCode;
import com.nortevia.xk.common.XKHeaderSet;
import com.nortevia.xk.common.exception.XKException;
import com.nortevia.xk.common.exception.XKJNIException;
import com.nortevia.xk.db.common.implement.XKRepositoryImp;
import com.nortevia.xk.db.interfaces.XKRepositoryInterface;
import com.nortevia.xk.util.Base64;
import com.nortevia.xk.util.Utils;

import java.io.ByteArrayOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XKHandlerFactory
{
	protected Logger mLogger = LoggerFactory.getLogger(getClass());

	/**
	 * Every request through this factory instance gets this same repository, so session records
	 * written during a hello step can be read by a later service step.
	 */
	private XKRepositoryInterface mRepositoryInterface = new XKRepositoryImp();

	/**
	 * Returns the stream the selected handler filled. The header must split into at least four
	 * fields; fewer raises ArrayIndexOutOfBoundsException. A non-hex service code raises
	 * NumberFormatException rather than an XKException.
	 */
	public ByteArrayOutputStream proccessHandler(String pData) throws XKException, XKJNIException
	{
		IXKHandler aXKHandler = null;
		byte[] aPDUData = null;
		String aHeaderValues = "";
		ByteArrayOutputStream aResultOutputStream = null;
		String aSessionId = "";
		XKHeaderSet aXKHeaderSet = null;
		int aServiceCode = 0, aServiceErrorCode = 0;

		String aRequestData = pData;
		if (aRequestData == null || aRequestData.equals(""))
		{
			throw new XKException(XKErrorCode.REQUEST_HEADER_IS_EMPTY);
		}
		else
		{
			// '+' characters may arrive as spaces after URL decoding
			String aPDUDataBase64 = aRequestData.replace(" ", "+");
			mLogger.info("-------- request : " + aPDUDataBase64);
			aPDUData = Base64.decode(aPDUDataBase64);
		}

		String[] aParams = null;

		aHeaderValues = XKWrapperInstance.DecodePDU_Header(aPDUData);
		// A null header means the native decode failed; no service has been chosen yet, so
		// aServiceErrorCode is still 0 here.
		if (aHeaderValues == null)
			throw new XKException(aServiceErrorCode, XKErrorCode.FAIL_TO_BASE64_DECODE);

		// Fields are service version, JNI version, service code in hex, and session id. For
		// example, "v|j|0003|s1" gives parseInt("0003", 16) = 3, which selects the service
		// handler.
		aParams = aHeaderValues.split("\\|");
		aServiceCode = Integer.parseInt(aParams[2], 16);

		mLogger.info("- - - - - - - - - - - - - - - - -");
		mLogger.info("    ServiceCode [ " + aServiceCode + " ] ");
		mLogger.info("- - - - - - - - - - - - - - - - -");
		mLogger.debug(" >> [HEADER] a protocol service version is : " + aParams[0]);
		mLogger.debug(" >> [HEADER] a protocol server jni version is : " + aParams[1]);
		mLogger.debug(" >> [HEADER] a protocol service code is : " + aParams[2]);
		mLogger.debug(" >> [HEADER] a protocol sessionid is : " + aParams[3]);

		switch (aServiceCode)
		{
			case 1:
				aXKHandler = new XKHelloHandler();
				// A hello starts a new session, so any session id in the header is ignored and a
				// generated one is used instead.
				aSessionId = Utils.makeSessionId();
				mLogger.info(" >> Generation SessionId [ " + aSessionId + " ] ");
				aServiceErrorCode = 10000;
				break;
			case 3:
				aXKHandler = new XKServiceHandler();
				aSessionId = aParams[3];
				aServiceErrorCode = 20000;
				break;
			default:
				throw new XKException(XKErrorCode.WRONG_REQUEST_TYPE, Integer.toString(aServiceCode));
		}

		// The header set carries the chosen session id, which is how the hello handler receives
		// the generated id.
		aXKHeaderSet = new XKHeaderSet(aParams[0], aParams[1], aSessionId);

		try
		{
			// The raw hex code string is passed, not the parsed int, because the handlers hand it
			// back to the native body decoder.
			aResultOutputStream = aXKHandler.doService(mRepositoryInterface, aPDUData, aParams[2], aXKHeaderSet);
		}
		catch (XKException e)
		{
			// Only XKException is wrapped; an XKJNIException from the handler propagates
			// unchanged.
			throw new XKException(aServiceErrorCode, e.getErrorCode(), e.getMessage());
		}

		return aResultOutputStream;
	}
}
