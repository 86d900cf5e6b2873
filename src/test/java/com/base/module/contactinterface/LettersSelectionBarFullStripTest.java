package com.base.module.contactinterface;

import static org.junit.Assert.assertEquals;

import android.nvram.connect.NvramJNI;

import com.base.module.hwversion.HWVersion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The strip is chosen when the class loads, so this model's strip gets a sandbox of its own. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.base.module.contactinterface")
public class LettersSelectionBarFullStripTest {
	@Test
	public void theLargerModelShowsEveryLetter() {
		NvramJNI.nvramSet("89", HWVersion.HW_GXV3275);

		assertEquals(27, LettersSelectionBar.b.length);
		assertEquals("B", LettersSelectionBar.getLetterBychoose(2));
		assertEquals(11, LettersSelectionBar.getChooseByletter("K"));
		assertEquals(-1, LettersSelectionBar.getChooseByletter("BC"));
	}
}
