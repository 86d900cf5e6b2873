/*
 * Drives a subclass of PhoneNumberSelectActivity through a contacts book held by ContactsProvider.
 * It checks the sorted, sectioned list of numbers, the checks that end up in onClickOK, the menu
 * actions, and scrolling by the letter strip. The activity loads contacts in the background, so
 * each test opens it and then waits with settle, which runs the main looper until a condition
 * holds. The OK count shown in the action bar, "OK(n)", reflects how many numbers are checked. It
 * is the main readout for check state.
 */
package com.base.module.contactinterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.base.module.R;
import com.base.module.host.ContactsProvider;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PhoneNumberSelectActivityTest {
	/** An app's picker, as the SDK's callers subclass it. */
	public static class Picker extends PhoneNumberSelectActivity {
		/**
		 * Collects the numbers handed to onClickOK, in list order.
		 */
		final List<String> mPicked = new ArrayList<String>();
		boolean mCancelled;

		@Override
		public void onClickCancel() {
			mCancelled = true;
		}

		@Override
		public void onClickOK(List<PhoneInfo> checkList) {
			for (PhoneInfo info : checkList) {
				mPicked.add(info.getPhoneNumber());
			}
		}
	}

	private final ContentResolver mResolver = RuntimeEnvironment.getApplication().getContentResolver();
	private Picker mPicker;
	private ListView mList;

	@Before
	public void setUp() {
		Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
	}

	/**
	 * Polls at most 500 times, running the main looper and sleeping 10 ms each time, so background
	 * loads get about five seconds. The final idle runs any work posted after the last check, even
	 * if the condition never came true.
	 */
	static void settle(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void open(String... except) throws InterruptedException {
		// The excluded numbers travel as a string-array extra, and an empty array when none are
		// given.
		Intent intent = new Intent().putExtra(PhoneNumberSelectActivity.EXCEPT_NUMBER_KEY, except);
		mPicker = Robolectric.buildActivity(Picker.class, intent).setup().get();
		// The activity sets its private isLoad flag once the first load is done, and the list is
		// read only after that.
		settle(() -> ReflectionHelpers.<Boolean>getField(mPicker, "isLoad"));
		mList = mPicker.findViewById(R.id.listView);
	}

	/**
	 * The action bar's custom view holds the count in text2, cancel in button1 and OK in button2.
	 */
	private String okText() {
		return ((TextView) mPicker.getActionBar().getCustomView().findViewById(android.R.id.text2)).getText().toString();
	}

	private View row(int position) {
		return mList.getAdapter().getView(position, null, mList);
	}

	/**
	 * Hidden fields read as "-", so rows that leave out the letter or name can be compared as
	 * text.
	 */
	private static String text(View row, int id) {
		TextView view = row.findViewById(id);
		return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "-";
	}

	@Test
	public void numbersAreListedUnderLetterSectionsAndTheCheckedOnesHandedOver() throws Exception {
		ContactsProvider.addContact(mResolver, "bob", 0, "200");
		ContactsProvider.addContact(mResolver, "Ann", 0, "100", "101");
		ContactsProvider.addContact(mResolver, "112 Hotline", 0, "112");
		open();
		assertEquals(4, mList.getCount());
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < 4; i++) {
			View row = row(i);
			rows.add(text(row, R.id.alpha) + " " + text(row, R.id.name) + " " + text(row, R.id.number));
		}
		// "112 Hotline" sorts under "#". "bob" comes after "Ann" regardless of case. Ann's second
		// number hides her letter and name and shows only its label and number.
		assertEquals(List.of("# 112 Hotline Mobile, 112", "A Ann Mobile, 100", "- - Work, 101", "B bob Mobile, 200"), rows);
		assertEquals("OK(0)", okText());

		// The view of bob's row is kept so its checkbox can be read after the click changes it.
		View bobRow = row(3);
		mPicker.onItemClick(mList, row(1), 1, 1);
		mPicker.onItemClick(mList, bobRow, 3, 3);
		assertTrue(((CheckBox) bobRow.findViewById(R.id.ct_checkbox)).isChecked());
		assertEquals("OK(2)", okText());
		// A second click on the same row unchecks it, taking the count from 2 to 1, so only Ann's
		// 100 is handed over.
		mPicker.onItemClick(mList, bobRow, 3, 3);
		assertEquals("OK(1)", okText());
		mPicker.getActionBar().getCustomView().findViewById(android.R.id.button2).performClick();
		assertEquals(List.of("100"), mPicker.mPicked);
		mPicker.getActionBar().getCustomView().findViewById(android.R.id.button1).performClick();
		assertTrue(mPicker.mCancelled);
	}

	@Test
	public void aContactAddedWhileOpenIsListedOnceAndTheChecksStayOnTheirNumbers() throws Exception {
		ContactsProvider.addContact(mResolver, "Bob", 0, "200");
		open();
		mPicker.onItemClick(mList, row(0), 0, 0);
		// Ann is added while the picker is open, and the list reloads on its own; the settle waits
		// until it has two rows.
		ContactsProvider.addContact(mResolver, "Ann", 0, "100");
		settle(() -> mList.getCount() == 2);

		// Ann now sorts first, pushing Bob to row 1. The check stays on 200 and does not stay at
		// position 0.
		assertEquals("Mobile, 100", text(row(0), R.id.number));
		assertEquals("Mobile, 200", text(row(1), R.id.number));
		assertTrue(((CheckBox) row(1).findViewById(R.id.ct_checkbox)).isChecked());
		assertEquals("OK(1)", okText());
		mPicker.getActionBar().getCustomView().findViewById(android.R.id.button2).performClick();
		assertEquals(List.of("200"), mPicker.mPicked);
	}

	@Test
	public void theMenuSelectsInvertsAndUnselectsAllButExceptedNumbers() throws Exception {
		ContactsProvider.addContact(mResolver, "Ann", 0, "100", "101", "102");
		ContactsProvider.addContact(mResolver, "Bob", 0, "200");
		// Excluding "101" drops it from Ann's numbers, so 102 moves up to row 1 and three rows
		// remain.
		open("101");
		assertEquals(3, mList.getCount());
		assertEquals("Work, 102", ((TextView) row(1).findViewById(R.id.number)).getText().toString());
		mPicker.onItemClick(mList, row(0), 0, 0);
		// With only row 0 checked, inverting checks the other two, giving OK(2).
		mPicker.onOptionsItemSelected(new RoboMenuItem(R.id.popmenu_invert_all));
		assertEquals("OK(2)", okText());
		assertTrue(((CheckBox) row(1).findViewById(R.id.ct_checkbox)).isChecked());
		mPicker.onOptionsItemSelected(new RoboMenuItem(R.id.popmenu_select_all));
		assertEquals("OK(3)", okText());
		mPicker.onOptionsItemSelected(new RoboMenuItem(R.id.popmenu_unselect_all));
		assertEquals("OK(0)", okText());
		mPicker.getActionBar().getCustomView().findViewById(android.R.id.button2).performClick();
		// OK with nothing checked still calls onClickOK, with an empty list.
		assertTrue(mPicker.mPicked.isEmpty());
	}

	@Test
	public void theLetterStripAndScrollingShowAndJumpToSections() throws Exception {
		for (String name : new String[] {"Ann", "Amy", "Bob", "Dan", "Dora"}) {
			// Each number is the name's length followed by the name, for example "3Ann", so every
			// contact has exactly one number and one row.
			ContactsProvider.addContact(mResolver, name, 0, name.length() + name);
		}
		open();
		// The rows run Amy, Ann, Bob, Dan, Dora. Section "d" matches "D" at position 3 regardless
		// of case, and "C", which has no row, gives -1.
		assertEquals(3, mPicker.getPositionForSection("d"));
		assertEquals(-1, mPicker.getPositionForSection("C"));
		// Ann, at position 1, closes section A and has no header of her own, since Amy opens the
		// section.
		PhoneNumberSelectActivity.Placement placement = mPicker.getItemPlacementInSection(1);
		assertTrue(placement.lastInSection);
		assertNull(placement.sectionHeader);

		LettersSelectionBar bar = mPicker.findViewById(R.id.letterListView);
		TextView bubble = ReflectionHelpers.getField(mPicker, "mDialogText");
		// Calls the bar's listener directly, as a touch on the "D" slot would, which shows "D" in
		// the bubble and moves the bar's highlight there.
		ReflectionHelpers.<LettersSelectionBar.OnTouchingLetterChangedListener>getField(bar, "onTouchingLetterChangedListener")
				.onTouchingLetterChanged(LettersSelectionBar.getChooseByletter("D"), 0, 0);
		assertEquals("D", bubble.getText().toString());
		assertEquals(LettersSelectionBar.getChooseByletter("D"), bar.mCurrentIndex);

		mPicker.onScrollStateChanged(mList, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		// While touch-scrolling, the first visible row decides the bubble letter: position 2 is
		// Bob, so "B".
		mPicker.onScroll(mList, 2, 2, 5);
		assertEquals("B", bubble.getText().toString());
		assertEquals(View.VISIBLE, bubble.getVisibility());
		// The bubble hides again once a second of looper time has passed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.INVISIBLE, bubble.getVisibility());
	}

	@Test
	public void anEmptyBookShowsItsEmptyText() throws Exception {
		open();
		assertEquals(0, mList.getCount());
		TextView empty = mPicker.findViewById(android.R.id.empty);
		assertEquals(mPicker.getString(R.string.no_phone_show), empty.getText().toString());
		// With no contacts, the list uses the empty view, which shows the no_phone_show string.
		assertEquals(empty, mList.getEmptyView());
	}
}
