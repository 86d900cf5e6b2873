package android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.base.module.R;

/**
 *
 * <p>This class is the layout for the bottom of a dialog, holding a positive,
 * a negative and an optional center button.</p>
 *
 * @hide
 */
public class OkCancelBar extends LinearLayout {
    private LinearLayout mOkLayout;
    private LinearLayout mCancelLayout;
    private LinearLayout mCenterLayout;
    private TextView mOkTextView;
    private TextView mCancelTextView;
    private TextView mCenterTextView;
    private ImageView mCenterIcon;
    private ImageView mOkIcon;
    private ImageView mCancelIcon;
    private Drawable background;
    private Drawable selector;

    public OkCancelBar(Context context) {
        this(context, null);
    }

    public OkCancelBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OkCancelBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.OkCancelBar, defStyle, 0);
        int layout = a.getResourceId(R.styleable.OkCancelBar_android_layout, R.layout.ok_cancel_layout);

        background = a.getDrawable(R.styleable.OkCancelBar_android_background);
        selector = a.getDrawable(R.styleable.OkCancelBar_selector);

        // inflate views
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is attached to this bar, so the findViewById calls below find its children.
        inflater.inflate(layout,this,true);

        // Positive maps to the button2/text2/icon2 ids and negative to button1/text1/icon1. The
        // center button uses button3/text3 and the plain icon id.
        mOkLayout = (LinearLayout)findViewById(com.android.internal.R.id.button2);
        mCancelLayout = (LinearLayout)findViewById(com.android.internal.R.id.button1);
        mCenterLayout = (LinearLayout)findViewById(com.android.internal.R.id.button3);

        mOkTextView = (TextView)findViewById(com.android.internal.R.id.text2);
        mCancelTextView = (TextView)findViewById(com.android.internal.R.id.text1);
        mCenterTextView = (TextView)findViewById(R.id.text3);

        mCenterIcon = (ImageView)findViewById(com.android.internal.R.id.icon);
        mOkIcon = (ImageView)findViewById(com.android.internal.R.id.icon2);
        mCancelIcon= (ImageView)findViewById(com.android.internal.R.id.icon1);

        CharSequence ok = a.getText(R.styleable.OkCancelBar_positiveText);
        CharSequence cancel = a.getText(R.styleable.OkCancelBar_negativeText);

        // A null or missing text attribute keeps whatever text the inflated layout already holds.
        if(ok != null) {
            mOkTextView.setText(ok);
        }
        if(cancel != null) {
            mCancelTextView.setText(cancel);
        }

        // The array must not be read after recycling, so every attribute is fetched before this
        // line.
        a.recycle();

        if (background != null) {
            setBackground(background);
        } else {
            // Without a styled background, the two-button bar background is applied.
            setBackgroundResource(R.drawable.ok_cancel_bar_bg);
        }

        // Each button layout gets its own copy of the selector, so each shows its own state.
        if (selector != null) {
            mOkLayout.setBackground(selector.getConstantState().newDrawable());
            mCancelLayout.setBackground(selector);
            mCenterLayout.setBackground(selector.getConstantState().newDrawable());
        }
    }

    @Deprecated
    public void setOnOkListener(View.OnClickListener listener) {
        // This does the same as setOnPositiveListener.
        mOkLayout.setOnClickListener(listener);
    }

    /**
     * Sets the positive button's listener
     *
     * @param listener View.OnClickListener to be associated with button
     */
    public void setOnPositiveListener(View.OnClickListener listener) {
        mOkLayout.setOnClickListener(listener);
    }

    /**
     * Sets the negative button's listener
     *
     * @param listener View.OnClickListener to be associated with button
     */
    @Deprecated
    public void setOnCancelListener(View.OnClickListener listener) {
        mCancelLayout.setOnClickListener(listener);
    }


    /**
     * Sets the negative buttons listener
     *
     *
     * @param listener View.OnClickListener to be associated with button
     */
    public void setOnNegativeListener(View.OnClickListener listener) {
        mCancelLayout.setOnClickListener(listener);
    }

    /**
     * Sets the center button's listener
     *
     * @param listener View.OnClickListener to be associated with button
     */
    public void setOnCenterListener(View.OnClickListener listener) {
        mCenterLayout.setOnClickListener(listener);
    }

    /**
     * Sets the positive text.
     *
     * @param value The string to set, or null to clear the button text.
     */
    public void setPositiveText(CharSequence value) {
        mOkTextView.setText(value);
    }

    /**
     * Sets the positive text.
     *
     * @param value The string resource id to set.
     */
    public void setPositiveText(int value) {
        mOkTextView.setText(value);
    }

    /**
     * Sets the positive icon.
     *
     * @param value The drawable to set.
     */
    public void setPositiveIcon(Drawable value) {
        // Icons are set as the ImageView background, not its image content.
        mOkIcon.setBackground(value);
    }


    /**
     * Sets the positive icon.
     *
     * @param value The drawable resource id to set.
     */
    public void setPositiveIcon(int value) {
        mOkIcon.setBackgroundResource(value);
    }


    /**
     * Sets the negative text.
     *
     * @param value The string to set, or null to clear the button text.
     */
    public void setNegativeText(CharSequence value) {
        mCancelTextView.setText(value);
    }

    /**
     * Sets the negtive text.
     *
     * @param value The string resource id to set.
     */
    public void setNegativeText(int value) {
        mCancelTextView.setText(value);
    }

    /**
     * Sets the negative icon.
     *
     * @param value The drawable to set.
     */
    public void setNegativeIcon(Drawable value) {
        mCancelIcon.setBackground(value);
    }


    /**
     * Sets the negative icon.
     *
     * @param value The drawable resource id to set.
     */
    public void setNegativeIcon(int value) {
        mCancelIcon.setBackgroundResource(value);
    }


    /**
     * Setting any center content shows the center button and switches the bar to the multi-button
     * background. Nothing in this class hides it again.
     */
    public void setCenterText(CharSequence value) {
        mCenterTextView.setText(value);
        mCenterLayout.setVisibility(View.VISIBLE);
        setBackgroundResource(R.drawable.ok_cancel_bar_multi_bg);
    }

    public void setCenterText(int value)
    {
        mCenterTextView.setText(value);
        mCenterLayout.setVisibility(View.VISIBLE);
        setBackgroundResource(R.drawable.ok_cancel_bar_multi_bg);
    }

    public void setCenterIcon(Drawable value) {
        mCenterIcon.setBackground(value);
        mCenterLayout.setVisibility(View.VISIBLE);
        setBackgroundResource(R.drawable.ok_cancel_bar_multi_bg);
    }

    public void setCenterIcon(int value) {
        mCenterIcon.setBackgroundResource(value);
        mCenterLayout.setVisibility(View.VISIBLE);
        setBackgroundResource(R.drawable.ok_cancel_bar_multi_bg);
    }
}
