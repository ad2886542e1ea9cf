/*
 * Serves a two-step key setup over HTTP, and the "tag" request parameter picks the step. Tag "0"
 * returns the RSA modulus and public exponent of the server certificate as hex text. Tag "1"
 * builds a session. It derives a session key from the client's public value and packs the keypad
 * index with a SEED cipher keyed from that session key. It then records the session in the
 * repository and returns a comma-separated reply. On either path a failure is written as "error,"
 * followed by a numeric code, and a present Origin header is echoed back in
 * Access-Control-Allow-Origin.
 */
package com.nortevia.xk.servlet;

import com.nortevia.xk.common.XKConstants;
import com.nortevia.xk.common.XKErrorCode;
import com.nortevia.xk.common.XKIndexManager;
import com.nortevia.xk.common.XKServiceController;
import com.nortevia.xk.common.XKSessionKey;
import com.nortevia.xk.common.XKSessionRemoveTimer;
import com.nortevia.xk.common.exception.XKException;
import com.nortevia.xk.db.common.exception.RepositoryException;
import com.nortevia.xk.db.common.implement.XKRepositoryImp;
import com.nortevia.xk.db.interfaces.XKRepositoryInterface;
import com.nortevia.xk.e2e.XKSimpleRSAKey;
import com.nortevia.xk.util.HexDecoder;
import com.nortevia.xk.util.Utils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.spec.RSAPublicKeySpec;
import java.util.HashMap;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@WebServlet(urlPatterns="/xkscriptservice")
public class XKScriptService extends XKServiceController
{
	
	private static final long serialVersionUID = -3827264164703269890L;
	protected Logger mLogger = LoggerFactory.getLogger(this.getClass());
	
	/**
	 * Built once in the constructor and shared by every request this servlet instance handles.
	 * makeSessionIndex uses it for the duplicate check, the hello insert and the session update,
	 * and it also hands it to the removal timer.
	 */
	private XKRepositoryInterface mRepositoryInterface;
	
    public XKScriptService() {
		super();
		mRepositoryInterface = new XKRepositoryImp();
	}
    
	@Override
	public void doProcess(HttpServletRequest aRequest, HttpServletResponse aResponse)
	{        
	mLogger.info("-------------------- " + "Proxy-Connection : " + aRequest.getHeader("Proxy-Connection"));
	
	
	// Defaults to "0", so a request with no tag parameter gets the certificate key.
	String tag = "0";		
    if(aRequest.getParameter("tag") != null) {
        tag = aRequest.getParameter("tag").toString();
    } 
    
	mLogger.info("-------------------- " + "service tag : " + tag);
	
	String aClientOrigin = null;
	aClientOrigin = aRequest.getHeader("origin");
	
    PrintWriter aOut = null;  
    String aResult = "";
    
    if(tag.equals("0")) 
    {
        try {
        	aOut = null;
        	aResult = "";
            aResult = initialize();
            aResponse.setContentType("text/html;charset=UTF-8");
            aResponse.setHeader("Cache-Control", "no-cache");
                        
            // The caller's origin is echoed rather than a fixed value, so cross-origin scripts
            // from any page that sends an Origin header can read the reply.
            if( aClientOrigin != null ) {
        		mLogger.debug("Client Origin = " + aClientOrigin);
        		aResponse.setHeader ("Access-Control-Allow-Origin", aClientOrigin);
            }
            
            try{
                aOut = aResponse.getWriter(); 
            } catch( IOException e ) {
               mLogger.info("aResponse getWriter Error");
            } 
            
            aOut.print(aResult); 
        } catch (XKException e) {
            mLogger.info("initialize Error");
            
            try{
                aOut = aResponse.getWriter(); 
            } catch( IOException aIOException ) {
               mLogger.info("aResponse getWriter Error");
            }
            
            mLogger.error("[ " + e.getErrorCode() + " ] " + e.getMessage());
            aResult = "error,"+ e.getErrorCode();      
            aOut.print(aResult);
        } catch (Exception e) {
            mLogger.info("initialize Error");
            
            try{
                aOut = aResponse.getWriter(); 
            } catch( IOException aIOException ) {
               mLogger.info("aResponse getWriter Error");
            }
            
            aResult = "error,"+ XKErrorCode.ITERNAL_FUNCTION_FAILED.getCode();      
            aOut.print(aResult);
        }       
    }
    
    if(tag.equals("1")) 
    {
        try {            
            // Each of the four parameters is optional. An absent one stays null and is passed to
            // makeSessionIndex as null.
            String aKeypadType = null;
            String aClientPublic = null;
            String aEncP = null;
            String aOption = null;
            
            aResult = "";
            aOut = null; 
            
            if(aRequest.getParameter("padType") != null) {
                aKeypadType = aRequest.getParameter("padType").toString();
            } 

            if(aRequest.getParameter("clientPub") != null) {
            	aClientPublic = aRequest.getParameter("clientPub");
            } 
           
            if(aRequest.getParameter("p")!=null)
            {
            	aEncP = aRequest.getParameter("p").toString();
            }
            
            if(aRequest.getParameter("o")!=null)
            {
            	aOption = aRequest.getParameter("o");
            }
             
            aResult = makeSessionIndex(aKeypadType, aClientPublic, aEncP, aOption);
            aResponse.setContentType("text/html;charset=UTF-8");
            aResponse.setHeader("Cache-Control", "no-cache");
            
            if( aClientOrigin != null ) {
            	mLogger.debug("Client Origin = " + aClientOrigin);
            	aResponse.setHeader ("Access-Control-Allow-Origin", aClientOrigin);
            }
            
            try{
                aOut = aResponse.getWriter(); 
            } catch( IOException e ) {
               mLogger.info("aResponse getWriter Error");
            }  
            
            aOut.print(aResult); 
            
        } catch (XKException e) { 
            mLogger.info("makeSessionIndex Error");
            
            try{
                aOut = aResponse.getWriter(); 
            } catch( IOException aIOException ) {
               mLogger.info("aResponse getWriter Error");
            } 
            
            mLogger.error("[ " + e.getErrorCode() + " ] " + e.getMessage());
            aResult = "error,"+ e.getErrorCode();           
            aOut.print(aResult);
        } catch (Exception e) {
            mLogger.info("makeSessionIndex Error");
            
            try{
                aOut = aResponse.getWriter(); 
            } catch( IOException aIOException ) {
               mLogger.info("aResponse getWriter Error");
            } 
            
            aResult = "error,"+ XKErrorCode.ITERNAL_FUNCTION_FAILED.getCode();           
            aOut.print(aResult);
        }       
    }
    
    }
	 	
