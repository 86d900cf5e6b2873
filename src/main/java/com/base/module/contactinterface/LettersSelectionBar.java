/*
 * Draws a vertical index strip and reports which entry a finger is on, so a list can jump to a
 * section. The entries live in the static array b, chosen once at class load from getHWVersion:
 * the full "#" to "Z" alphabet on HW_GXV3275, otherwise a compact strip where each bullet slot
 * stands for the letters it skips. getLetterBychoose and getChooseByletter convert between strip
 * indexes and letters. dispatchTouchEvent maps the touch y to an index and calls the listener, and
 * onDraw highlights both the touched index (choose) and the section index set through
 * setCurrentSectionHeader (mCurrentIndex).
 */
package com.base.module.contactinterface;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.base.module.hwversion.HWVersion;

public class LettersSelectionBar extends View {
    OnTouchingLetterChangedListener onTouchingLetterChangedListener;
    public static String[] b;

    static {
        Log.i("LettersSelectionBar", "HWVersion:" + HWVersion.getHWVersion());
        if (HWVersion.HW_GXV3275.equals(HWVersion.getHWVersion())) {
            b = new String[]{"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R",
                    "S", "T", "U", "V", "W", "X", "Y", "Z"};
        } else {
            b = new String[]{"#", "A", "\u2022", "D", "\u2022", "G", "\u2022", "I", "\u2022", "L", "\u2022", "O",
                    "\u2022", "R", "\u2022", "T", "\u2022", "W", "\u2022", "Z"};
        }
    }

    /**
     * Returns the letters an index covers. On the compact strip a bullet index maps to the letters
     * it skips, e.g. 2 gives "BC" (between A at 1 and D at 3), while a letter index such as 3
     * returns b[3], "D". There is no range check, so an index outside b throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String getLetterBychoose(int choose) {
        if (HWVersion.HW_GXV3275.equals(HWVersion.getHWVersion())) {
            return b[choose];
        }

        switch (choose) {
            case 2:
                return "BC";
            case 4:
                return "EF";
            case 6:
                return "H";
            case 8:
                return "JK";
            case 10:
                return "MN";
            case 12:
                return "PQ";
            case 14:
                return "S";
            case 16:
                return "UV";
            case 18:
                return "XY";
            default:
                return b[choose];
        }
    }

    /**
     * Inverse of getLetterBychoose, returning -1 when nothing matches. A visible entry is found by
     * exact match first. On the compact strip a skipped letter then falls to its bullet: "K" is
     * not in b, but "JK" contains it, so the result is 8.
     */
    public static int getChooseByletter(String letter) {
        if (HWVersion.HW_GXV3275.equals(HWVersion.getHWVersion())) {
            for (int i = 0; i < b.length; i++) {
                if (b[i].equals(letter)) {
                    return i;
                }
            }
            return -1;
        }

        for (int i = 0; i < b.length; i++) {
            if (b[i].equals(letter)) {
                return i;
            }
        }

        if ("BC".indexOf(letter) != -1) {
            return 2;
        } else if ("EF".indexOf(letter) != -1) {
            return 4;
        } else if ("H".indexOf(letter) != -1) {
            return 6;
        } else if ("JK".indexOf(letter) != -1) {
            return 8;
        } else if ("MN".indexOf(letter) != -1) {
            return 10;
        } else if ("PQ".indexOf(letter) != -1) {
            return 12;
        } else if ("S".indexOf(letter) != -1) {
            return 14;
        } else if ("UV".indexOf(letter) != -1) {
            return 16;
        } else if ("XY".indexOf(letter) != -1) {
            return 18;
        } else {
            return -1;
        }
    }

    /**
     * Index under the finger during a gesture, -1 when there is none; UP and CANCEL reset it.
     */
    int choose = -1;//已选中的字符
    Paint paint = new Paint();
    /**
     * Set while a gesture is in progress so onDraw fills a background behind the strip.
     */
    boolean showBkg = false;
    /**
     * Section index highlighted from outside; it starts at 0, so "#" is highlighted until a
     * section is set.
     */
    int mCurrentIndex;
    /**
     * Pixel size passed to Paint.setTextSize, shared by all instances.
     */
    static float TEXTSIZE = 14;

