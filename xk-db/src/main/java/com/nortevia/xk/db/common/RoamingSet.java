/*
 * Serializable carrier for roaming data, all held as Strings: a certificate, the data itself, its
 * HMAC, an algorithm id and a key type. The setters are private, so the constructor is the only
 * writer and an instance keeps its values once built.
 */
package com.nortevia.xk.db.common;

import java.io.Serializable;

public class RoamingSet implements Serializable {

	private static final long serialVersionUID = 3144984578643598779L;
	
	private String cert = null;
	private String roam_data = null;
	/**
	 * Stored beside roam_data exactly as given; nothing here computes it or checks it against the
	 * data.
	 */
	private String roam_data_hmac = null;
	private String algorithm_id = null;
	private String keyType = null;

	public RoamingSet(String aCert, String aRoam_data, String aRoam_data_hmac, String aAlgorithm_id, String aKeyType) {
		setCert(aCert);
		setRoam_data(aRoam_data);
		setRoam_data_hmac(aRoam_data_hmac);
		setAlgorithm_id(aAlgorithm_id);
		// The setter spelled setkeyType is the one that feeds getKeyType.
		setkeyType(aKeyType);
	}

	private void setCert(String aCert) {
		this.cert = aCert;
	}

	public String getCert() {
		return cert;
	}

	private void setRoam_data(String aRoam_data) {
		this.roam_data = aRoam_data;
	}

	private void setRoam_data_hmac(String aRoam_data_hmac) {
		this.roam_data_hmac = aRoam_data_hmac;
	}
	
	public String getRoam_data() {
		return roam_data;
	}

	public String getRoam_data_hmac() {
		return roam_data_hmac;
	}

	private void setAlgorithm_id(String aAlgorithmId) {
		this.algorithm_id = aAlgorithmId;
	}

	public String getAlgorithm_id() {
		return algorithm_id;
	}
	
	private void setkeyType(String aKeyType){
		this.keyType = aKeyType;
	}

	public String getKeyType(){
		return keyType;
	}
}
