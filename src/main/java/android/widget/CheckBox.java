package android.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

/**
 * <p>This class presents the checkbox for on-off selection.</p>
 */
public class CheckBox extends CompoundButton {
    /**
     * Passes a null AttributeSet, so only the default style attribute applies.
     */
    public CheckBox(Context context) {
        this(context, null);
    }
    
    public CheckBox(Context context, AttributeSet attrs) {
        // Styling comes from the theme's checkboxStyle attribute unless a caller passes another
        // one.
        this(context, attrs, com.android.internal.R.attr.checkboxStyle);
    }

    public CheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    /** set default size for CheckBox button
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        //Gets the button drawable
        Drawable dr = getButtonDrawable();

        //Measure first so the current measured size is available below
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        
        //Check drawable for Null
        if (dr == null) {
            // With no button drawable, the size from the text measurement is kept.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
	
        //Get Drawable intrinsic Height and Width
        final int bmHeight = dr.getIntrinsicHeight();
        // Drawables without an intrinsic size report -1, which never exceeds the measured size, so
        // such an axis keeps its text-based value.
        final int bmWidth = dr.getIntrinsicWidth();
        
        //Get height mode
        final int heightSize = MeasureSpec.getMode(heightMeasureSpec);
        
        //Get width mode
        final int widthSize = MeasureSpec.getMode(widthMeasureSpec);
        
        //CHECK height and Width mode
        if(heightSize != MeasureSpec.AT_MOST && widthSize != MeasureSpec.AT_MOST ){

            // These come from the measurement just above, because this method has not yet set a
            // size of its own.
            final int curHeight = getMeasuredHeight();
            final int curWidth = getMeasuredWidth();
            // This branch runs only when neither axis is AT_MOST, i.e. both are EXACTLY or
            // UNSPECIFIED. Each axis takes the larger of drawable and measured size. For example,
            // a 32x32 drawable beside text measured 80 wide and 20 tall gives 80x32.
            if (bmHeight > curHeight) {
                if (bmWidth > curWidth) {
                    // CheckBox drawable is larger than text in both axes, take
                    // its size
                    setMeasuredDimension(bmWidth, bmHeight);
                    // Measures again with specs built from the chosen size and the parent's
                    // original mode.
                    super.onMeasure(MeasureSpec.makeMeasureSpec(bmWidth,
                            widthSize), MeasureSpec.makeMeasureSpec(bmHeight,
                            heightSize));
                } else {
                    // Drawable height larger than text height but not width
                    setMeasuredDimension(curWidth, bmHeight);
                    super.onMeasure(MeasureSpec.makeMeasureSpec(curWidth,
                            widthSize), MeasureSpec.makeMeasureSpec(bmHeight,
                            heightSize));
                }
            } else {
                if (bmWidth > curWidth) {
                    // Drawable width larger than text width but not height
                    setMeasuredDimension(bmWidth, curHeight);
                    super.onMeasure(MeasureSpec.makeMeasureSpec(bmWidth,
                            widthSize), MeasureSpec.makeMeasureSpec(curHeight,
                            heightSize));
                } else {
                    // Neither drawable width nor height are larger than text
                    setMeasuredDimension(curWidth, curHeight);
                    super.onMeasure(MeasureSpec.makeMeasureSpec(curWidth,	widthSize), MeasureSpec.makeMeasureSpec(curHeight, heightSize));
                }
            }

        }else{
        
			// If either axis is AT_MOST, the parent's specs are used unchanged.
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
      
    }


    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        // Reports this view as a CheckBox to accessibility services rather than under the
        // superclass name.
        event.setClassName(CheckBox.class.getName());
    }


    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(CheckBox.class.getName());
    }
}
