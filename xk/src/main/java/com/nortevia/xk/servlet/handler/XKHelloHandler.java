/*
 * Performs the first handshake step. It decodes the client hello with an empty session context and
 * verifies the client certificate against the configured CA certificate and accepted DN list. It
 * then picks a random encryption algorithm and encodes a server hello (service code 2) holding a
 * timestamp, the algorithm id and the server certificate. The hash returned by the encoder, the
 * algorithm and the client certificate are stored under the session id. The service handler later
 * reads them back to decode and verify the next request.
 */
package com.nortevia.xk.servlet.handler;

import com.nortevia.xk.XKWrapperInstance;
import com.nortevia.xk.common.IXKHandler;
import com.nortevia.xk.common.XKConstants;
import com.nortevia.xk.common.XKErrorCode;
import com.nortevia.xk.common.XKHeaderSet;
import com.nortevia.xk.common.exception.XKException;
import com.nortevia.xk.common.exception.XKJNIException;
import com.nortevia.xk.db.common.exception.RepositoryException;
import com.nortevia.xk.db.interfaces.XKRepositoryInterface;
import com.nortevia.xk.servlet.XKConfigManager;
import com.nortevia.xk.util.Base64;
import com.nortevia.xk.util.Utils;

import java.io.ByteArrayOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XKHelloHandler implements IXKHandler
{
	protected Logger mLogger = LoggerFactory.getLogger(getClass());

	@Override
	public ByteArrayOutputStream doService(
		XKRepositoryInterface aRepositoryInterface, byte[] aPDUData, String aServiceCodeHex,
		XKHeaderSet aHeaderData) throws XKException, XKJNIException
	{
		String aClientHello = "";
		String aReturnProtocolHash = "";
		String aPDUStructString = "";
		String aEncAlgorithmHex = "";

		String aSessionId = aHeaderData.getSessionId();

		mLogger.info(" >> [ Decoding PDUBody ---------------------------------------------------- ClientHello ]");
		// No session exists yet, so every session-data field is empty for this decode.
		aClientHello = XKWrapperInstance.DecodePDU_Body(aServiceCodeHex, Utils.genSessionData("", "", "", "", ""), aPDUData);
		String[] aClientHelloValues = aClientHello.split("\\|");

		String aProtocolHash = null;
		String aClientCertb64 = null;
		String aAvailableEncAlgList = null;

		// Fields are taken by position: protocol hash, algorithm list, Base64 client certificate.
		// Missing trailing fields stay null and extra ones are ignored.
		for (int i = 0; i < aClientHelloValues.length; i++)
		{
			switch (i)
			{
				case 0:
					aProtocolHash = aClientHelloValues[0];
					mLogger.debug(" >> [BODY] aProtocolHash : " + aProtocolHash);
					break;
				case 1:
					aAvailableEncAlgList = aClientHelloValues[1];
					mLogger.debug(" >> [BODY] aEncAlgorithmList : " + aAvailableEncAlgList);
					break;
				case 2:
					aClientCertb64 = aClientHelloValues[2];
					mLogger.debug(" >> [BODY] aClientCertificate : " + aClientCertb64);
					break;
			}
		}

		mLogger.info(" >> [ response ] ...................................... generating.... ");

		mLogger.debug(" >> Client Cert Chain Verification Start! ");
		// 1. Load CaCert
		byte[] aCACertificate = XKConfigManager.getInstance().getCACert();
		mLogger.debug("    >> CACertificate : " + Base64.encode(aCACertificate));
		mLogger.debug("    >> get the CACertificate [ Success ]");

		// 2. ClientCert decode
		byte[] aClientCert = Base64.decode(aClientCertb64);
		mLogger.debug("    >> ClientCert decode [ Success ]");

		// 3. ClientCert verify
		String aAcceptList = XKConstants.CLIENT_DN_LIST;
		// A result of 0 means the chain and DN check passed; any other value is put into the
		// exception text.
		int aCertChainVerifyResult = XKWrapperInstance.CheckClientCertificate(aCACertificate, aClientCert, aAcceptList);

		if (aCertChainVerifyResult != 0)
			throw new XKException(XKErrorCode.VERIFY_FAILED_CLIENT_CERT_CHAIN, Integer.toString(aCertChainVerifyResult));
		mLogger.info("    >> XKWrapper.CheckClientCertificate [ Success ]");
		mLogger.debug(" >> [ Complete! ]");

		// The algorithm id is formatted as four uppercase hex digits, e.g. 5 becomes "0005"; the
		// same string goes into the session data, the response body and, parsed back, the stored
		// record.
		aEncAlgorithmHex = String.format("%04X", XKConstants.ENCAlgorithm.getRandomEncAlgorithm());
		mLogger.debug(" >>      a random encrypt algorithm is  [ " + aEncAlgorithmHex + " ]");

		// The client's protocol hash is placed in the session data so the encoder can bind the
		// response to the received hello.
		String aSessionData = Utils.genSessionData(aSessionId, aEncAlgorithmHex, "", "", aProtocolHash);
		String aTimeStampHex = String.format("%016X", Utils.genTimeStamp());
		// The response is sent as service code 2, formatted "0002".
		aServiceCodeHex = String.format("%04X", 2);
		mLogger.debug("-------- ServiceCodeHex [ " + aServiceCodeHex + " ] ");

		aPDUStructString = genPDUStructString(aTimeStampHex, aEncAlgorithmHex,Base64.encode(XKConfigManager.getInstance().getServerCert()));

		ByteArrayOutputStream aEncodedPDUData = new ByteArrayOutputStream();

		mLogger.info(" >> [ Encoding PDUBody ---------------------------------------------------- ServerHello ]");
		// The encoder writes the PDU into the stream and returns a hash. That hash is stored as
		// the session's auth data, and the service step later verifies the client's signature over
		// it.
		aReturnProtocolHash =
			XKWrapperInstance.EncodePDU_Data(aServiceCodeHex, aSessionData, aPDUStructString, aEncodedPDUData);
		mLogger.debug("   >> aReturnProtocolHash : " + aReturnProtocolHash);

		try
		{

			// The duplicate check runs after the response is already encoded. A collision surfaces
			// as repository error 50008, converted to an XKException by the catch below.
			if (aRepositoryInterface.checkDuplicateSessionid(aSessionId))
			{
				throw new RepositoryException(RepositoryException.REPOSITORY_EX_CODE_50008,RepositoryException.REPOSITORY_EX_CODE_50008_MESSAGE);
			}

			// The hex id is parsed back to an int for storage, e.g. "0005" to 5.
			aRepositoryInterface.addHelloSession(aSessionId, Integer.parseInt(aEncAlgorithmHex, 16), aClientCertb64,
					aReturnProtocolHash);

		}
		catch (NumberFormatException e)
		{
			e.printStackTrace();
			throw new XKException(XKErrorCode.NUMBER_FORMATTING_ERR);
		}
		catch (RepositoryException e)
		{
			e.printStackTrace();
			throw new XKException(e.getDetailErrorCode(), e.getDetailErrorMessage());
		}
		mLogger.info(" >> [REGIST_SESSION_DATA] : SessionId, AuthData... ");

		return aEncodedPDUData;
	}

	/**
	 * Builds the server hello body as timestamp|algorithm id|Base64 server certificate, in that
	 * order.
	 */
	private String genPDUStructString(
		String aTimeStampHex, String aEncAlgID, String aServerCertificate)
	{
		mLogger.debug(" >> [ServerHello] PDUStructString ....");
		mLogger.debug("    --- aTimeStampHex : " + aTimeStampHex);
		mLogger.debug("    --- aEncAlgID : " + aEncAlgID);
		mLogger.debug("    --- aServerCertificate : " + aServerCertificate);

		return aTimeStampHex + "|" + aEncAlgID + "|" + aServerCertificate;
	}
}