    /**
     * Reads the server certificate bytes from XKConfigManager, parses them as X.509 and converts
     * the public key to an RSA spec through KeyFactory. The reply is the modulus and the exponent
     * in lowercase hex without leading zeros, joined by a comma; an exponent of 65537 appears as
     * "10001".
     */
    public String initialize() throws XKException, Exception
    {
        Certificate aCertificate = null;
        KeyFactory aKeyFactory = null;
        PublicKey aPublicKey = null;
        RSAPublicKeySpec aRSAPublicKeySpec = null;
        BigInteger aModulus = null;
        BigInteger aExponent = null; 
        byte[] aServerCertificate = null;
        InputStream aServerCertificateInputStream = null;   
        String aResult = "";
        
        try
        {
        	mLogger.info("-------------------- " + "step 0" + " --------------------");
        	
            aServerCertificate = XKConfigManager.getInstance().getServerCert();
            aServerCertificateInputStream = new ByteArrayInputStream(aServerCertificate);    
            
            try
            {
                aCertificate  = CertificateFactory.getInstance("X.509").generateCertificate(aServerCertificateInputStream);
                
                aPublicKey = aCertificate.getPublicKey();
                aKeyFactory = KeyFactory.getInstance("RSA");
                aRSAPublicKeySpec = aKeyFactory.getKeySpec(aPublicKey, RSAPublicKeySpec.class);
                
                aModulus = aRSAPublicKeySpec.getModulus();
                aExponent = aRSAPublicKeySpec.getPublicExponent();
            }
            catch(Exception e)
            {
            	mLogger.info("Certificate");
            }
            
            mLogger.debug("publicKeyModulus : " + aModulus);
            mLogger.debug("publicKeyExponent : " + aExponent);
            
            aResult = aModulus.toString(16)+","+aExponent.toString(16);
            
            return aResult;
        }
        catch(Exception aException)
        {
            throw aException;  
        }
    }
    
