package com.nortevia.xk.util;

import java.security.SecureRandom;
import java.util.Random;

/**
 * XK Xecure KeyPad for Java
 * /com.nortevia.xk.util
 */
public class XKSimpleRSA {

	// 서비스 키 쌍 생성 ----------------------------------------------------- ( 공개키 )
	private int aN = 0; // 모듈러스 n
	private int aE = 0; // 공개키 e

	// 개인 키 ------------------------------------------------------------- ( 비밀키 )
	private int aD = 0; // 개인키 d

	// 인수분해값 생성 (함수)
	// 1. P,Q 난수(50~199 사이의 서로 다른 소수)를 만들고
	// 2. N, Euler 생성
	// 3. Euler 값 넣고 공개 키 e 생성
	// 4. e, Euler 값 넣고 개인 키 d 생성
	// ------------------------------------------------------------------------
	/**
	 * n, e, d 값 생성
	 */
	public void createValue() {

		int aP = 0;
		int aQ = 0;
		int aEuler = 0;

		// 1. P,Q 난수를 만들고
		aP = makeRandomValue();
		aQ = makeRandomValue();

		while (aP == aQ) {
			aQ = makeRandomValue();
		}

		// 2. N, Euler 값을 구함 ---------------------------------------------------
		aN = aP * aQ; // N
		aEuler = (aP - 1) * (aQ - 1); // euler

		// 3. e,d 를 구함 --------------------------------------------------------
		// 공개키 e 생성
		aE = getPublicKey(aEuler);
		// 개인키 d 생성
		aD = getPrivateKey(aE, aEuler);
	}

	/**
	 * P,Q 로 쓸 50~199 범위의 난수 소수 생성
	 * @return 소수를 생성
	 */
	private int makeRandomValue() {
		int aRandomValue = 0;
		boolean aPrimeNumber = false;

		Random aRandom = new SecureRandom();

		while (aRandomValue < 2) {
			while (aPrimeNumber == false) {
				aRandomValue = aRandom.nextInt(150) + 50;
				aPrimeNumber = checkPrimeNumber(aRandomValue);
			}
		}

		return aRandomValue;
	}

	/**
	 * 소수 체크
	 * @param pRandomValue 소수 체크
	 * @return boolean
	 */
	private boolean checkPrimeNumber(int pRandomValue) {
		boolean aPrimeNumber = false;
		int aIndex = 0;

		for (aIndex = 2; aIndex < pRandomValue; aIndex++) {
			if (pRandomValue % aIndex == 0) {
				aPrimeNumber = false;
				break;
			}
			aPrimeNumber = true;
		}
		return aPrimeNumber;
	}

	/**
	 * 최대 공약수
	 * @param pNum1
	 * @param pNum2
	 * @return int
	 */
	private int getGCD(int pNum1, int pNum2) {
		int aReturnValue = 0;
		int aTemp = 0;
		int aNum1 = pNum1;
		int aNum2 = pNum2;

		if (aNum1 == aNum2) {
			aReturnValue = aNum1;

		}
		while (true) {
			if (aNum1 < aNum2) {
				aTemp = aNum1;
				aNum1 = aNum2;
				aNum2 = aTemp;
			}
			aTemp = aNum2;
			while (true) {
				if (aNum1 % aTemp == 0 && aNum2 % aTemp == 0) {
					aReturnValue = aTemp;
					break;
				}
				aTemp--;
			}
			break;
		}

		return aReturnValue;
	}

	/**
	 * 공개키생성
	 * @param pEuler 오일러
	 * @return 공개키
	 */
	private int getPublicKey(int pEuler) {
		Random aRandom = new SecureRandom();
		
		int aE = aRandom.nextInt(pEuler) + 1;
		
		// an exponent that is its own inverse (1, Euler - 1, ...) has no private key other than itself
		while (getGCD(aE, pEuler) != 1 || (aE * aE) % pEuler == 1) {
			aE = aRandom.nextInt(pEuler) + 1;
		}

		return aE;
	}

	/**
	 * 개인키 생성
	 * @param pE 공개키
	 * @param pEuler 오일러
	 * @return 개인키
	 */
	private int getPrivateKey(int pE, int pEuler) {

		int aD = 0;

		Random aRandom = new SecureRandom();

		aD = aRandom.nextInt(pEuler) + 1;

		while ((pE * aD) % pEuler != 1) {

			aD = aRandom.nextInt(pEuler);

			while (pE == aD) {
				aD = aRandom.nextInt(pEuler);
			}
		}

		return aD;
	}

	/**
	 * pNum 의 pExponentiation 제곱을 pMod 로 나눈 나머지 계산
	 * @param pNum 밑
	 * @param pExponentiation 지수
	 * @param pMod 모듈러스
	 * @return 계산 결과
	 */
	public int calculateMOD(int pNum, int pExponentiation, int pMod) {
		int aIndex = 0;
		int aResult = 1;

		for (aIndex = 1; aIndex <= pExponentiation; aIndex++) {
			aResult = (aResult * pNum) % pMod;
		}
		return aResult;
	}

	public int getPublicKey() {
		return aE;
	}

	public int getPriateKey() {
		return aD;
	}

	public int getN() {
		return aN;
	}
}
