package com.nortevia.xk.e2e;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class XKSimpleRSAKey {
    private static XKSimpleRSAKey mXKSimpleRSAKey = new XKSimpleRSAKey();
    private static ArrayList<ArrayList<Integer>> aTest = new ArrayList<ArrayList<Integer>>();
    
    private XKSimpleRSAKey(){
        
    }
    
    public static synchronized XKSimpleRSAKey getInstance(){
        // the key table is filled only once
        if (!aTest.isEmpty()) {
            return mXKSimpleRSAKey;
        }
        /*
        n,e,d
        */
        ArrayList<Integer> aInt = new ArrayList<Integer>();
        aInt.add(8003);aInt.add(4879);aInt.add(5119);aTest.add(aInt);aInt = new ArrayList<Integer>();
        aInt.add(9983);aInt.add(4495);aInt.add(9655);aTest.add(aInt);aInt = new ArrayList<Integer>();
        aInt.add(13213);aInt.add(289);aInt.add(7489);aTest.add(aInt);aInt = new ArrayList<Integer>();
        aInt.add(9487);aInt.add(799);aInt.add(6719);aTest.add(aInt);aInt = new ArrayList<Integer>();
        aInt.add(11371);aInt.add(11119);aInt.add(5407);aTest.add(aInt);aInt = new ArrayList<Integer>();
        aInt.add(8479);aInt.add(761);aInt.add(1001);aTest.add(aInt);aInt = new ArrayList<Integer>();
        aInt.add(6893);aInt.add(5597);aInt.add(4853);aTest.add(aInt);aInt = new ArrayList<Integer>();
        aInt.add(14647);aInt.add(8561);aInt.add(9041);aTest.add(aInt);aInt = new ArrayList<Integer>();
        aInt.add(27263);aInt.add(15035);aInt.add(7859);aTest.add(aInt);aInt = new ArrayList<Integer>();
        aInt.add(8201);aInt.add(3541);aInt.add(7405);aTest.add(aInt);aInt = new ArrayList<Integer>();
        aInt.add(26989);aInt.add(24557);aInt.add(12293);aTest.add(aInt);aInt = new ArrayList<Integer>();
        aInt.add(13529);aInt.add(12211);aInt.add(4135);aTest.add(aInt);aInt = new ArrayList<Integer>();
        aInt.add(14647);aInt.add(13913);aInt.add(11177);aTest.add(aInt);aInt = new ArrayList<Integer>();
        aInt.add(22879);aInt.add(12323);aInt.add(10939);aTest.add(aInt);aInt = new ArrayList<Integer>();
        aInt.add(29747);aInt.add(26783);aInt.add(1247);aTest.add(aInt);aInt = new ArrayList<Integer>();
        aInt.add(9983);aInt.add(1985);aInt.add(8897);aTest.add(aInt);aInt = new ArrayList<Integer>();
        aInt.add(9617);aInt.add(7763);aInt.add(4511);aTest.add(aInt);aInt = new ArrayList<Integer>();
        aInt.add(22261);aInt.add(2991);aInt.add(19919);aTest.add(aInt);aInt = new ArrayList<Integer>();
        aInt.add(10921);aInt.add(5693);aInt.add(4853);aTest.add(aInt);aInt = new ArrayList<Integer>();
        aInt.add(12091);aInt.add(7603);aInt.add(10907);aTest.add(aInt);aInt = new ArrayList<Integer>();
        aInt.add(7169);aInt.add(6223);aInt.add(5023);aTest.add(aInt);aInt = new ArrayList<Integer>();
        aInt.add(35621);aInt.add(7529);aInt.add(28433);aTest.add(aInt);aInt = new ArrayList<Integer>();
        aInt.add(4187);aInt.add(3919);aInt.add(3079);aTest.add(aInt);aInt = new ArrayList<Integer>();
        aInt.add(13213);aInt.add(12053);aInt.add(12317);aTest.add(aInt);aInt = new ArrayList<Integer>();
        aInt.add(7031);aInt.add(4447);aInt.add(1951);aTest.add(aInt);aInt = new ArrayList<Integer>();
        aInt.add(22879);aInt.add(847);aInt.add(13407);aTest.add(aInt);aInt = new ArrayList<Integer>();
        aInt.add(20651);aInt.add(571);aInt.add(499);aTest.add(aInt);aInt = new ArrayList<Integer>();
        aInt.add(9869);aInt.add(6619);aInt.add(8059);aTest.add(aInt);aInt = new ArrayList<Integer>();
        aInt.add(8321);aInt.add(3733);aInt.add(1645);aTest.add(aInt);aInt = new ArrayList<Integer>();
        aInt.add(4453);aInt.add(2117);aInt.add(653);aTest.add(aInt);aInt = new ArrayList<Integer>();
        aInt.add(10123);aInt.add(2823);aInt.add(7);aTest.add(aInt);aInt = new ArrayList<Integer>();
        aInt.add(11537);aInt.add(7367);aInt.add(2195);aTest.add(aInt);aInt = new ArrayList<Integer>();
        aInt.add(12629);aInt.add(9167);aInt.add(8111);aTest.add(aInt);aInt = new ArrayList<Integer>();
        aInt.add(8881);aInt.add(6415);aInt.add(8295);aTest.add(aInt);aInt = new ArrayList<Integer>();
        aInt.add(16351);aInt.add(7535);aInt.add(15671);aTest.add(aInt);aInt = new ArrayList<Integer>();
        aInt.add(30227);aInt.add(27613);aInt.add(2557);aTest.add(aInt);aInt = new ArrayList<Integer>();
        aInt.add(13561);aInt.add(5791);aInt.add(12611);aTest.add(aInt);aInt = new ArrayList<Integer>();
        aInt.add(3599);aInt.add(3167);aInt.add(1223);aTest.add(aInt);aInt = new ArrayList<Integer>();
        aInt.add(4891);aInt.add(4331);aInt.add(2867);aTest.add(aInt);aInt = new ArrayList<Integer>();
        aInt.add(17201);aInt.add(12967);aInt.add(13315);aTest.add(aInt);aInt = new ArrayList<Integer>();
        aInt.add(15481);aInt.add(2403);aInt.add(12107);aTest.add(aInt);aInt = new ArrayList<Integer>();
        aInt.add(8321);aInt.add(6541);aInt.add(1957);aTest.add(aInt);aInt = new ArrayList<Integer>();
        aInt.add(19367);aInt.add(14809);aInt.add(889);aTest.add(aInt);aInt = new ArrayList<Integer>();
        aInt.add(24047);aInt.add(23239);aInt.add(22351);aTest.add(aInt);aInt = new ArrayList<Integer>();
        aInt.add(26167);aInt.add(10547);aInt.add(17243);aTest.add(aInt);aInt = new ArrayList<Integer>();
        aInt.add(11189);aInt.add(10921);aInt.add(313);aTest.add(aInt);aInt = new ArrayList<Integer>();
        aInt.add(13333);aInt.add(11801);aInt.add(5549);aTest.add(aInt);aInt = new ArrayList<Integer>();
        aInt.add(9313);aInt.add(8105);aInt.add(5285);aTest.add(aInt);aInt = new ArrayList<Integer>();
        aInt.add(22499);aInt.add(5623);aInt.add(8287);aTest.add(aInt);aInt = new ArrayList<Integer>();
        aInt.add(20711);aInt.add(347);aInt.add(5003);aTest.add(aInt);aInt = new ArrayList<Integer>();
        aInt.add(31897);aInt.add(6961);aInt.add(18441);aTest.add(aInt);aInt = new ArrayList<Integer>();
        aInt.add(11023);aInt.add(3101);aInt.add(101);aTest.add(aInt);aInt = new ArrayList<Integer>();
        aInt.add(28103);aInt.add(27509);aInt.add(15653);aTest.add(aInt);aInt = new ArrayList<Integer>();
        aInt.add(15023);aInt.add(14137);aInt.add(10993);aTest.add(aInt);aInt = new ArrayList<Integer>();
        aInt.add(30049);aInt.add(3901);aInt.add(5101);aTest.add(aInt);aInt = new ArrayList<Integer>();
        aInt.add(9991);aInt.add(4321);aInt.add(8353);aTest.add(aInt);aInt = new ArrayList<Integer>();
        aInt.add(24881);aInt.add(19);aInt.add(16807);aTest.add(aInt);aInt = new ArrayList<Integer>();
        aInt.add(17711);aInt.add(1901);aInt.add(4757);aTest.add(aInt);aInt = new ArrayList<Integer>();
        aInt.add(34547);aInt.add(18287);aInt.add(20879);aTest.add(aInt);aInt = new ArrayList<Integer>();
        aInt.add(9869);aInt.add(6221);aInt.add(941);aTest.add(aInt);aInt = new ArrayList<Integer>();
        aInt.add(14933);aInt.add(9371);aInt.add(12083);aTest.add(aInt);aInt = new ArrayList<Integer>();
        aInt.add(7373);aInt.add(1333);aInt.add(3997);aTest.add(aInt);aInt = new ArrayList<Integer>();
        aInt.add(9263);aInt.add(4453);aInt.add(2485);aTest.add(aInt);aInt = new ArrayList<Integer>();
        aInt.add(5141);aInt.add(947);aInt.add(1787);aTest.add(aInt);aInt = new ArrayList<Integer>();
        aInt.add(17201);aInt.add(3235);aInt.add(2863);aTest.add(aInt);aInt = new ArrayList<Integer>();
        aInt.add(10579);aInt.add(2557);aInt.add(7613);aTest.add(aInt);aInt = new ArrayList<Integer>();
        aInt.add(17947);aInt.add(15649);aInt.add(1889);aTest.add(aInt);aInt = new ArrayList<Integer>();
        aInt.add(11461);aInt.add(10511);aInt.add(4175);aTest.add(aInt);aInt = new ArrayList<Integer>();
        aInt.add(7261);aInt.add(6471);aInt.add(2071);aTest.add(aInt);aInt = new ArrayList<Integer>();
        aInt.add(31459);aInt.add(959);aInt.add(7103);aTest.add(aInt);aInt = new ArrayList<Integer>();
        aInt.add(21583);aInt.add(11171);aInt.add(16491);aTest.add(aInt);aInt = new ArrayList<Integer>();
        aInt.add(22499);aInt.add(3607);aInt.add(10543);aTest.add(aInt);aInt = new ArrayList<Integer>();
        aInt.add(35657);aInt.add(26857);aInt.add(10153);aTest.add(aInt);aInt = new ArrayList<Integer>();
        aInt.add(6431);aInt.add(3817);aInt.add(5473);aTest.add(aInt);aInt = new ArrayList<Integer>();
        aInt.add(11623);aInt.add(3677);aInt.add(4925);aTest.add(aInt);aInt = new ArrayList<Integer>();
        aInt.add(6901);aInt.add(3481);aInt.add(2605);aTest.add(aInt);aInt = new ArrayList<Integer>();
        aInt.add(11663);aInt.add(4235);aInt.add(10091);aTest.add(aInt);aInt = new ArrayList<Integer>();
        aInt.add(11189);aInt.add(4427);aInt.add(8303);aTest.add(aInt);aInt = new ArrayList<Integer>();
        aInt.add(16459);aInt.add(151);aInt.add(751);aTest.add(aInt);aInt = new ArrayList<Integer>();
        aInt.add(20453);aInt.add(6133);aInt.add(4957);aTest.add(aInt);aInt = new ArrayList<Integer>();
        aInt.add(32437);aInt.add(25033);aInt.add(24361);aTest.add(aInt);aInt = new ArrayList<Integer>();
        aInt.add(19729);aInt.add(8767);aInt.add(12943);aTest.add(aInt);aInt = new ArrayList<Integer>();
        aInt.add(14111);aInt.add(9439);aInt.add(3583);aTest.add(aInt);aInt = new ArrayList<Integer>();
        aInt.add(12851);aInt.add(3323);aInt.add(3587);aTest.add(aInt);aInt = new ArrayList<Integer>();
        aInt.add(34427);aInt.add(33725);aInt.add(16565);aTest.add(aInt);aInt = new ArrayList<Integer>();
        aInt.add(9983);aInt.add(1577);aInt.add(9353);aTest.add(aInt);aInt = new ArrayList<Integer>();
        aInt.add(35657);aInt.add(733);aInt.add(31237);aTest.add(aInt);aInt = new ArrayList<Integer>();
        aInt.add(13483);aInt.add(12715);aInt.add(11011);aTest.add(aInt);aInt = new ArrayList<Integer>();
        aInt.add(21809);aInt.add(4117);aInt.add(6973);aTest.add(aInt);aInt = new ArrayList<Integer>();
        aInt.add(11227);aInt.add(7187);aInt.add(3251);aTest.add(aInt);aInt = new ArrayList<Integer>();
        aInt.add(20687);aInt.add(17807);aInt.add(13343);aTest.add(aInt);aInt = new ArrayList<Integer>();
        aInt.add(10823);aInt.add(7909);aInt.add(4909);aTest.add(aInt);aInt = new ArrayList<Integer>();
        aInt.add(14527);aInt.add(2797);aInt.add(4261);aTest.add(aInt);aInt = new ArrayList<Integer>();
        aInt.add(3127);aInt.add(2621);aInt.add(733);aTest.add(aInt);aInt = new ArrayList<Integer>();
        aInt.add(35621);aInt.add(20137);aInt.add(16585);aTest.add(aInt);aInt = new ArrayList<Integer>();
        aInt.add(15943);aInt.add(7647);aInt.add(3703);aTest.add(aInt);aInt = new ArrayList<Integer>();
        aInt.add(19897);aInt.add(9903);aInt.add(14367);aTest.add(aInt);aInt = new ArrayList<Integer>();
        aInt.add(19303);aInt.add(11041);aInt.add(5089);aTest.add(aInt);aInt = new ArrayList<Integer>();
        aInt.add(20291);aInt.add(479);aInt.add(19199);aTest.add(aInt);aInt = new ArrayList<Integer>();
        aInt.add(16109);aInt.add(2813);aInt.add(7157);aTest.add(aInt);aInt = new ArrayList<Integer>();

        
        return mXKSimpleRSAKey;
    }
    
    public HashMap<String, Integer> getKey(){
        HashMap<String,Integer> aHashMap = new HashMap<String,Integer>();
        ArrayList<Integer> aList = new ArrayList<Integer>();
        Random aRandom = new SecureRandom();
        aList = aTest.get(aRandom.nextInt(100));
        aHashMap.put("n", aList.get(0));
        aHashMap.put("e", aList.get(1));
        aHashMap.put("d", aList.get(2));
        
        return aHashMap;
        
    }
}
