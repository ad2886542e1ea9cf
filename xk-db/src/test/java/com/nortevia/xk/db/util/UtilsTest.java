/*
 * Exercises the db Utils helpers: the timestamp round trip and portal format, issuer extraction
 * from a distinguished name, and policy lookup in the "policy" bundle.
 */
package com.nortevia.xk.db.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class UtilsTest {

	@Test
	public void datesGoBothWays() {
		assertEquals("20261217093005", Utils.getStringDate(Utils.getDateFromString("20261217093005")));
		assertEquals("2026.12.17 09:30:05", Utils.setPortalDateFormatFromString("20261217093005"));
	}

	@Test
	public void theIssuerIsTheLastOrganization() throws Exception {
		assertEquals("Nortevia", Utils.extractIssuer("C=KR,O=Other,O=Nortevia,CN=XK CA"));
		assertNull(Utils.extractIssuer("C=KR,OU=Unit,CN=XK CA"));
		// A null name throws inside extractIssuer, which prints the trace and returns null.
		assertNull(Utils.extractIssuer(null));
	}

	@Test
	public void policiesAreNamedFromTheBundle() {
		assertEquals("anyPolicy", Utils.parsingPolicy("2.5.29.32.0"));
		// A key absent from the bundle gives null, because StringManager catches
		// MissingResourceException.
		assertNull(Utils.parsingPolicy("1.2.3.4"));
	}
}
