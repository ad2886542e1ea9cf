package com.nortevia.xk.e2e;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class XKSimpleRSATest {

	/** about 6 in 1000 public exponents drawn are their own inverse, which no private key but themselves answers */
	@Test(timeout = 20000)
	public void eachKeyPairDecryptsWhatItEncrypts() {
		for (int i = 0; i < 1000; i++) {
			XKSimpleRSA aRSA = new XKSimpleRSA();
			aRSA.createValue();
			for (int aIndex = 10; aIndex < 105; aIndex += 47) {
				int aEncrypted = aRSA.calculateMOD(aIndex, aRSA.getPublicKey(), aRSA.getN());
				assertEquals(aIndex, aRSA.calculateMOD(aEncrypted, aRSA.getPriateKey(), aRSA.getN()));
			}
		}
	}
}
