package com.base.module.contactinterface;

import android.content.Context;
import android.content.CursorLoader;
import android.provider.ContactsContract.Groups;

/**
 * Loads the contact groups. The group picker reads the columns by position: the group id at 3,
 * the title at 4 and the group's photo blob at 6.
 */
public class GroupListLoader extends CursorLoader {
    /** The phone's groups carry a photo in this column. */
    public static final String GROUP_PHOTO = "photo";

    private static final String[] COLUMNS = new String[] {
            Groups.ACCOUNT_NAME, Groups.ACCOUNT_TYPE, Groups.DATA_SET, Groups._ID, Groups.TITLE,
            Groups.SUMMARY_COUNT, GROUP_PHOTO };

    public GroupListLoader(Context context) {
        super(context, Groups.CONTENT_URI, COLUMNS, Groups.DELETED + "=0", null, Groups.TITLE);
    }
}
