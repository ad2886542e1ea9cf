/*
 * Performs the step that follows a hello. It loads the session record the hello step stored and
 * decodes the request body with the server key and stored hash. It then verifies the client's
 * signature over that hash with the stored client certificate and checks the request timestamp.
 * Next it obtains a keypad index, starts the session removal timer, and encodes a service response
 * (code 4) holding the session valid time and the index. The new returned hash, the client's
 * session key, the keypad type and the index are then written back to the same record.
 */
package com.nortevia.xk.servlet.handler;

import com.nortevia.xk.XKWrapperInstance;
import com.nortevia.xk.common.IXKHandler;
import com.nortevia.xk.common.XKConstants;
import com.nortevia.xk.common.XKErrorCode;
import com.nortevia.xk.common.XKHeaderSet;
import com.nortevia.xk.common.XKIndexManager;
import com.nortevia.xk.common.XKSessionRemoveTimer;
import com.nortevia.xk.common.exception.XKException;
import com.nortevia.xk.common.exception.XKJNIException;
import com.nortevia.xk.db.common.HelloSessionSet;
import com.nortevia.xk.db.common.exception.RepositoryException;
import com.nortevia.xk.db.interfaces.XKRepositoryInterface;
import com.nortevia.xk.servlet.XKConfigManager;
import com.nortevia.xk.util.Base64;
import com.nortevia.xk.util.Utils;

