/*
 * Runs XSysIDGenerator.main, takes the 12-hex-digit id from its printed output, and checks that it
 * equals the hardware address of one of this host's network interfaces. Interfaces that have no
 * hardware address, or whose address is all zero bits, are skipped.
 */
package com.nortevia.xk.util;

import static org.junit.Assert.assertTrue;

import com.nortevia.xk.XKTestServer;

import java.math.BigInteger;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

public class XSysIDGeneratorTest {

	@Test
	public void itPrintsTheAddressOfAnInterface() throws Exception {
		String aOut = XKTestServer.printed(() -> XSysIDGenerator.main(new String[0]));
		Matcher aMatcher = Pattern.compile("System ID is : \\[([0-9a-f]{12})\\]").matcher(aOut);
		assertTrue(aOut, aMatcher.find());

		Set<String> aAddresses = new HashSet<String>();
		for (NetworkInterface aInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
			byte[] aAddress = aInterface.getHardwareAddress();
			// %012x keeps leading zero bytes, so a MAC starting 00:1a is written as 001a and can
			// match the printed id.
			if (aAddress != null && new BigInteger(1, aAddress).signum() != 0) aAddresses.add(String.format("%012x", new BigInteger(1, aAddress)));
		}
		assertTrue(aAddresses + " " + aMatcher.group(1), aAddresses.contains(aMatcher.group(1)));
	}
}
