/*
 * Hosts the custom preferences in a PreferenceFragment inside a running activity and inspects the
 * rows built by the fragment's list adapter. EditPreference rows show persisted or attribute text,
 * save on focus loss and pass focus on with Next. SpinnerPreference saves the selected position as
 * an int under its key and restores it. TitlePreference and ValuePreference show their texts, and
 * a ValuePreference also updates a row that already exists.
 */
package android.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.method.DigitsKeyListener;
import android.text.method.KeyListener;
import android.text.method.NumberKeyListener;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {
	private final Activity mActivity = Robolectric.buildActivity(Activity.class).setup().get();

	/** A screen of preferences in a PreferenceFragment, as an app hosts them. */
	public static class Screen extends PreferenceFragment {
		/**
		 * Must be set before the fragment is committed, because onCreate adds these to the screen.
		 */
		Preference[] mPreferences;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(getActivity());
			setPreferenceScreen(screen);
			for (Preference preference : mPreferences) {
				screen.addPreference(preference);
			}
		}
	}

	private ListView host(Preference... preferences) {
		Screen screen = new Screen();
		screen.mPreferences = preferences;
		// commitNow creates the fragment synchronously, so its list view exists on return.
		mActivity.getFragmentManager().beginTransaction().add(android.R.id.content, screen).commitNow();
		return screen.getListView();
	}

	private static View row(ListView list, int position) {
		// Asks the adapter for a row with no view to reuse, so each call binds a fresh view.
		return list.getAdapter().getView(position, null, list);
	}

	private EditPreference edit(String key, String text, String hint) {
		// Builds the attributes the preference reads: the key always, the text only when given,
		// then the hint.
		Robolectric.AttributeSetBuilder attrs = Robolectric.buildAttributeSet().addAttribute(android.R.attr.key, key);
		if (text != null) {
			attrs.addAttribute(android.R.attr.text, text);
		}
		return new EditPreference(mActivity, attrs.addAttribute(android.R.attr.hint, hint).build());
	}

	@Test
	public void editPreferencesShowPersistAndHandFocusOn() {
		// Stored before the screen is built; port has no text attribute, so its field shows this
		// saved "5060".
		PreferenceManager.getDefaultSharedPreferences(mActivity).edit().putString("port", "5060").commit();
		EditPreference host = edit("host", "pbx.example.org", "Server");
		EditPreference port = edit("port", null, "Port");
		// The TitlePreference between the two edits checks that Next skips rows that are not
		// EditPreferences.
		ListView list = host(host, new TitlePreference(mActivity), port);
		EditText hostField = row(list, 0).findViewById(android.R.id.edit);
		EditText portField = row(list, 2).findViewById(android.R.id.edit);
		assertEquals("pbx.example.org", hostField.getText().toString());
		assertEquals("Server", hostField.getHint().toString());
		assertEquals("5060", portField.getText().toString());

		hostField.setText("sip.example.org");
		assertEquals("sip.example.org", host.getText());
		// Losing focus writes the field's text under the key "host".
		hostField.getOnFocusChangeListener().onFocusChange(hostField, false);
		assertEquals("sip.example.org", PreferenceManager.getDefaultSharedPreferences(mActivity).getString("host", null));

		// The next EditPreference of the screen takes the focus; the last one has no Next.
		assertEquals(EditorInfo.IME_ACTION_NEXT, hostField.getImeOptions());
		// Next on the host field moves focus to the port field in row 2.
		hostField.onEditorAction(EditorInfo.IME_ACTION_NEXT);
		assertTrue(portField.isFocused());
		assertFalse(portField.getImeOptions() == EditorInfo.IME_ACTION_NEXT);
	}

	@Test
	public void inputModesAndPasswordStyle() {
		EditPreference address = edit("ip", null, "IP");
		// IPV4ADDRESS gives the field a NumberKeyListener of phone input type that keeps digits
		// and dots, so "19a2.1x" filters to "192.1".
		address.setInputMode(EditPreference.IPV4ADDRESS);
		EditPreference secret = edit("secret", null, "Password");
		secret.setPasswordStyle(true);
		EditPreference pin = edit("pin", null, "PIN");
		KeyListener digits = DigitsKeyListener.getInstance();
		// A key listener set before hosting is handed to the field as it is.
		pin.setKeyListener(digits);
		ListView list = host(address, secret, pin);
		EditText field = row(list, 0).findViewById(android.R.id.edit);
		EditText secretField = row(list, 1).findViewById(android.R.id.edit);
		assertSame(digits, ((EditText) row(list, 2).findViewById(android.R.id.edit)).getKeyListener());

		assertEquals(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT, secretField.getInputType());
		NumberKeyListener keys = (NumberKeyListener) field.getKeyListener();
		assertEquals(InputType.TYPE_CLASS_PHONE, keys.getInputType());
		assertEquals("192.1", keys.filter("19a2.1x", 0, 7, new SpannableStringBuilder(), 0, 0).toString());
		// Changing the mode after the row exists reaches the bound field: TEXT takes the key
		// listener away.
		address.setInputMode(EditPreference.TEXT);
		assertNull(field.getKeyListener());
	}

	private static boolean popupShowing(Spinner spinner) {
		// Reads the spinner's private mPopup and asks whether it is showing.
		return ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(spinner, "mPopup"), "isShowing");
	}

	@Test
	public void spinnerPreferencesPersistAndRestoreTheSelectedPosition() {
		SpinnerPreference codec = new SpinnerPreference(mActivity, Robolectric.buildAttributeSet()
				.addAttribute(android.R.attr.key, "codec").build());
		final List<String> told = new ArrayList<String>();
		codec.setSpinnerListener(() -> told.add("told"));
		codec.setArrayRes(new String[] {"PCMU", "PCMA", "G722"});
		// 2 is in range and sticks; 3 and -1 fall outside the three items, and the test expects
		// them to leave 2 in place.
		codec.setSelection(2);
		codec.setSelection(3);
		codec.setSelection(-1);
		codec.setEnabled(false);
		// Called on a disabled preference; the test expects bclick to be false afterwards.
		codec.pc();
		SpinnerPreference types = new SpinnerPreference(mActivity);
		types.setArrayRes(android.R.array.phoneTypes);
		// The list set last replaces the array resource, so the adapter holds two items.
		types.setArrayRes(new ArrayList<String>(List.of("one", "two")));
		ListView list = host(codec, types);
		Spinner spinner = row(list, 0).findViewById(com.base.module.R.id.spinner);
		// Runs posted work so the spinner shows the selection made before it existed.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(2, spinner.getSelectedItemPosition());
		assertFalse(spinner.isEnabled());
		assertFalse((Boolean) ReflectionHelpers.getField(codec, "bclick"));
		// Position 2 is saved as an int under "codec".
		assertEquals(2, PreferenceManager.getDefaultSharedPreferences(mActivity).getInt("codec", -1));
		assertFalse(told.isEmpty());
		assertEquals(2, types.getAdapter().getCount());

		Spinner second = row(list, 1).findViewById(com.base.module.R.id.spinner);
		assertFalse(popupShowing(second));
		// On the enabled types preference, pc opens the spinner's popup.
		types.pc();
		assertTrue(popupShowing(second));

		// A new screen restores the persisted position.
		SpinnerPreference again = new SpinnerPreference(mActivity, Robolectric.buildAttributeSet()
				.addAttribute(android.R.attr.key, "codec").build());
		// Same key, so the new preference reads 2 back from the shared preferences.
		again.setArrayRes(new String[] {"PCMU", "PCMA", "G722"});
		Spinner restored = row(host(again), 0).findViewById(com.base.module.R.id.spinner);
		assertEquals(2, restored.getSelectedItemPosition());

		// The user's pick stays when the adapter is set again.
		restored.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		// Handing over the same adapter again must keep position 0, which is also the saved value.
		again.setAdapter(again.getAdapter());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, restored.getSelectedItemPosition());
		assertEquals(0, PreferenceManager.getDefaultSharedPreferences(mActivity).getInt("codec", -1));
	}

	@Test
	public void titleAndValuePreferencesShowTheirTexts() {
		TitlePreference title = new TitlePreference(mActivity);
		title.setTitle("Network");
		// The two-argument constructor with null attributes and the one-argument constructor both
		// show a value set before hosting.
		ValuePreference before = new ValuePreference(mActivity, null);
		before.setShowValue("up");
		ValuePreference after = new ValuePreference(mActivity, null);
		// No value is set yet, so getShowValue is null.
		assertNull(after.getShowValue());
		ValuePreference plain = new ValuePreference(mActivity);
		plain.setShowValue("on");
		ListView list = host(title, before, after, plain);
		assertEquals("on", ((TextView) row(list, 3).findViewById(android.R.id.text1)).getText().toString());

		assertEquals("Network", ((TextView) row(list, 0).findViewById(android.R.id.title)).getText().toString());
		assertEquals("up", ((TextView) row(list, 1).findViewById(android.R.id.text1)).getText().toString());
		View afterRow = row(list, 2);
		// Set after the row was built, the value still reaches that row's text1.
		after.setShowValue("down");
		assertEquals("down", ((TextView) afterRow.findViewById(android.R.id.text1)).getText().toString());
		assertEquals("down", after.getShowValue());
	}
}
