/*
 * Drives a subclass of PhoneNumberSelectByGroupActivity over contact groups. Family has a photo
 * and holds Ann's two numbers and Bob's one, Work holds Carl, and Dan has no group. The adapter
 * lists the groups and then "No group". Member counts count numbers, not contacts. Checks can be
 * set by child clicks or by a group's checkbox. Excluded numbers are dropped before counting.
 * Checks are kept by number, so they survive pausing, resuming and reloading. open builds the
 * whole book, starts the activity and waits until the adapter has groups.
 */
package com.base.module.contactinterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.module.R;
import com.base.module.host.ContactsProvider;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PhoneNumberSelectByGroupActivityTest {
	/** An app's picker, as the SDK's callers subclass it. */
	public static class Picker extends PhoneNumberSelectByGroupActivity {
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
		public void onClickOK(List<PhoneInfo> checkedContactsList) {
			for (PhoneInfo info : checkedContactsList) {
				mPicked.add(info.getPhoneNumber());
			}
		}
	}

	private final ContentResolver mResolver = RuntimeEnvironment.getApplication().getContentResolver();
	/**
	 * The controller is kept so the checks-survive test can pause and resume the same activity.
	 */
	private ActivityController<Picker> mController;
	private Picker mPicker;
	private ExpandableListAdapter mAdapter;
	/**
	 * Work's group ID is kept so that test can remove Work's members.
	 */
	private long mWork;

	/**
	 * Inserts a group with a title and an optional photo blob, and returns the row ID parsed from
	 * the new URI.
	 */
	private long group(String title, byte[] photo) {
		ContentValues values = new ContentValues();
		values.put(Groups.TITLE, title);
		values.put(GroupListLoader.GROUP_PHOTO, photo);
		return ContentUris.parseId(mResolver.insert(Groups.CONTENT_URI, values));
	}

	private void open(String... except) throws InterruptedException {
		Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A real 2x2 PNG is stored, so Family's row shows a decoded photo rather than the default
		// icon.
		Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		long family = group("Family", png.toByteArray());
		mWork = group("Work", null);
		ContactsProvider.addContact(mResolver, "Ann", family, "100", "101");
		ContactsProvider.addContact(mResolver, "Bob", family, "200");
		ContactsProvider.addContact(mResolver, "Carl", mWork, "300");
		// Group ID 0 gives Dan no group membership, so he lands under "No group".
		ContactsProvider.addContact(mResolver, "Dan", 0, "400");
		// The extra key is spelled out, and may be null when no exclusions are given.
		Intent intent = new Intent().putExtra("except_number_key", except);
		mController = Robolectric.buildActivity(Picker.class, intent).setup();
		mPicker = mController.get();
		mAdapter = mPicker.getExpandableListAdapter();
		PhoneNumberSelectActivityTest.settle(() -> mAdapter.getGroupCount() > 0);
	}

	private View okButton() {
		return mPicker.getActionBar().getCustomView().findViewById(android.R.id.button2);
	}

	/**
	 * Reads a group row as name, count and "icon" or "photo". "icon" means the drawable was
	 * created from the contact_group_icon resource.
	 */
	private String groupRow(int group) {
		View row = mAdapter.getGroupView(group, false, null, null);
		ImageView photo = row.findViewById(R.id.group_photo);
		return ((TextView) row.findViewById(R.id.group_name)).getText() + " "
				+ ((TextView) row.findViewById(R.id.member_count)).getText() + " "
				+ (shadowOf(photo.getDrawable()).getCreatedFromResId() == R.drawable.contact_group_icon ? "icon" : "photo");
	}

	private List<String> children(int group) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < mAdapter.getChildrenCount(group); i++) {
			View row = mAdapter.getChildView(group, i, false, null, null);
			TextView name = row.findViewById(R.id.name);
			// The second number of a contact hides the name, shown as "-", as Ann's 101 does.
			rows.add((name.getVisibility() == View.VISIBLE ? name.getText() : "-") + " "
					+ ((TextView) row.findViewById(R.id.number)).getText());
		}
		return rows;
	}

	@Test
	public void groupsThenNoGroupWithTheirMembersAndCheckedNumbersHandedOver() throws Exception {
		open();
		assertEquals(3, mAdapter.getGroupCount());
		assertEquals("Family 3 members photo", groupRow(0));
		assertEquals("Work 1 members icon", groupRow(1));
		// "No group" comes after the real groups, and Work, with no photo, falls back to the icon.
		assertEquals("No group 1 members icon", groupRow(2));
		assertEquals(List.of("Ann 100", "- 101", "Bob 200"), children(0));
		assertEquals(List.of("Dan 400"), children(2));
		// OK starts disabled and is enabled only while at least one number is checked.
		assertFalse(okButton().isEnabled());

		View familyRow = mAdapter.getGroupView(0, true, null, null);
		CheckBox all = familyRow.findViewById(R.id.group_checkbox);
		// The group checkbox checks every child of Family, including Bob's 200 at index 2.
		all.performClick();
		assertTrue(okButton().isEnabled());
		assertTrue(((CheckBox) mAdapter.getChildView(0, 2, false, null, null).findViewById(R.id.ct_checkbox)).isChecked());

		View dan = mAdapter.getChildView(2, 0, true, null, null);
		mPicker.onChildClick(mPicker.getExpandableListView(), dan, 2, 0, 0);
		View ann = mAdapter.getChildView(0, 0, false, null, null);
		// Clicking Ann's 100 unchecks it, leaving 101, 200 and 400 for OK.
		mPicker.onChildClick(mPicker.getExpandableListView(), ann, 0, 0, 0);
		okButton().performClick();
		assertEquals(List.of("101", "200", "400"), mPicker.mPicked);

		all = mAdapter.getGroupView(0, true, null, null).findViewById(R.id.group_checkbox);
		// Family no longer has all its numbers checked, so a fresh header view shows its checkbox
		// unchecked.
		assertFalse(all.isChecked());
		all.performClick();
		// The first click checks all of Family and the second unchecks all of it. With Dan
		// unchecked as well, nothing is left, and OK goes disabled.
		all.performClick();
		mPicker.onChildClick(mPicker.getExpandableListView(), mAdapter.getChildView(2, 0, true, null, null), 2, 0, 0);
		assertFalse(okButton().isEnabled());
		mPicker.getActionBar().getCustomView().findViewById(android.R.id.button1).performClick();
		assertTrue(mPicker.mCancelled);
	}

	@Test
	public void aChildClickChecksItsGroupHeaderInAScrolledList() throws Exception {
		open();
		ExpandableListView list = mPicker.getExpandableListView();
		list.expandGroup(0);
		list.expandGroup(1);
		// A list five rows high, scrolled down by one row
		list.getLayoutParams().height = list.getChildAt(0).getHeight() * 5;
		shadowOf(Looper.getMainLooper()).idle();
		list.setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, list.getFirstVisiblePosition());

		// Work's header is row 4: Family's header and its three numbers come first.
		mPicker.onChildClick(list, mAdapter.getChildView(1, 0, true, null, null), 1, 0, 0);
		// getChildAt counts only visible rows, so flat position 4 is visible child 3 once the list
		// starts at position 1.
		assertTrue(((CheckBox) list.getChildAt(4 - 1).findViewById(R.id.group_checkbox)).isChecked());
	}

	@Test
	public void excludedNumbersAreLeftOut() throws Exception {
		open("101", "300");
		assertEquals("Family 2 members photo", groupRow(0));
		assertEquals(List.of("Ann 100", "Bob 200"), children(0));
		// Carl's 300 is excluded, so Work stays listed with no children.
		assertEquals(0, mAdapter.getChildrenCount(1));
		assertEquals("No group 1 members icon", groupRow(2));
		assertEquals(List.of("Dan 400"), children(2));
		// There are three groups in all, so index 3 returns null.
		assertNull(mAdapter.getGroup(3));
	}

	@Test
	public void checksSurvivePauseAndResume() throws Exception {
		open();
		mPicker.onChildClick(mPicker.getExpandableListView(), mAdapter.getChildView(0, 1, false, null, null), 0, 1, 0);
		// The child object is kept so settle can detect the reload, which replaces it.
		Object before = mAdapter.getChild(0, 1);
		mController.pause();
		// Removing Work's membership rows while paused means the reload on resume must move Carl
		// under "No group".
		mResolver.delete(Data.CONTENT_URI, Data.MIMETYPE + " = ? AND " + GroupMembership.GROUP_ROW_ID + " = ?",
				new String[] {GroupMembership.CONTENT_ITEM_TYPE, String.valueOf(mWork)});
		mController.resume();
		PhoneNumberSelectActivityTest.settle(() -> mAdapter.getChild(0, 1) != before);
		assertEquals("No group 2 members icon", groupRow(2));
		assertEquals(List.of("Carl 300", "Dan 400"), children(2));
		View ann = mAdapter.getChildView(0, 1, false, null, null);
		// The check on 101 was kept by number through the reload, so Ann's second row is still
		// checked and the count is still 1.
		assertTrue(((CheckBox) ann.findViewById(R.id.ct_checkbox)).isChecked());
		assertEquals("OK(1)", ((TextView) mPicker.getActionBar().getCustomView().findViewById(android.R.id.text2)).getText().toString());
		okButton().performClick();
		assertEquals(List.of("101"), mPicker.mPicked);
		mPicker.onChildClick(mPicker.getExpandableListView(), ann, 0, 1, 0);
		// Unchecking the only checked number disables OK again.
		assertFalse(okButton().isEnabled());
	}
}