    public LettersSelectionBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public LettersSelectionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LettersSelectionBar(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showBkg) {
            canvas.drawColor(Color.parseColor("#40000000"));
        }

        int height = getHeight();
        int width = getWidth();
        // Integer division: with a height of 410 and 20 entries, each row is 20 px and the last 10
        // px stay unused.
        int singleHeight = height / b.length;//字符间隔

        for (int i = 0; i < b.length; i++) {
            // The paint is reset at the end of each pass, so every setting is reapplied here
            // before the highlight overrides the color.
            paint.setColor(Color.BLACK);
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setTextSize(TEXTSIZE);
            paint.setAntiAlias(true);

            if (i == choose) {
                paint.setColor(Color.parseColor("#f4a212"));
                paint.setFakeBoldText(true);
            }
            if (i == mCurrentIndex) {
                paint.setColor(Color.parseColor("#f4a212"));
                paint.setFakeBoldText(true);
            }

            // Centers the text horizontally. y is the baseline at the bottom of row i, e.g. 20 for
            // row 0 when rows are 20 px.
            float xPos = width / 2 - paint.measureText(b[i]) / 2;
            float yPos = singleHeight * i + singleHeight;

            // On HW_GXV3240, any entry equal to b[1] ("A" in both arrays) is drawn 3 px lower.
            if (HWVersion.HW_GXV3240.equals(HWVersion.getHWVersion())) {
                if (b[1].equals(b[i])) {
                    yPos = yPos + 3;
                }
            }

            canvas.drawText(b[i], xPos, yPos, paint);
            paint.reset();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final float y = event.getY();
        final float x = event.getX();
        final int oldChoose = choose;
        final OnTouchingLetterChangedListener listener = onTouchingLetterChangedListener;
        // Row under the finger, computed in float and then truncated: y = 130 on a 400 px view
        // with 20 entries gives 6.5, so 6. A y of -10 gives -0.5, which truncates to 0. A y at or
        // below the bottom gives b.length or more, which the range checks reject.
        final int c = (int) (y / getHeight() * b.length);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                showBkg = true;
                // The listener hears only about a new row, and choose changes only when a listener
                // is set, so without one no touch highlight appears. After an UP or CANCEL, choose
                // is -1, so the first in-range row of the next gesture always notifies.
                if (oldChoose != c && listener != null) {
                    if (c >= 0 && c < b.length) {
                        listener.onTouchingLetterChanged(c, y, x);
                        choose = c;
                        invalidate();
                    }
                }

                break;
            case MotionEvent.ACTION_MOVE:
                if (oldChoose != c && listener != null) {
                    if (c >= 0 && c < b.length) {
                        listener.onTouchingLetterChanged(c, y, x);
                        choose = c;
                        invalidate();
                    }
                }

                break;
            // UP and CANCEL end the gesture the same way: the background and touch highlight
            // clear, and onTouchingLetterEnd runs even if no row was ever reported.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                showBkg = false;
                choose = -1;
                if (listener != null) {
                    listener.onTouchingLetterEnd();
                }
                invalidate();
                break;
        }
        // Returning true claims the whole gesture, so the later MOVE and UP events reach this
        // view.
        return true;
    }

    /**
     * Unknown letters (-1) and the index already shown are ignored, so no needless redraw happens.
     * On the compact strip, "K" highlights the bullet at 8.
     */
    public void setCurrentSectionHeader(String header) {
        if (header != null) {
            int c = LettersSelectionBar.getChooseByletter(header);

            if (c > -1 && c != mCurrentIndex) {
                mCurrentIndex = c;
                invalidate();
            }
        }
    }

    /**
     * An index past the end of b is stored but matches no drawn row, so nothing is highlighted.
     */
    public void setCurrentSectionHeader(int c) {
        if (c > -1 && c != mCurrentIndex) {
            mCurrentIndex = c;
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
        this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
    }

    /**
     * s is an index into b; pass it to getLetterBychoose to get the letters it covers. y and x are
     * the touch coordinates within the view.
     */
    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(int s, float y, float x);

        void onTouchingLetterEnd();
    }
}
