/*
 * Mutable, serializable holder for an encryption algorithm number, a client certificate string and
 * authentication data. Values are set through the constructor or the public setters.
 */
package com.nortevia.xk.db.common;

import java.io.Serializable;

public class HelloSessionSet implements Serializable {

	private static final long serialVersionUID = -268413462669065126L;

	/**
	 * Stays 0 until set; the code gives no meaning to particular values.
	 */
	private int mEnc_alg = 0;
	private String mClientCert = null;
	private String mAuth_data = null;
	
	public HelloSessionSet(int aEnc_alg, String aClientCert, String aAuth_data) {
		setEncAlg(aEnc_alg);
		setAuthData(aAuth_data);
		setClientCert(aClientCert);
	}

	public void setEncAlg(int aEnc_alg) {
		this.mEnc_alg = aEnc_alg;
	}

	public int getEncAlg() {
		return mEnc_alg;
	}

	public void setClientCert(String aClientCert) {
		this.mClientCert = aClientCert;
	}

	public String getClientCert() {
		return mClientCert;
	}
	
	public void setAuthData(String aAuth_data) {
		this.mAuth_data = aAuth_data;
	}

	public String getAuthData() {
		return mAuth_data;
	}
}
