package com.base.module.contactinterface;

import android.text.TextUtils;

import java.util.Collection;

public class ContactsUtils {
    /**
     * The items' strings with the separator between them: {3, 7} and "," give "3,7".
     */
    public static String join(Collection<?> items, String separator) {
        return TextUtils.join(separator, items);
    }
}
