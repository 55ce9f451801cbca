/*
 * Checks LightnessControl on a real activity window: a level maps to window brightness, setting
 * the maximum turns automatic brightness off, and a saved level reads back.
 */
package com.dortarix.vinnylive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.talbetec.angelwx.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LightnessControlTest extends AppTestBase {

	@Test
	public void windowAndSystemBrightnessReadBack() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LightnessControl.setLightness(activity, 51);
		// A level of 51 gives 51 / 255 = 0.2.
		assertEquals(0.2f, activity.getWindow().getAttributes().screenBrightness, 0.001f);

		LightnessControl.startAutoBrightness(activity);
		LightnessControl.setLightnessMax(activity);
		assertFalse(LightnessControl.isAutoBrightness(activity));
		assertEquals(1f, activity.getWindow().getAttributes().screenBrightness, 0f);

		LightnessControl.saveBrightness(activity, 120);
		assertEquals(120, LightnessControl.getLightness(activity));
	}
}
