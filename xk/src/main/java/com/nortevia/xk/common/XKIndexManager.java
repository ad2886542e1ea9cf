/*
 * Builds one shuffled index order for a keypad type at construction and renders it as a
 * comma-separated string on request.
 */
package com.nortevia.xk.common;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XKIndexManager {

	private XKeyPad mKeyPad = null;
	
	private int[] mBatchIndex = null;
	
	private StringBuffer aReturnBatchIndex = null;
	
	Logger mLogger = LoggerFactory.getLogger(this.getClass());
	
	public XKIndexManager( String aKeypadType ) {
		
		mKeyPad = new XKeyPad();
	
		// Unrecognised keypad types yield a null order from batchIndex.
		mBatchIndex = mKeyPad.batchIndex(aKeypadType);
		
	}
	
	public String getIndex(){
		
		// A fresh buffer on each call keeps repeated calls from growing the string.
		aReturnBatchIndex = new StringBuffer();
		
		for(int i= 0; i<mBatchIndex.length; i++) {			
			aReturnBatchIndex.append(mBatchIndex[i]);
			aReturnBatchIndex.append(",");
		}
		// Strips the trailing comma, so {12,10,11} becomes "12,10,11". This relies on at least one
		// index being present.
		aReturnBatchIndex.deleteCharAt(aReturnBatchIndex.length()-1);
		
		mLogger.debug("return index : "+aReturnBatchIndex.toString());
		return aReturnBatchIndex.toString();
		
	}
	
}
