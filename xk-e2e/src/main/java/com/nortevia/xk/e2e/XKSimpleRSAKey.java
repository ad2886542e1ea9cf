/*
 * Hands out RSA-style value triples (n, a public exponent and a private exponent) from a static
 * table of 100 rows, filled on the first getInstance call. The constructor is private, so getKey
 * is reachable only through getInstance, which fills the table first.
 */
package com.nortevia.xk.e2e;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class XKSimpleRSAKey {
    private static XKSimpleRSAKey mXKSimpleRSAKey = new XKSimpleRSAKey();
    private static ArrayList<ArrayList<Integer>> mKeyTable = new ArrayList<ArrayList<Integer>>();
    
    private XKSimpleRSAKey(){
        
    }
    
    /**
     * Synchronized so that two first callers cannot both fill the table and leave it with 200
     * rows.
     */
    public static synchronized XKSimpleRSAKey getInstance(){
        // the key table is filled only once
        if (!mKeyTable.isEmpty()) {
            return mXKSimpleRSAKey;
        }
        /*
        n,e,d
        */
        // the key pairs are made here, at the first call, so that none is known beforehand
        for (int i = 0; i < 100; i++) {
            XKSimpleRSA aRSA = new XKSimpleRSA();
            aRSA.createValue();
            ArrayList<Integer> aKeyPair = new ArrayList<Integer>();
            // Row order is n, e, d; getKey reads them back by index 0, 1 and 2.
            aKeyPair.add(aRSA.getN());aKeyPair.add(aRSA.getPublicKey());aKeyPair.add(aRSA.getPriateKey());mKeyTable.add(aKeyPair);
        }
        
        return mXKSimpleRSAKey;
    }
    
    public HashMap<String, Integer> getKey(){
        HashMap<String,Integer> aHashMap = new HashMap<String,Integer>();
        Random aRandom = new SecureRandom();
        // nextInt(100) yields 0 to 99, matching the 100 rows, so any row can be picked.
        ArrayList<Integer> aList = mKeyTable.get(aRandom.nextInt(100));
        aHashMap.put("n", aList.get(0));
        aHashMap.put("e", aList.get(1));
        aHashMap.put("d", aList.get(2));
        
        return aHashMap;
        
    }
}