import java.io.ByteArrayOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XKServiceHandler implements IXKHandler
{
	protected Logger mLogger = LoggerFactory.getLogger(getClass());

	@Override
	public ByteArrayOutputStream doService(
		XKRepositoryInterface aRepositoryInterface, byte[] aPDUData, String aServiceCodeHex,
		XKHeaderSet aHeaderData) throws XKException, XKJNIException
	{
		String aServiceRequest = "";
		String aReturnProtocolHash = "";
		String aClientCertb64 = "";
		String aPDUStructString = "";
		String aEncAlgorithmHex = "";

		String aSessionId = aHeaderData.getSessionId();
		HelloSessionSet aHelloSessionSet = null;

		try
		{
			// Repository failures, including a session that cannot be read, are converted into
			// XKException with the repository's detail code and message.
			aHelloSessionSet = aRepositoryInterface.getHelloSession(aSessionId);
			// The algorithm is stored as an int and reformatted to four hex digits, matching the
			// string the hello step used, e.g. 5 becomes "0005".
			aEncAlgorithmHex = String.format("%04X", aHelloSessionSet.getEncAlg());
			aReturnProtocolHash = aHelloSessionSet.getAuthData();
			aClientCertb64 = aHelloSessionSet.getClientCert();
		}
		catch (RepositoryException e)
		{
			e.printStackTrace();
			throw new XKException(e.getDetailErrorCode(), e.getDetailErrorMessage());
		}
		mLogger.debug(" >> [SESSION_RETRIEVE] aEncAlgorithmHex : " + aEncAlgorithmHex);
		mLogger.debug(" >> [SESSION_RETRIEVE] aReturnProtocolHash : " + aReturnProtocolHash);
		mLogger.debug(" >> [SESSION_RETRIEVE] aClientCert : " + aClientCertb64);

		// The server key is only supplied for decoding the request; the response session data
		// leaves that slot empty and carries the client's session key instead.
		String aServerKey = Base64.encode(XKConfigManager.getInstance().getServerKey());
		mLogger.debug(" >> [ ----------------- ServerKey loaded ]");

		mLogger.info(" >> [ Decoding PDUBody ---------------------------------------------------- ServiceRequest ]");

		aServiceRequest =
			XKWrapperInstance.DecodePDU_Body(aServiceCodeHex, Utils.genSessionData(aSessionId, aEncAlgorithmHex, "", aServerKey, aReturnProtocolHash), aPDUData);
		String[] aServiceRequestValues = aServiceRequest.split("\\|");

		String aProtocolHash = null;
		String aTimeStampHex = null;
		String aMaxVersion = null;
		String aMinVersion = null;
		String aKeypadType = null;
		String aSessionKey = null;
		String aClientSignDatab64 = null;

		// Fields by position: protocol hash, hex timestamp, max version, min version, session key,
		// Base64 signature, keypad type. Missing trailing fields stay null.
		for (int i = 0; i < aServiceRequestValues.length; i++)
		{
			switch (i)
			{
				case 0:
					aProtocolHash = aServiceRequestValues[0];
					mLogger.debug(" >> [BODY] aProtocolHash : " + aProtocolHash);
					break;
				case 1:
					aTimeStampHex = aServiceRequestValues[1];
					mLogger.debug(" >> [BODY] aTimeStampHex : " + aTimeStampHex);
					break;
				case 2:
					aMaxVersion = aServiceRequestValues[2];
					mLogger.debug(" >> [BODY] aMaxVersion : " + aMaxVersion);
					break;
				case 3:
					aMinVersion = aServiceRequestValues[3];
					mLogger.debug(" >> [BODY] aMinVersion : " + aMinVersion);
					break;
				case 4:
					aSessionKey = aServiceRequestValues[4];
					mLogger.debug(" >> [BODY] aSessionKey received");
					break;
				case 5:
					aClientSignDatab64 = aServiceRequestValues[5];
					mLogger.debug(" >> [BODY] aClientSignData : " + aClientSignDatab64);
					break;
				case 6:
					aKeypadType = aServiceRequestValues[6];
					mLogger.debug(" >> [BODY] aKeypadType : " + aKeypadType);
					break;
			}
		}

		mLogger.info(" >> [ response ] ...................................... generating.... ");

		// The response context uses the client-supplied session key and the protocol hash from
		// this request, not the stored one.
		String aSessionData =
			Utils.genSessionData(aSessionId, aEncAlgorithmHex, aSessionKey, "", aProtocolHash);
		byte[] aClientSignData = Base64.decode(aClientSignDatab64);
		// The signed data is the hash stored by the hello step, Base64-decoded, so a signature
		// only verifies against that earlier response.
		byte[] aData = Base64.decode(aReturnProtocolHash);
		byte[] aCertificate = Base64.decode(aClientCertb64);

		int aSignVerifyResult = XKWrapperInstance.VerifyMessageSignature(aClientSignData, aData, aCertificate);
		if (aSignVerifyResult != 0)
			throw new XKException(XKErrorCode.VERIFY_FAILED_CLIENT_SIGNDATA, Integer.toString(aSignVerifyResult));
		mLogger.info(" >> [ Client Sign Verified! Success ]");

		mLogger.info(" >> [ Validation TimeStamp ]");
		// The timestamp is parsed as a hex long, e.g. "000000000000000A" gives 10. A missing
		// timestamp field makes Long.parseLong throw NumberFormatException before verification.
		if (!Utils.verifyTimeStamp(Long.parseLong(aTimeStampHex, 16)))
			throw new XKException(XKErrorCode.EXPIRED_TIME_STAMP);

		long genTime = Utils.genTimeStamp();
		aTimeStampHex = String.format("%016X", genTime);

		XKIndexManager aIndexManager = null;
		String aIndex = null;
		try{
			// Any failure while building the manager or fetching its index is reported as an
			// unsupported keypad type, carrying the requested type.
			aIndexManager = new XKIndexManager(aKeypadType);
			aIndex = aIndexManager.getIndex();
		} catch (Exception e){
			throw new XKException(XKErrorCode.NOT_SUPPORT_KEYPAD_TYPE, aKeypadType);
		}

		XKSessionRemoveTimer aSessionRemoveTimer = XKSessionRemoveTimer.getInstance();
		// The removal timer is started for this session before the response is encoded and before
		// the record update below.
		aSessionRemoveTimer.start(aRepositoryInterface, aSessionId);

		// The valid time is sent as four hex digits, followed by the keypad index.
		aPDUStructString = genPDUStructString(String.format("%04X", XKConstants.SESSION_VALIDTIME), aIndex);
		ByteArrayOutputStream aEncodedPDUData = new ByteArrayOutputStream();
		// The response is sent as service code 4, formatted "0004".
		aServiceCodeHex = String.format("%04X", 4);
		mLogger.debug("-------- ServiceCodeHex [ " + aServiceCodeHex + " ] ");

		mLogger.info(" >> [ Encoding PDUBody ---------------------------------------------------- ServiceResponse ]");

		aReturnProtocolHash = XKWrapperInstance.EncodePDU_Data(aServiceCodeHex, aSessionData, aPDUStructString, aEncodedPDUData);
		mLogger.debug("   >> aReturnProtocolHash : " + aReturnProtocolHash);

		mLogger.info(" >> [SESSION_DATA_UPDATE] : aIndex, aReturnProtocolHash ");

		try
		{
			// The stored auth data is replaced by the hash just returned by the encoder, together
			// with the session key, keypad type and index.
			aRepositoryInterface.updateServiceSession(aSessionId, aSessionKey, aKeypadType, aIndex, aReturnProtocolHash);
		}
		catch (RepositoryException e)
		{
			e.printStackTrace();
			throw new XKException(e.getDetailErrorCode(), e.getDetailErrorMessage());
		}

		return aEncodedPDUData;
	}

	/**
	 * Builds the service response body as validTime|index.
	 */
	private String genPDUStructString(String aSessionValidTime, String aPackingIndex)
	{
		mLogger.debug(" >> [ServiceResponse] PDUStructString ....");
		mLogger.debug("    --- aSessionValieTime : " + aSessionValidTime);
		mLogger.debug("    --- aPackingIndex : " + aPackingIndex);

		return aSessionValidTime + "|" + aPackingIndex;
	}

}
