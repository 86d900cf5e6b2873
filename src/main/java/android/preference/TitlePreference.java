/*
 * A preference whose whole row is a fixed module layout, with no value, widget or persistence. It
 * only provides constructors that match Preference's and replaces the row view.
 */
package android.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A preference that shows a fixed title layout.
 */
public class TitlePreference extends Preference {

	public TitlePreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	public TitlePreference(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public TitlePreference(Context context) {
		super(context);

	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		// A new view is inflated with no parent on each call, so the root's XML layout params are
		// not resolved against the list.
		return LayoutInflater.from(getContext()).inflate(
				com.base.module.R.layout.titlepreference, null);
	}
}
