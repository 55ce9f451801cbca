/*
 * Checks the default director factory: index 1 gets eye and look x of -2, and index 0 gets 0,
 * compared with zero tolerance.
 */
package com.letv.pano.vrlib;

import static org.junit.Assert.assertEquals;

import com.talbetec.angelwx.AppTestBase;

import org.junit.Test;

public class MD360DirectorFactoryTest extends AppTestBase {

	@Test
	public void theDefaultFactoryBuildsDirectorsWithTheirEyeAndLook() {
		MD360DirectorFactory factory = new MD360DirectorFactory.DefaultImpl();
		MD360Director second = factory.createDirector(1);
		assertEquals(-2f, second.getEyeX(), 0f);
		assertEquals(-2f, second.getLookX(), 0f);
		MD360Director first = factory.createDirector(0);
		assertEquals(0f, first.getEyeX(), 0f);
		assertEquals(0f, first.getLookX(), 0f);
	}
}
