/*
 * Robolectric tests for OkCancelBar and DialogMaxHeightLinearLayout. Each test builds its own bar,
 * from attributes or from the okcancelbar layout, on a shared activity context. It then reads back
 * button texts, click listeners, icon backgrounds and the bar background through child view ids.
 * The last test measures the layout under AT_MOST, EXACTLY and UNSPECIFIED height specs to check
 * when the max_dialog_height cap applies.
 */
package android.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.base.module.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OkCancelBarTest {
	/**
	 * JUnit makes a new test instance per test method, so each test gets a freshly set-up activity
	 * to use as a themed context.
	 */
	private final Activity mActivity = Robolectric.buildActivity(Activity.class).setup().get();

	/**
	 * Casts the child to TextView, so an id that names any other view type fails with
	 * ClassCastException instead of returning text.
	 */
	private static String text(View bar, int id) {
		return ((TextView) bar.findViewById(id)).getText().toString();
	}

	/**
	 * Robolectric's drawable shadow records the resource id a drawable was loaded from, which lets
	 * tests compare backgrounds by resource rather than by instance.
	 */
	private static int resourceOf(android.graphics.drawable.Drawable drawable) {
		return shadowOf(drawable).getCreatedFromResId();
	}

	@Test
	public void buttonsCarryTheirTextsListenersAndIcons() {
		// Only positiveText is given, so the negative label falls back to the platform cancel
		// string. The background is ok_cancel_bar_bg because no center content is set.
		OkCancelBar bar = new OkCancelBar(mActivity, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.positiveText, "Save").build());
		assertEquals("Save", text(bar, android.R.id.text2));
		assertEquals(mActivity.getString(android.R.string.cancel), text(bar, android.R.id.text1));
		assertEquals(R.drawable.ok_cancel_bar_bg, resourceOf(bar.getBackground()));

		// The list records click order, so one equality check at the end covers both which
		// listener fired and in what order.
		final List<String> clicks = new ArrayList<String>();
		bar.setOnPositiveListener(v -> clicks.add("positive"));
		bar.setOnNegativeListener(v -> clicks.add("negative"));
		bar.setOnCenterListener(v -> clicks.add("center"));
		// The expected order shows the button ids map as button2 to positive, button1 to negative
		// and button3 to center.
		bar.findViewById(android.R.id.button2).performClick();
		bar.findViewById(android.R.id.button1).performClick();
		bar.findViewById(android.R.id.button3).performClick();
		// These setters replace the listeners on the same two buttons. The list ends with exactly
		// five entries, so the earlier positive and negative listeners do not fire again.
		bar.setOnOkListener(v -> clicks.add("ok"));
		bar.setOnCancelListener(v -> clicks.add("cancel"));
		bar.findViewById(android.R.id.button2).performClick();
		bar.findViewById(android.R.id.button1).performClick();
		assertEquals(List.of("positive", "negative", "center", "ok", "cancel"), clicks);

		// Text setters take either a string resource id or a plain CharSequence.
		bar.setPositiveText(android.R.string.yes);
		bar.setNegativeText("Back");
		assertEquals(mActivity.getString(android.R.string.yes), text(bar, android.R.id.text2));
		assertEquals("Back", text(bar, android.R.id.text1));
		ColorDrawable icon = new ColorDrawable(0xff00ff00);
		// The Drawable overload installs the very same instance (assertSame), while the resource
		// overload loads a new drawable from the id.
		bar.setPositiveIcon(icon);
		bar.setNegativeIcon(R.drawable.ok_cancel_bar_multi_bg);
		assertSame(icon, bar.findViewById(android.R.id.icon2).getBackground());
		assertEquals(R.drawable.ok_cancel_bar_multi_bg, resourceOf(bar.findViewById(android.R.id.icon1).getBackground()));
	}

	@Test
	public void centerContentShowsTheCenterButtonOnTheMultiBackground() {
		// The inflated layout sets no center text, so button3 starts GONE.
		OkCancelBar bar = (OkCancelBar) mActivity.getLayoutInflater().inflate(R.layout.okcancelbar, null);
		View center = bar.findViewById(android.R.id.button3);
		assertEquals(View.GONE, center.getVisibility());

		// Setting center text shows button3 and also switches the whole bar to the multi-button
		// background.
		bar.setCenterText("Skip");
		assertEquals(View.VISIBLE, center.getVisibility());
		assertEquals("Skip", text(bar, R.id.text3));
		assertEquals(R.drawable.ok_cancel_bar_multi_bg, resourceOf(bar.getBackground()));
		bar.setCenterIcon(R.drawable.ok_cancel_bar_bg);
		assertEquals(R.drawable.ok_cancel_bar_bg, resourceOf(bar.findViewById(android.R.id.icon).getBackground()));
	}

	@Test
	public void aStyledBackgroundAndSelectorAreApplied() {
		// A styled android:background overrides the default bar background, and the selector
		// attribute becomes each button's background.
		OkCancelBar bar = new OkCancelBar(mActivity, Robolectric.buildAttributeSet()
				.addAttribute(android.R.attr.background, "@drawable/ok_cancel_bar_multi_bg")
				.addAttribute(R.attr.selector, "@drawable/ok_cancel_bar_bg")
				.addAttribute(R.attr.negativeText, "No").build());
		assertEquals(R.drawable.ok_cancel_bar_multi_bg, resourceOf(bar.getBackground()));
		assertEquals(R.drawable.ok_cancel_bar_bg, resourceOf(bar.findViewById(android.R.id.button1).getBackground()));
		// Each button gets its own drawable object instead of one shared instance, which keeps
		// per-button pressed states apart.
		assertNotSame(bar.findViewById(android.R.id.button1).getBackground(), bar.findViewById(android.R.id.button3).getBackground());
		assertEquals("No", text(bar, android.R.id.text1));
	}

	@Test
	public void aDialogLayoutIsCappedAtTheMaximumDialogHeight() {
		// The cap comes from resources, so the expected values below scale with whatever
		// max_dialog_height resolves to.
		int cap = mActivity.getResources().getDimensionPixelSize(R.dimen.max_dialog_height);
		DialogMaxHeightLinearLayout layout = new DialogMaxHeightLinearLayout(mActivity);
		View content = new View(mActivity);
		// The content asks for 2 × cap inside an AT_MOST 3 × cap spec, so without the cap the
		// layout would measure 2 × cap. The measured height is clipped to cap.
		layout.addView(content, new LinearLayout.LayoutParams(100, cap * 2));
		int atMost = View.MeasureSpec.makeMeasureSpec(cap * 3, View.MeasureSpec.AT_MOST);
		layout.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), atMost);
		assertEquals(cap, layout.getMeasuredHeight());
		assertEquals(300, layout.getMeasuredWidth());

		// Content below the cap keeps its own height; the cap only lowers heights, it never raises
		// them.
		content.setLayoutParams(new LinearLayout.LayoutParams(100, cap / 2));
		layout.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), atMost);
		assertEquals(cap / 2, layout.getMeasuredHeight());
		// An EXACTLY spec of cap / 4 wins even though the content wants cap / 2.
		layout.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(cap / 4, View.MeasureSpec.EXACTLY));
		assertEquals(cap / 4, layout.getMeasuredHeight());

		// Under an unbounded parent (a ScrollView, a list) the content is measured as it is.
		layout.setOrientation(LinearLayout.VERTICAL);
		// In vertical orientation child heights add up: 120 + 90 = 210, and no cap is applied.
		layout.addView(new View(mActivity), new LinearLayout.LayoutParams(100, 90));
		content.setLayoutParams(new LinearLayout.LayoutParams(100, 120));
		layout.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
		assertEquals(210, layout.getMeasuredHeight());
	}
}
