/*
 * Produces a random order of key indices for a named keypad type. The count comes from the
 * matching XKConstants pad array, and values start at 10.
 */
package com.nortevia.xk.common;

import java.security.SecureRandom;

public class XKeyPad {

	/**
	 * One static generator is shared by all instances.
	 */
	private static final SecureRandom mRandom = new SecureRandom();

	public int[] batchIndex(String aKeypadType){
		int[] aRandomIndex =null;
		// Names match case-sensitively, and a type matching none of the seven names returns null.
		if (aKeypadType.equals("qwerty"))
			aRandomIndex = getRandomIndex(XKConstants.QWERTYPAD.length);
		else if (aKeypadType.equals("number"))
			aRandomIndex = getRandomIndex(XKConstants.NUMPAD.length);
		else if (aKeypadType.equals("letter"))
			aRandomIndex = getRandomIndex(XKConstants.LETTERPAD.length);
		else if (aKeypadType.equals("letteru"))
			aRandomIndex = getRandomIndex(XKConstants.LETTER_U_PAD.length);
		else if (aKeypadType.equals("letterl"))
			aRandomIndex = getRandomIndex(XKConstants.LETTER_L_PAD.length);
		else if (aKeypadType.equals("qwertysmart"))
			aRandomIndex = getRandomIndex(XKConstants.QWERTYPAD_SMART_PAD.length);
		else if (aKeypadType.equals("qwertynew"))
			aRandomIndex = getRandomIndex(XKConstants.QWERTYPAD_NEW.length);
		
			return aRandomIndex;
	}

	private int[] getRandomIndex(int aSize)
	{			
		int[] aIndexOrder = new int[aSize];
			
		for(int i=0; i<= aIndexOrder.length-1; i++){
			// Example: size 4 fills 10, 11, 12, 13 before shuffling.
			aIndexOrder[i] = i+10;  
		}  
	
		// Fisher-Yates: each slot from the last takes one of the slots not yet fixed, so every order is equally likely
		for(int i=aIndexOrder.length-1; i>0; i--){
			// nextInt(i+1) returns 0 to i inclusive, so a slot may keep its own value.
			int iRandom = mRandom.nextInt(i+1);
			int t = aIndexOrder[i];
			aIndexOrder[i] = aIndexOrder[iRandom];
			aIndexOrder[iRandom] = t;
		}
		
		return aIndexOrder;
	}
}
