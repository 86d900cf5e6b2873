/*
 * Both public loaders pass their request to load as a Long photo id or a Uri, and load picks the
 * decoder by that runtime type. While paused, load only records the request in mPending; resume
 * clears the flag and sends each recorded request through load again. Decoding runs on the
 * caller's thread, and a photo that cannot be found or decoded shows the default drawable rather
 * than throwing.
 */
package com.base.module.contactinterface;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Data;
import android.util.Log;
import android.widget.ImageView;

import com.base.module.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Puts contact photos into image views: a thumbnail from the contacts provider by its photo id,
 * or a photo read from its URI; the default photo when there is none. While paused, requests are
 * kept, the newest per view, and loaded on resume.
 */
public class ContactPhotoManager {
    private static final String TAG = "ContactPhotoManager";
    private static ContactPhotoManager sInstance;

    private final Context mContext;
    /**
     * One entry per view: a second request for the same view replaces the value but keeps the
     * view's first place in the order, so resume replays views in the order they first asked.
     */
    private final Map<ImageView, Object> mPending = new LinkedHashMap<ImageView, Object>();
    private boolean mPaused;

    public static synchronized ContactPhotoManager getInstance(Context context) {
        if (sInstance == null) {
            // Holds the application context, so the shared instance does not keep the first
            // caller's activity alive.
            sInstance = new ContactPhotoManager(context.getApplicationContext());
        }
        return sInstance;
    }

    private ContactPhotoManager(Context context) {
        mContext = context;
    }

    public void loadThumbnail(ImageView view, long photoId, boolean darkTheme) {
        load(view, photoId);
    }

    public void loadDirectoryPhoto(ImageView view, Uri photoUri, boolean darkTheme) {
        load(view, photoUri);
    }

    public void pause() {
        mPaused = true;
    }

    public void resume() {
        mPaused = false;
        // Iterates a copy because load removes entries from mPending, and removing from the map
        // being iterated would throw ConcurrentModificationException.
        Map<ImageView, Object> pending = new LinkedHashMap<ImageView, Object>(mPending);
        mPending.clear();
        for (Map.Entry<ImageView, Object> request : pending.entrySet()) {
            load(request.getKey(), request.getValue());
        }
    }

    private void load(ImageView view, Object photo) {
        if (mPaused) {
            mPending.put(view, photo);
            return;
        }
        mPending.remove(view);
        // A null Uri is not a Long, so it takes the Uri branch, decodes to null and gets the
        // default photo.
        Bitmap bitmap = photo instanceof Long ? decode((Long) photo) : decode((Uri) photo);
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
        } else {
            view.setImageResource(R.drawable.default_contact_photo);
        }
    }

    private Bitmap decode(long photoId) {
        // Ids of zero or below mean no photo and skip the query.
        if (photoId <= 0) {
            return null;
        }
        Cursor c = mContext.getContentResolver().query(ContentUris.withAppendedId(Data.CONTENT_URI, photoId),
                new String[] { Photo.PHOTO }, null, null, null);
        if (c == null) {
            return null;
        }
        try {
            // An empty result or a null blob gives null, and so does a blob that BitmapFactory
            // cannot decode.
            byte[] blob = c.moveToFirst() ? c.getBlob(0) : null;
            return blob == null ? null : BitmapFactory.decodeByteArray(blob, 0, blob.length);
        } finally {
            c.close();
        }
    }

    private Bitmap decode(Uri photoUri) {
        if (photoUri == null) {
            return null;
        }
        try {
            InputStream in = mContext.getContentResolver().openInputStream(photoUri);
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            Log.w(TAG, "no photo at " + photoUri);
            return null;
        }
    }
}
