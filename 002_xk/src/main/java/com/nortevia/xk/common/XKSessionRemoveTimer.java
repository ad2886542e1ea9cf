package com.nortevia.xk.common;

import com.nortevia.xk.db.interfaces.XKRepositoryInterface;

import java.util.Timer;

public class XKSessionRemoveTimer {

	private static XKSessionRemoveTimer mSessionRemoveTimer = new XKSessionRemoveTimer();
	
	private Timer mTimer = null;
	
	private XKSessionRemover mSessionRemover = null;
	
	private XKSessionRemoveTimer() {		
	}
		
	public static synchronized XKSessionRemoveTimer getInstance(){		
		return mSessionRemoveTimer;
	}
	
	public void start(XKRepositoryInterface aRepositoryInterface, String aSessionId) {
		
		mTimer =  new Timer();
		mSessionRemover = new XKSessionRemover( aRepositoryInterface, aSessionId );
		mTimer.schedule( mSessionRemover, 0, 1000 );
		
	}
	
	
}
