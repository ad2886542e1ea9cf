/*
 * Holds three request header values: the highest and lowest protocol versions and the session id.
 * They are set only by the constructor and read through getters.
 */
package com.nortevia.xk.common;

public class XKHeaderSet {
	
	private String mProtocolMaxVersion = "";
	
	private String mProtocolMinVersion = "";
	
	private String mSessionId = "";
	
	public XKHeaderSet( String aProtocolMaxVersion, String aProtocolMinVersion, String aSessionId) {
	
		mProtocolMaxVersion = aProtocolMaxVersion;
		mProtocolMinVersion = aProtocolMinVersion;
		mSessionId = aSessionId;		
	}

	public String getProtocolMaxVersion() {
		return mProtocolMaxVersion;
	}

	public String getProtocolMinVersion() {
		return mProtocolMinVersion;
	}

	public String getSessionId() {
		return mSessionId;
	}
			
}
