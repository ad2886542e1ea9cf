/*
 * Diffie-Hellman style key agreement with generator 2. The constructor RSA-decrypts a hex-encoded
 * decimal prime p with the server's PKCS#8 private key from XKConfigManager. makeKeyPair picks a
 * 128-bit random exponent x and computes 2^x mod p, and makeSessionKey raises the client's public
 * value to x mod p. Calls must go constructor, makeKeyPair, then getPubKey or makeSessionKey. A
 * constructor failure is printed and leaves p null.
 */
package com.nortevia.xk.common;

import com.nortevia.xk.servlet.XKConfigManager;
import com.nortevia.xk.util.HexDecoder;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XKSessionKey {
	private static final BigInteger g = new BigInteger("2", 10);
	private BigInteger p = null;
	private BigInteger mPrivKey = null;
	private BigInteger mPubKey = null;
	
	Logger mLogger = LoggerFactory.getLogger(this.getClass());
	public XKSessionKey(String encP) 
	throws NoSuchAlgorithmException, NoSuchPaddingException, 
	InvalidKeyException, IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException 
	{	
		PKCS8EncodedKeySpec aPKCS8KeySpec = null;
		KeyFactory aKeyFactory = null;
		PrivateKey aPrivateKey = null;
		
		try{
			Cipher aCipher = Cipher.getInstance("RSA");
			String aProviderName = aCipher.getProvider().getName();
			mLogger.info("---- Provider Name = "+ aProviderName);
			// When the default RSA provider is BC, the explicit PKCS#1-padded transformation is
			// requested from BC.
			if( aProviderName.equals("BC") ) 
				aCipher = Cipher.getInstance("RSA/NONE/PKCS1Padding", "BC");
			
			byte[] encryptedBytes = HexDecoder.decode(encP);
			
			aPKCS8KeySpec = new PKCS8EncodedKeySpec(XKConfigManager.getInstance().getServerPKCS8()) ;	
			if (aPKCS8KeySpec == null){
				mLogger.info("-- not Encoded PKCS8 Server Key");
			}
				
								
			aKeyFactory = KeyFactory.getInstance("RSA");
			
			aPrivateKey = aKeyFactory.generatePrivate(aPKCS8KeySpec);
			
			aCipher.init(Cipher.DECRYPT_MODE, aPrivateKey);

			byte[] decryptedBytes = aCipher.doFinal(encryptedBytes);
			
			// The plaintext must be decimal digits; new String decodes it with the platform
			// default charset.
			String decryptedP = new String(decryptedBytes );
			
			mLogger.info("Decrypted p : " + decryptedP);				
			p = new BigInteger(decryptedP, 10);
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}		
		
	public void makeKeyPair(){
		
		// When the flag is false, bytes come from a SecureRandom instance; otherwise they come
		// from SecureRandom.getSeed.
		if(!XKConfigManager.getInstance().getSecureRandom()){
			SecureRandom aRandom = new SecureRandom();
			byte[] aRandomByte = new byte[16];
			aRandom.nextBytes(aRandomByte);
			// 16 random bytes give 32 hex digits, which parse in base 16 into a non-negative
			// exponent below 2^128.
			mPrivKey = new BigInteger(HexDecoder.encode(aRandomByte), 16);
		}
		else
			mPrivKey = new BigInteger(HexDecoder.encode(SecureRandom.getSeed(16)), 16);
		
		// Example with p=23 and x=6: 2^6 = 64, and 64 mod 23 = 18 is the public value sent out.
		mPubKey = g.modPow(mPrivKey, p);
		
	}
	
	public BigInteger getPubKey(){
						
		return mPubKey;
		
	}
	
	public BigInteger makeSessionKey(BigInteger aClientPub){
		
		// Example with client value 8, x=6 and p=23: 8^6 mod 23 = 13, the shared secret.
		BigInteger a_sec = aClientPub.modPow(mPrivKey, p); 
		
		return a_sec;
		
	}
}