    /**
     * Builds a new session and returns its reply string. The client public value must be decimal
     * digits and the option must be an integer. Both are parsed before any try block, so bad input
     * throws NumberFormatException to doProcess, which reports ITERNAL_FUNCTION_FAILED.
     */
    public String makeSessionIndex(String pKeypadType, String pClientPublic, String pEncP, String pOption) throws XKException
    {
        String aSessionId                       = "";
        String aPackingIndex                = "";       
        String aEncP                                    = null;
        String aKeypadType                      = null;
        BigInteger aClientPublic            = null;
        BigInteger aServerPublic            = null;
        XKSessionKey aXKSessionKey        = null;
        BigInteger aSessionKeyBigInteger = null;
        String aSessionKeyString                = null;
        XKIndexManager aIndexManager         = null;
        String aIndex                                    = null;
        String aTimeStampHex                = null;
        long genTime                                        = 0;
        StringBuffer aToken                     = null;
        SecureRandom aRandom                    = null;        
        Integer aBlockEncAlg    = null;
        Integer aOption = 0;
        
        String aResult = "";
        
        if(pKeypadType != null) 
        {
        	aKeypadType = pKeypadType;
        } 
        
        if(pClientPublic != null) 
        {
        	aClientPublic = new BigInteger(pClientPublic, 10);
        }     
        
        if(pEncP != null) 
        {
        	aEncP = pEncP;
        }   
        
        if(pOption != null)
        {
        	aOption = Integer.parseInt(pOption);
        }
        
        mLogger.info("-------------------- " + "step 1" + " --------------------");        
         
        // The session id is made before any key work and becomes the repository key for every
        // later call.
        aSessionId = Utils.makeSessionId();
                         
        try 
        {
            // The key pair is seeded with the p parameter, and the server public value goes back
            // to the client. The session key comes from the client public value, and its decimal
            // string is both the cipher key material and the stored session key.
            aXKSessionKey = new XKSessionKey(aEncP);
            aXKSessionKey.makeKeyPair();               
            aServerPublic = aXKSessionKey.getPubKey();
            aSessionKeyBigInteger = aXKSessionKey.makeSessionKey(aClientPublic);
            aSessionKeyString = aSessionKeyBigInteger.toString();                                    
        } catch (Exception e) {
             e.printStackTrace();
             throw new XKException(XKErrorCode.ITERNAL_FUNCTION_FAILED);
        }
         
        try 
        {
            // Any failure here is reported as NOT_SUPPORT_KEYPAD_TYPE carrying the requested type
            // text, whether or not the type was the cause.
            aIndexManager = new XKIndexManager(aKeypadType);
            aIndex     = aIndexManager.getIndex();
            // The packing index is the hex of the index's UTF-8 bytes encrypted (flag true) by
            // sha1_crypto under a key derived from the session key string.
            aPackingIndex = HexDecoder.encode( sha1_crypto(true, aSessionKeyString, aIndex.getBytes("UTF-8")) );
        } catch (Exception e) {
             e.printStackTrace();
             throw new XKException(XKErrorCode.NOT_SUPPORT_KEYPAD_TYPE, aKeypadType);             
        }
                         
        genTime = Utils.genTimeStamp();
        aTimeStampHex = String.format("%016X", genTime);
            
        aRandom = new SecureRandom();
        aToken = new StringBuffer(); 
  
        // Sixteen draws of nextInt(16) each give one uppercase hex digit; a draw of 10 appends
        // "A". The token is stored with the session and returned to the client.
        for (int i = 0; i < 16; i++) 
        {
             aToken.append(String.format("%1X", aRandom.nextInt(16)));         
        }
        
        // Stored as the block encryption algorithm code for the hello session.
        aBlockEncAlg = 0x04;
        
        // The shared removal timer is started for this session id before the hello record is
        // inserted.
        XKSessionRemoveTimer aSessionRemoveTimer = XKSessionRemoveTimer.getInstance();
        aSessionRemoveTimer.start(mRepositoryInterface, aSessionId);
        
        try
        {
            // An existing id aborts with repository code 50008. That error, and any repository
            // error below, is rethrown as an XKException with the repository's detail code and
            // message.
            if(mRepositoryInterface.checkDuplicateSessionid(aSessionId))
            {
                throw new RepositoryException(
                	RepositoryException.REPOSITORY_EX_CODE_50008,
                    RepositoryException.REPOSITORY_EX_CODE_50008_MESSAGE);
            }
            
            mRepositoryInterface.addHelloSession(aSessionId, aBlockEncAlg, null, aToken.toString());
        }
        catch(NumberFormatException e)
        {
            e.printStackTrace();
            throw new XKException(XKErrorCode.NUMBER_FORMATTING_ERR);
        }
        catch(RepositoryException e)
        {
            e.printStackTrace();
            throw new XKException(e.getDetailErrorCode(), e.getDetailErrorMessage());
        }
	    
        int aE = 0;
        int aD = 0;
        int aN = 0;
        // Option 1 adds a small RSA key. Its d and n are stored with the session, and e and n are
        // appended to the reply; any other option stores and returns neither.
        if(aOption == 1)
        {
            HashMap<String, Integer> aSimpleRSAKey = XKSimpleRSAKey.getInstance().getKey();
            aE = aSimpleRSAKey.get("e");
            aD = aSimpleRSAKey.get("d");
            aN = aSimpleRSAKey.get("n");
            
            try
            {
    	        mRepositoryInterface.updateServiceSession(aSessionId, aSessionKeyString, aKeypadType, aIndex, aToken.toString(), aD, aN);
    	    }
            catch(RepositoryException e)
    	    {
    	        e.printStackTrace();
    	        throw new XKException(e.getDetailErrorCode(), e.getDetailErrorMessage());
    	    }
        }
        else
        {
        	try
            {
    	        mRepositoryInterface.updateServiceSession(aSessionId, aSessionKeyString, aKeypadType, aIndex, aToken.toString());
    	    }
            catch(RepositoryException e)
    	    {
    	        e.printStackTrace();
    	        throw new XKException(e.getDetailErrorCode(), e.getDetailErrorMessage());
    	    }
        }
        
        // Reply fields in order: packing index, session id, server public value in decimal,
        // SESSION_VALIDTIME and token, then e and n for option 1.
        if(aOption == 1)
        {
        	aResult = aPackingIndex+","+aSessionId+","+aServerPublic+","+XKConstants.SESSION_VALIDTIME+","+aToken.toString()+","+aE+","+aN;
        }
        else
        {
        	aResult = aPackingIndex+","+aSessionId+","+aServerPublic+","+XKConstants.SESSION_VALIDTIME+","+aToken.toString();
        }
        
        return aResult;
    }
    
