/*
 * A preference that shows a read-only text value in a widget area supplied by a module layout. The
 * value passed to setShowValue is kept in mShowValue and written into the TextView on every
 * onBindView. getShowValue reads the bound TextView and returns null before the first bind.
 */
package android.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ValuePreference extends Preference{
    private TextView mTextView;
    private String    mShowValue;
    private View      v;
    public ValuePreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWidgetLayoutResource(
                com.base.module.R.layout.valuepreference);
    }
    public ValuePreference(Context context, AttributeSet attrs) {
        this(context, attrs, com.android.internal.R.attr.preferenceStyle);
    }
    public ValuePreference(Context context) {
        super(context);
        setWidgetLayoutResource(
                com.base.module.R.layout.valuepreference);
    }
    public String getShowValue()
    {
        if(mTextView != null)
            return mTextView.getText().toString();
        else
            return null;
    }
    public void setShowValue(String value)
    {
        // The value is stored even when no view is bound, so the next onBindView can show it.
        mShowValue=value;
        if(mTextView != null)
        {
            mTextView.setText(value);
            mTextView.invalidate();
        }
    }
    @Override
    protected View onCreateView(ViewGroup parent) {
        return super.onCreateView(parent);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        // This keeps the TextView of the most recently bound row, so setShowValue writes to that
        // row.
        mTextView=(TextView)view.findViewById(com.android.internal.R.id.text1);
        // A null value leaves whatever text the layout already holds.
        if(mShowValue !=null){
            mTextView.setText(mShowValue);
            mTextView.invalidate();
        }
       
       
    }

}
