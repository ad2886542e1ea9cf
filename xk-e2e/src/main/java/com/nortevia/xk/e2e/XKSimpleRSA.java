package com.nortevia.xk.e2e;

import java.security.SecureRandom;
import java.util.Random;

public class XKSimpleRSA {
	
	private int aN          = 0; // Modulo
	private int aE          = 0; // Public Exponent Key
	private int aD          = 0; // Private Exponent Key 
	
	/**
	 * A function for generating RSA Private/Public Keys
	 * RSA KeyPair Value ( E, D, N) 
	 */
	public void createValue(){
		
		int aP = 0;                   // Prime Number
		int aQ = 0;                   // Prime Number
		int aEuler = 0;               // Euler's Function
		
		aP = makeRandomValue();
		aQ = makeRandomValue();
		
		while(aP == aQ){
			aQ = makeRandomValue();
		}
		aN = aP * aQ;                 // Modulo ( Multiple P and Q )
		aEuler = (aP - 1) * (aQ - 1); // Euler's Totient Function ( ( P-1 ) * ( Q-1 ) )

		aE = getPublicKey( aEuler ); // Public Key
		aD = getPrivateKey( aE ,aEuler ); // Private Key
	}
	
	
	//make Prime Number
	private int makeRandomValue(){
		
		int aRandomValue = 0;
		boolean aPrimeNumber = false;
		Random aRandom = new SecureRandom();

		
		while(aRandomValue < 2){
			while(!aPrimeNumber){
				aRandomValue = (aRandom.nextInt(150) + 50); //Range 50 ~ 199
				aPrimeNumber = checkPrimeNumber(aRandomValue);
			}			
		}

		return aRandomValue;
		
	}
	
	//Is Prime Number?
	private boolean checkPrimeNumber(int pRandomValue){
		
		boolean aPrimeNumber = false;
		int aIndex = 0;
		
		for(aIndex = 2; aIndex < pRandomValue; aIndex++){
			if(pRandomValue % aIndex == 0){
				aPrimeNumber = false;
				break;
			}else{
				aPrimeNumber = true;
			}
		}
		
		return aPrimeNumber;
	}

	
	//Greatest Common Divisor (counting down from the smaller number)
	private int getGCD(int pNum1, int pNum2){
		int aReturnValue = 0;
		int aTemp = 0;
		int aNum1 = pNum1;
		int aNum2 = pNum2;
		
		if(aNum1 == aNum2) aReturnValue = aNum1;
		if(aNum1 < aNum2){
			aTemp = aNum1;
			aNum1 = aNum2;
			aNum2 = aTemp;
		}
		
		aTemp = aNum2;
		while(true){
			if( ((aNum1 % aTemp) == 0) &&  ((aNum2 % aTemp) == 0) ){
				aReturnValue = aTemp; 
				break;
			}
			aTemp = aTemp - 1;
		}
		
		return aReturnValue;
	}
	
	private int getPublicKey(int pEuler){
		
		Random aRandom = new SecureRandom();
		int aE = (aRandom.nextInt(pEuler) + 1); // Public Exponent Key
		 
		// an exponent that is its own inverse (1, Euler - 1, ...) has no private key other than itself
		while(getGCD(aE, pEuler) != 1 || (aE * aE) % pEuler == 1){
			aE = (aRandom.nextInt(pEuler) + 1);
		}
		
		return aE;
		
	}
	
	private int getPrivateKey(int pE, int pEuler){
		
		Random aRandom = new SecureRandom();
		int aD = (aRandom.nextInt(pEuler) + 1);
		
		while(((pE * aD) % pEuler) != 1){
			aD = aRandom.nextInt(pEuler);
			while(pE == aD){
				aD = aRandom.nextInt(pEuler);
			}
		}

		return aD;
	}
	
    // Modular Exponential Computation
    public int calculateMOD(int pNum, int pExponentiation,  int pMod){
    	
        int  aIndex = 0;    // index counter
        int  aResult = 1;   // return value
       
       for ( aIndex = 1; aIndex <= pExponentiation; aIndex++ ){ 
            aResult = ( ( aResult * pNum ) % pMod );               
       } 
       
       return aResult;
    }

    public int getPublicKey(){ return aE; }

    public int getPriateKey(){ return aD; }
    
    public int getN(){ return aN; }
}