 /**
  * Runs SEED in CBC mode with padding over bMsg; flag true encrypts and false decrypts. The IV is
  * the first 16 bytes of SHA-1 over the key string, and the key is the first 16 bytes of SHA-1
  * over that first digest. Both sides therefore derive the same key and IV from the same string.
  */
 public byte[] sha1_crypto(boolean flag, String keyString, byte[] bMsg){
		Digest      digest = new SHA1Digest();
		byte[]      resBuf = new byte[digest.getDigestSize()];
		
		// Uses the platform default charset; a string of decimal digits gives the same bytes in
		// any ASCII-compatible charset.
		byte[]      key = keyString.getBytes();
		
		digest.update (key, 0, key.length);
		digest.doFinal (resBuf, 0);
		
		// doFinal resets the digest, so the second round hashes only the first 20-byte digest kept
		// in temp.
		byte[]		temp = resBuf;
		
		byte[]		iv16 = new byte[16];
		System.arraycopy (resBuf, 0, iv16, 0, iv16.length);
		
		resBuf = new byte[digest.getDigestSize()];
		
		digest.update (temp, 0, temp.length);
		digest.doFinal (resBuf, 0);
		
		byte[]		key16 = new byte[16];
		System.arraycopy (resBuf, 0, key16, 0, key16.length);
		
		ParametersWithIV	params = null;
		
		params = new ParametersWithIV( new KeyParameter(key16), iv16 );
		
		BlockCipher bc = new SEEDEngine();
		bc = new CBCBlockCipher( bc );
		BufferedBlockCipher bcipher = new PaddedBufferedBlockCipher(bc );

		bcipher.init(flag, params);
		
		// getOutputSize is an upper bound. A 10-byte message encrypts to one padded 16-byte block,
		// while decryption removes padding, so olen can be smaller and the buffer is trimmed
		// below.
		int size = bcipher.getOutputSize(bMsg.length);
        byte[] result = new byte[size];
        int olen = bcipher.processBytes(bMsg, 0, bMsg.length, result, 0);
		try {
			olen += bcipher.doFinal(result, olen);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (olen < size) {
			byte[] tmp = new byte[olen];
			System.arraycopy(result, 0, tmp, 0, olen);
			result = tmp;
		}
        
		return result;
	 }

}
