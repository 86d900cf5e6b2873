package com.base.module.contactinterface;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Adapter over a cursor whose rows are bound together with their list position, so that a
 * subclass can keep further per-position state beside the cursor.
 */
public abstract class CursorAdapter extends BaseAdapter {
    private final Context mContext;
    private Cursor mCursor;

    /**
     * autoRequery is accepted for the platform adapter's signature; new data comes through
     * changeCursor.
     */
    public CursorAdapter(Context context, Cursor c, boolean autoRequery) {
        mContext = context;
        mCursor = c;
    }

    public int getCount() {
        return mCursor == null ? 0 : mCursor.getCount();
    }

    public Object getItem(int position) {
        if (mCursor != null && mCursor.moveToPosition(position)) {
            return mCursor;
        }
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (!mCursor.moveToPosition(position)) {
            throw new IllegalStateException("couldn't move cursor to position " + position);
        }
        View v = convertView == null ? newView(mContext, mCursor, parent) : convertView;
        bindView(v, position, mContext, mCursor);
        return v;
    }

    /**
     * Replaces the cursor and closes the old one.
     */
    public void changeCursor(Cursor cursor) {
        if (cursor == mCursor) {
            return;
        }
        Cursor old = mCursor;
        mCursor = cursor;
        if (old != null) {
            old.close();
        }
        if (cursor != null) {
            notifyDataSetChanged();
        } else {
            notifyDataSetInvalidated();
        }
    }

    public abstract View newView(Context context, Cursor cursor, ViewGroup parent);

    public abstract void bindView(View view, int position, Context context, Cursor cursor);
}
