/*
 * Reads a license file and an encrypted class file from one directory and decrypts both with ARIA
 * in CBC mode, under a key and IV derived from the id returned by XSysIDGenerator.getMacAddress.
 * The license text is split into product name, valid date and system id, which the getters return.
 * The decrypted class bytes go to a CipherClassLoader, and the class it finds is returned by
 * getCipherClass. All reading and decryption happen in the constructor, and the getters only
 * return what it stored.
 */
package com.nortevia.xk.util;

import com.nortevia.xk.common.CipherClassLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.engines.ARIAEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

/**
 * XK Xecure KeyPad for Java /com.nortevia.xk.util
 */

public class XKLicenseChecker {
	/**
	 * These values come from the decrypted license text, not from the running machine.
	 */
	private String mlicenseContents = null;
	private String mProductName = null;
	private String mValidDate = null;
	private String mSystemId = null;

	private Class<?> xCipherClass = null;

	public XKLicenseChecker(String aLicenthpath) throws FileNotFoundException,
			Exception {

		byte[] mlicenseContentsbytes = null;
		// This local hides the field of the same name: the machine id here only feeds key
		// derivation, while the field is later set from the license's third entry.
		String mSystemId = null;

		mlicenseContentsbytes = readFile(aLicenthpath + "/" + "xecurekeypad"
				+ ".license");

		mSystemId = XSysIDGenerator.getMacAddress();

		Digest digest = null;
		byte[] resBuf = null;
		byte[] result = null;
		
		byte[] key16 = new byte[16];
		byte[] iv16 = new byte[16];
		

		digest = new SHA256Digest();
		resBuf = new byte[digest.getDigestSize()];

		// 키: 시스템 ID의 SHA-256 해시 앞 16바이트, IV: 그 해시를 다시 해시한 값의 앞 16바이트
		if (digest != null) {					
			digest.update(mSystemId.getBytes(),0,mSystemId.length());			
			digest.doFinal(resBuf, 0);			
			result = resBuf;
			System.arraycopy(result, 0, key16, 0, key16.length);
			
			// doFinal resets the digest, so this hashes just the 32-byte first hash; key16 was
			// already copied, so overwriting resBuf is harmless.
			digest.update(result,0,result.length);			
			digest.doFinal(resBuf, 0);
			result = resBuf;
			System.arraycopy(result, 0, iv16, 0, iv16.length);
		}
	
		result = decryptProccess (key16, iv16, mlicenseContentsbytes);
		
		this.mlicenseContents = new String(result);

		// The license must hold at least three "!@"-separated parts, or the indexing below throws
		// ArrayIndexOutOfBoundsException.
		String[] alicenseContents = mlicenseContents.split("!@");

		this.setProductName(alicenseContents[0].toString());
		this.setValidDate(alicenseContents[1].toString());

		this.setSystemId(alicenseContents[2].toString());

		byte[] mClassbytes = readFile(aLicenthpath + "/" + "XKWrapper"
				+ ".class");
		// The class file uses the same key and IV as the license.
		result = decryptProccess (key16, iv16, mClassbytes);
		
		ClassLoader parentClassLoader = CipherClassLoader.class.getClassLoader();
		CipherClassLoader classLoader = new CipherClassLoader(parentClassLoader, result);
		xCipherClass = classLoader.findClass("com.nortevia.xk.XKWrapper");
		
	}

	// ARIA/CBC 패딩 복호화
	private byte[] decryptProccess(byte[] key, byte[] iv , byte[] content) throws Exception {
		BlockCipher  bc = null;
		BufferedBlockCipher  bcipher = null;
		ParametersWithIV params = null ;
		
		byte[] result = null;

		params= new ParametersWithIV(new KeyParameter(key), iv);

		bc = new ARIAEngine();

		if (bc != null) {
			bc = new CBCBlockCipher(bc);
			bcipher = new PaddedBufferedBlockCipher(bc);
			bcipher.init(false, params);

			// getOutputSize is an upper bound that still counts padding, and doFinal strips the
			// padding: a 48-byte input ending in 5 pad bytes gives olen 43, so the result is
			// trimmed to 43 bytes.
			int size = bcipher.getOutputSize(content.length);

			result = new byte[size];
			int olen = bcipher.processBytes(content,0,content.length,result, 0);
			olen += bcipher.doFinal(result, olen);
			if ( olen < size ) {
				byte[] tmp = new byte[olen];
				System.arraycopy(result,0,tmp,0,olen);
				result = tmp;
			}
		}	
		return result;
	}
	
	private byte[] readFile(String FileName ) throws FileNotFoundException, IOException {
		byte[] ba= null;
		File f = null;
		FileInputStream is = null;

		try {
			f = new File(FileName);
			is = new FileInputStream(f);
			// The array is sized from the file length, and the finally block closes the stream
			// even if reading throws.
			ba = new byte[(int) f.length()];
			is.read(ba, 0, (int) f.length());

		} finally {
			if (is != null) is.close();
			is=null;
			f=null;
		}
		return ba;
		
	}
		
	private static int[] byte2into(byte[] barr) {
		 // Rounds up to whole ints: 5 bytes give size 2, and the buffer's unused bytes stay zero.
		 int size = barr.length/4 +(barr.length%4==0?0:1);
		 ByteBuffer bb = ByteBuffer.allocate(size*4);
		 bb.put(barr);
		 // The byte order is set after put, which copies bytes unchanged, so it only affects
		 // getInt: bytes 01 00 00 00 02 yield 1 and 2.
		 bb.order(ByteOrder.LITTLE_ENDIAN);
		 int[] result = new int[size];
		 bb.rewind();
		 while(bb.remaining()>0) {
		  // The position before getInt, divided by 4, is the index of the int being read.
		  result[bb.position()/4] = bb.getInt();
		 }
		 return result;

	}

	public String getProductName() {
		return mProductName;
	}

	private void setProductName(String mProductName) {
		this.mProductName = mProductName;
	}

	public String getValidDate() {
		return mValidDate;
	}

	private void setValidDate(String mValidDate) {
		this.mValidDate = mValidDate;
	}

	/**
	 * Returns the id stored in the license, not the machine's MAC-derived id.
	 */
	public String getSystemId() {
		return mSystemId;
	}

	private void setSystemId(String mSystemId) {
		this.mSystemId = mSystemId;
	}

	public Class<?> getCipherClass() {
		return xCipherClass;
	}

}
