/*
 * A preference row with a drop-down spinner whose chosen position is persisted as an int. The
 * adapter, selection and enabled state can be set before the view exists. They are held in fields
 * and applied when onCreateView first inflates the layout, and after that the setters pass them
 * straight to the spinner. Selecting an item stores the position, persists it and then calls the
 * optional OnSpinnerListener. pc opens the drop-down at once, or sets a flag so onCreateView opens
 * it once the view is built.
 */
package android.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;

public class SpinnerPreference extends Preference {

	/**
	 * Callback with no arguments, called after each item selection has been saved.
	 */
	public interface OnSpinnerListener {
		public void listener();
	}

	/**
	 * If the spinner exists the flag is cleared and the drop-down opens now; otherwise bclick
	 * stays true for onCreateView.
	 */
	public void pc() {
		bclick = true;
		if (mSpinner != null) {
			bclick = false;
			mSpinner.performClick();

		}

	}

	private Spinner mSpinner;
	private int arrayRes;
	/**
	 * -1 means no position is known yet.
	 */
	private int mSelection = -1;
	/**
	 * Enabled state kept for a spinner that is not built yet.
	 */
	private boolean enablecache = true;
	private AdapterView.OnItemSelectedListener mOnItemSelectedListener = new AdapterView.OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> adapterView, View view,
				int position, long id) {
			mSelection = position;
			persistInt(position);
			if (mOnSpinnerListener != null)
				mOnSpinnerListener.listener();

		}

		public void onNothingSelected(AdapterView<?> parent) {
			// nothing to do
		}
	};

	private ArrayAdapter<CharSequence> mArrayAdapter;
	private OnSpinnerListener mOnSpinnerListener;
	private View v;
	private boolean bclick = false;

	public SpinnerPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// The two- and three-argument constructors load the stored position here, but the
		// context-only one does not, so onCreateView reads it again when it is still -1.
		if (mSelection == -1) {
			mSelection = getPersistedInt(-1);
		}

	}

	public SpinnerPreference(Context context, AttributeSet attrs) {
		this(context, attrs, com.android.internal.R.attr.preferenceStyle);

	}

	public SpinnerPreference(Context context) {
		super(context);
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		if (v == null) {
			LayoutInflater layoutInflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = layoutInflater.inflate(com.base.module.R.layout.spinnerpreference,
                    parent, false);

			mSpinner = (Spinner) v.findViewById(com.base.module.R.id.spinner);

			mSpinner.setOnItemSelectedListener(mOnItemSelectedListener);
			if (mArrayAdapter != null)
				mSpinner.setAdapter(mArrayAdapter);
			mSpinner.setPrompt(this.getTitle());
			if (mSelection == -1) {
				mSelection = getPersistedInt(-1);
			}
			mSpinner.setSelection(mSelection);
			mSpinner.setEnabled(enablecache);
		}
		// a click requested before the view existed is performed now
		if (bclick) {
			bclick = false;
			mSpinner.performClick();

		}

		return v;
	}

	public ArrayAdapter<CharSequence> getAdapter() {

		return mArrayAdapter;

	}

	public void setAdapter(ArrayAdapter<CharSequence> adapter) {

		mArrayAdapter = adapter;

		if (mSpinner != null) {
			mSpinner.setAdapter(adapter);
			// The stored position is applied again on the new adapter.
			mSpinner.setSelection(mSelection);
		}

	}

	public void setArrayRes(int arrayRes) {
		this.arrayRes = arrayRes;

		// Builds the adapter with the platform's simple item layout and the module's drop-down row
		// layout. Unlike setAdapter, the selection is not applied again.
		mArrayAdapter = ArrayAdapter.createFromResource(getContext(), arrayRes,
				com.android.internal.R.layout.simple_spinner_item);
		mArrayAdapter.setDropDownViewResource(com.base.module.R.layout.spinneritem);
		if (mSpinner != null)
			mSpinner.setAdapter(mArrayAdapter);

	}

	public void setArrayRes(String[] items) {
		mArrayAdapter = new ArrayAdapter<CharSequence>(getContext(),
				com.android.internal.R.layout.simple_spinner_item, items);
		mArrayAdapter.setDropDownViewResource(com.base.module.R.layout.spinneritem);
		if (mSpinner != null)
			mSpinner.setAdapter(mArrayAdapter);

	}

	public void setArrayRes(ArrayList<String> array) {

		// A null list throws here before any adapter is built.
		String[] items = array.toArray(new String[0]);
		setArrayRes(items);

	}

	public int getSelection() {

		if (mSpinner != null) {

			// The spinner's current position replaces the cached one, so later reads work even if
			// the spinner goes away.
			mSelection = mSpinner.getSelectedItemPosition();
			return mSelection;

		}

		else
			return mSelection;

	}

	public void setSelection(int selection) {
		try {
			// Only positions from 0 to count-1 are taken. With 3 items, 2 is set and 3 or -1 are
			// ignored. With no adapter, getCount throws and the catch leaves everything unchanged.
			if (mArrayAdapter.getCount() > selection && selection >= 0) {
				mSelection = selection;
				if (mSpinner != null)
					mSpinner.setSelection(selection);

			}
		} catch (NullPointerException ne) {

		}
	}

	public OnSpinnerListener getSpinnerListener() {
		return mOnSpinnerListener;
	}

	public void setSpinnerListener(OnSpinnerListener listener) {
		mOnSpinnerListener = listener;
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);

		// The cache is updated only when there is no spinner, and onCreateView applies it when it
		// builds the view.
		if (mSpinner != null)
			mSpinner.setEnabled(enabled);

		else
			enablecache = enabled;

	}
}
