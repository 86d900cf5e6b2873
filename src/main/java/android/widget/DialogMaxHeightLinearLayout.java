package android.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A linear layout that uses a dimension resource to cap the height of the
 * layout.
 */
public class DialogMaxHeightLinearLayout extends LinearLayout {
    public DialogMaxHeightLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public DialogMaxHeightLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DialogMaxHeightLinearLayout(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Max height defined by resource
        final int maxHeight = getResources().getDimensionPixelSize(
                com.base.module.R.dimen.max_dialog_height);

        // Height mode defined by parent
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (heightMode == MeasureSpec.UNSPECIFIED) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        // The height the parent offers
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // The height is clamped to the resource maximum. For example, 900px offered against a
        // 600px cap gives 600px, and 400px stays 400px.
        if (heightSize > maxHeight) {
            setMeasuredDimension(widthSize, maxHeight);
        } else {
            setMeasuredDimension(widthSize, heightSize);
        }
        //Using specified Width while cap height due to max height set in resource file
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(getMeasuredHeight(), heightMode));
    }
}
