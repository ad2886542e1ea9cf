/*
 * Takes the "data" request parameter, passes it to XKHandlerFactory and writes the resulting bytes
 * to the response as Base64. Any failure is turned into an encoded error PDU with service code 7
 * and empty session fields, so the client gets the same Base64 framing either way. initialize
 * loads certificates and keys through XKConfigManager from a given path.
 */
package com.nortevia.xk.servlet;

import com.nortevia.xk.XKWrapperInstance;
import com.nortevia.xk.common.XKErrorCode;
import com.nortevia.xk.common.XKServiceController;
import com.nortevia.xk.common.exception.XKException;
import com.nortevia.xk.common.exception.XKJNIException;
import com.nortevia.xk.servlet.handler.XKHandlerFactory;
import com.nortevia.xk.util.Base64;
import com.nortevia.xk.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.servlet.ServletOutputStream;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@WebServlet(urlPatterns="/xkservice")
public class XKService extends XKServiceController
{

	private static final long serialVersionUID = -3827264164703269890L;

	protected Logger mLogger = LoggerFactory.getLogger(this.getClass());

	public XKService()
	{
		super();
	}

	/**
	 * Synchronized, so concurrent callers load one at a time. It returns normally only when
	 * certAndKeyLoading returns 0; any other result raises FAIL_TO_POLICY_SETTING.
	 */
	public synchronized void initialize(String pRealPath) throws XKException
	{
		if(XKConfigManager.getInstance().certAndKeyLoading(pRealPath)==0)
		{
			mLogger.info(" >> Success policy setting");
		}
		else
		{
			throw new XKException(XKErrorCode.FAIL_TO_POLICY_SETTING);
		}
	}

	@Override
	public void doProcess(HttpServletRequest aRequest, HttpServletResponse aResponse)
	{
		String  aResult = "";
		String aRequestData = aRequest.getParameter("data");

		aResult = doProcess(aRequestData);

		try
		{
			ServletOutputStream aOutputStream = aResponse.getOutputStream();

			aOutputStream.print(aResult);

			// Closing the output stream ends the response body after the single Base64 string.
			aOutputStream.close();
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
	}


	/**
	 * XKException and XKJNIException keep their own code and message in the error PDU. Any other
	 * exception maps to ITERNAL_FUNCTION_FAILED, and the stream is Base64-encoded in every case.
	 */
	public String doProcess(String pData)
	{
		ByteArrayOutputStream aResultOutputStream = null;
		String aResult = null;

		XKHandlerFactory aHandlerFactory = new XKHandlerFactory();

		try 
		{
			aResultOutputStream = aHandlerFactory.proccessHandler(pData);

		} 
		catch (XKException e)
		{
			aResultOutputStream = printErrorCode(e.getErrorCode(), e.getMessage());
		} 
		catch (XKJNIException e) 
		{
			aResultOutputStream = printErrorCode(e.getErrorCode(), e.getMessage());
		}
		catch(Exception e)
		{
			e.printStackTrace();
			aResultOutputStream = printErrorCode(XKErrorCode.ITERNAL_FUNCTION_FAILED.getCode(), XKErrorCode.ITERNAL_FUNCTION_FAILED.getMessage());
		}
		
		try
		{
			aResult = Base64.encode(aResultOutputStream.toByteArray());

			mLogger.debug(" -------- response [ " + aResult + " ]");
			
			aResultOutputStream.close();
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		return aResult;
	}

	/**
	 * Builds an error PDU whose error field is the code as eight uppercase hex digits, so 1001
	 * becomes "000003E9". Encoding happens through XKWrapperInstance and is written into the
	 * returned stream.
	 */
	private ByteArrayOutputStream printErrorCode(int aErrorCode, String aErrorMessage)
	{
		ByteArrayOutputStream aEncodedErrorPDUData = new ByteArrayOutputStream();

		String aServiceCodeHex = null;
		String aSessionData    = null;
		String aErrorCodeHex   = null;

		mLogger.error("[ " + aErrorCode + " ] " + aErrorMessage);

		mLogger.info(" >> [ Encoding Error PDUBody ---------------------------------------------------------------------------]");

		aServiceCodeHex = String.format("%04X", 7); // "0007"
		aSessionData    = Utils.genSessionData("", "", "", "", ""); // 세션 처음이므로 빈값으로 세션 오브젝트 생성.

		mLogger.info(" >> [ Convert to CommonErrorCode ] : " + aErrorCode);

		aErrorCodeHex = String.format("%08X", aErrorCode);

		try
		{
			XKWrapperInstance.EncodePDU_Data(aServiceCodeHex, aSessionData, aErrorCodeHex, aEncodedErrorPDUData);
		}
		catch (XKJNIException e) 
		{
			e.printStackTrace();
		} 
		
		return aEncodedErrorPDUData;
	}
}
