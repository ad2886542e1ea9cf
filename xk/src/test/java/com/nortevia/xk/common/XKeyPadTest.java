/*
 * Checks the keypad layout tables against the index strings that XKIndexManager builds, and checks
 * that XKeyPad.batchIndex shuffles each slot evenly. For every pad type, the sorted indexes must
 * be exactly the numbers from 10 to 9 plus the pad length, so each index appears once. The tests
 * also check that an unknown pad type yields null and that error codes fill in their argument.
 */
package com.nortevia.xk.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class XKeyPadTest {

	@Test
	public void eachPadGivesAPermutationOfItsIndexes() {
		String[] aTypes = { "number", "letterl", "letteru", "letter", "qwerty", "qwertysmart", "qwertynew" };
		int[] aLengths = { 10, 26, 26, 52, 94, 62, 95 };
		String[][] aPads = { XKConstants.NUMPAD, XKConstants.LETTER_L_PAD, XKConstants.LETTER_U_PAD, XKConstants.LETTERPAD,
				XKConstants.QWERTYPAD, XKConstants.QWERTYPAD_SMART_PAD, XKConstants.QWERTYPAD_NEW };

		for (int i = 0; i < aTypes.length; i++) {
			assertEquals(aTypes[i], aLengths[i], aPads[i].length);
			// The index string is comma separated and in shuffled order, so it is sorted before
			// being compared with the expected run.
			int[] aIndex = Arrays.stream(new XKIndexManager(aTypes[i]).getIndex().split(",")).mapToInt(Integer::parseInt).sorted().toArray();
			int[] aExpected = new int[aLengths[i]];
			// Indexes start at 10, so the number pad expects 10 through 19 and qwertynew expects
			// 10 through 104.
			for (int j = 0; j < aExpected.length; j++) aExpected[j] = j + 10;
			assertArrayEquals(aTypes[i], aExpected, aIndex);
		}
		assertEquals("`", XKConstants.QWERTYPAD[0]);
		assertEquals("~", XKConstants.QWERTYPAD[47]);
		assertEquals(" ", XKConstants.QWERTYPAD_NEW[94]);
		assertEquals("Q", XKConstants.QWERTYPAD_SMART_PAD[36]);
	}

	@Test
	public void everyIndexIsEquallyLikelyInEachSlot() {
		// in 2000 number pads, slot 5 holds the index 15 about 200 times; swapping slot 0 with random slots left it there over 700 times
		int aUnmoved = 0;
		for (int i = 0; i < 2000; i++) {
			if (new XKeyPad().batchIndex("number")[5] == 15) aUnmoved++;
		}
		// With a uniform shuffle, a slot holds a given index with chance 1/10, about 200 times in
		// 2000; 300 leaves room for chance while staying far below 700.
		assertTrue(aUnmoved + " of 2000", aUnmoved < 300);
	}

	@Test
	public void anUnknownPadGivesNothing() {
		assertNull(new XKeyPad().batchIndex("dvorak"));
	}

	@Test
	public void errorMessagesFillTheirArgument() {
		assertEquals("wrong request type [9]", XKErrorCode.WRONG_REQUEST_TYPE.getMessage("9"));
		// This message has no placeholder, so the argument is ignored.
		assertEquals("request is empty", XKErrorCode.REQUEST_IS_EMPTY.getMessage("9"));
	}
}
