/*
 * Timer task that deletes one session once XKConstants.SESSION_VALIDTIME seconds have passed. It
 * records the deadline at construction and returns early on each run until the deadline passes.
 * After that it drops the session from the index table and the repository, then cancels itself.
 */
package com.nortevia.xk.common;

import com.nortevia.xk.db.common.exception.RepositoryException;
import com.nortevia.xk.db.interfaces.XKRepositoryInterface;

import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XKSessionRemover extends TimerTask {
	private String mSessionId;
	private long mScheduledExecutionTime;
	private XKRepositoryInterface mRepositoryInterface;
	Logger mLogger = LoggerFactory.getLogger(this.getClass());
		
	protected XKSessionRemover( XKRepositoryInterface aRepositoryInterface, String aSessionId ){
		mRepositoryInterface = aRepositoryInterface;
		mSessionId = aSessionId;
		// Example: a SESSION_VALIDTIME of 300 puts the deadline 300000 ms after construction.
		mScheduledExecutionTime = System.currentTimeMillis() + XKConstants.SESSION_VALIDTIME*1000;
	}
	
	public void run() {	
		if( mScheduledExecutionTime - System.currentTimeMillis() > 0 ) { 
			return;
		}		
			
		// The index entry is cleared before the repository delete, so a failed delete leaves only
		// the stored session to retry.
		XKConstants.SESSION_INDEX_TABLE.remove(mSessionId);
		
		try {
			mRepositoryInterface.deleteSession(mSessionId);
			mLogger.info(mSessionId+" is removed. ");
			// Cancelling only after a successful delete keeps the task running, and retrying, when
			// the repository throws.
			cancel();	
		} 
		catch (RepositoryException e) {
			// tried again at the next run
			e.printStackTrace();
		}
	}

}
