/*
 * Checks LettersSelectionBar on the default model, whose letter strip has 20 slots, some of which
 * join letters. It also checks how touches and section headers move the selected slot. Slot
 * lookups work both ways through static methods. A touch reports each new slot to the listener,
 * computed from the y position and the view's height, and reports the end when the finger lifts.
 */
package com.base.module.contactinterface;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LettersSelectionBarTest {
	@Test
	public void theStripOfTheDefaultModelHidesLettersBehindBullets() {
		// Twenty slots cover the letters because some slots join letters: slot 2 holds "BC", so
		// "D" follows at slot 3.
		assertEquals(20, LettersSelectionBar.b.length);
		assertEquals("BC", LettersSelectionBar.getLetterBychoose(2));
		assertEquals("D", LettersSelectionBar.getLetterBychoose(3));
		assertEquals("H", LettersSelectionBar.getLetterBychoose(6));
		assertEquals(3, LettersSelectionBar.getChooseByletter("D"));
		// A letter inside a joined range maps to its slot, so "K" gives 8 and "Y" gives 18. A
		// character with no slot gives -1.
		assertEquals(8, LettersSelectionBar.getChooseByletter("K"));
		assertEquals(18, LettersSelectionBar.getChooseByletter("Y"));
		assertEquals(-1, LettersSelectionBar.getChooseByletter("?"));
	}

	/**
	 * x stays at 10, inside the 40-pixel-wide bar; only y varies.
	 */
	private static MotionEvent touch(int action, float y) {
		long now = SystemClock.uptimeMillis();
		return MotionEvent.obtain(now, now, action, 10, y, 0);
	}

	@Test
	public void aTouchReportsEachNewSlotAndItsEnd() {
		final List<String> events = new ArrayList<String>();
		LettersSelectionBar bar = new LettersSelectionBar(RuntimeEnvironment.getApplication());
		// A 200-pixel height over 20 slots gives 10 pixels per slot. So y 25 falls in slot 2, y 29
		// stays in slot 2, y 95 falls in slot 9, and y 250 lies past the last slot.
		bar.layout(0, 0, 40, 200);
		bar.setOnTouchingLetterChangedListener(new LettersSelectionBar.OnTouchingLetterChangedListener() {
			public void onTouchingLetterChanged(int s, float y, float x) {
				events.add("slot " + s);
			}

			public void onTouchingLetterEnd() {
				events.add("end");
			}
		});

		bar.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 25));
		bar.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 29));
		bar.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 95));
		bar.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 250));
		bar.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 250));

		// The move to 29 stays in slot 2 and is not reported again, and the move to 250 reports
		// nothing. Only the lift adds "end".
		assertEquals(List.of("slot 2", "slot 9", "end"), events);
		// Lifting the finger resets the selection to -1.
		assertEquals(-1, bar.choose);
	}

	@Test
	public void theSectionHeaderMovesTheHighlightOnlyForKnownLetters() {
		LettersSelectionBar bar = new LettersSelectionBar(RuntimeEnvironment.getApplication());
		// "K" sets index 8; an unknown letter leaves it unchanged; the int overload sets the index
		// directly.
		bar.setCurrentSectionHeader("K");
		assertEquals(8, bar.mCurrentIndex);
		bar.setCurrentSectionHeader("?");
		assertEquals(8, bar.mCurrentIndex);
		bar.setCurrentSectionHeader(5);
		assertEquals(5, bar.mCurrentIndex);
	}
}
