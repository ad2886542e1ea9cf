/*
 * Process-wide singleton that schedules session removal. Each start call makes a remover task for
 * one session and puts it on a shared daemon Timer, which runs it every second.
 */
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
	
	public synchronized void start(XKRepositoryInterface aRepositoryInterface, String aSessionId) {
		
		// one timer thread serves the removal of every session
		if (mTimer == null) mTimer =  new Timer(true);
		// The field holds only the latest remover; earlier ones stay scheduled on the timer.
		mSessionRemover = new XKSessionRemover( aRepositoryInterface, aSessionId );
		// Delay 0 and period 1000 ms: the task runs at once and then each second, checking its own
		// deadline each time.
		mTimer.schedule( mSessionRemover, 0, 1000 );
		
	}
	
	
}
