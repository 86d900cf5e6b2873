/*
 * Parcelable bag of string-keyed values passed across binder, with shared constants for its keys.
 * The whole map is written with Parcel.writeMap and read back with readHashMap, so every value
 * must be a type Parcel can write.
 */
package com.base.module.phone.service;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class KeyValue implements Parcelable {

    public final static String KEY_ACCOUNT_ID = "accountId";
    public final static String KEY_CURRENT_LINE = "currentLine";
    public final static String KEY_SWITCH_LINE = "switchLine";
	public final static String KEY_CALL_MODE = "mode";
	public final static String KEY_NEW_CALL = "newCall";
	
	private HashMap<String, Object> mMap = new HashMap<String, Object>();

    public final static String KEY_LINE = "line";

    /**
     * Keeps the caller's map itself rather than a copy, so later changes through either reference
     * are shared; the map constructor does the same.
     */
    public void setMap(HashMap<String, Object> mMap) {
        this.mMap = mMap;
    }

    public HashMap<String, Object> getMap() {
        return mMap;
    }

    public Object get(String key) {
        return mMap.get(key);
    }

    /**
     * The default is returned both for a missing key and for a key mapped to null.
     */
    public Object get(String key, Object value) {
        if (mMap.get(key) == null) {
            return value;
        } else {
            return mMap.get(key);
        }
    }

    public void put(String key, Object value) {
        mMap.put(key, value);
    }
    
    public KeyValue() {

    }

    public KeyValue(HashMap<String, Object> map) {
        this();
        this.mMap = map;
    }
    
    public KeyValue(String key, Object obj){
        this();
        mMap.put(key, obj);
    }

    private KeyValue(Parcel in) {
        // Reads the single map that writeToParcel wrote.
        this.mMap = in.readHashMap(HashMap.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeMap(mMap);
    }

    public static final Parcelable.Creator<KeyValue> CREATOR = new Creator<KeyValue>() {
        public KeyValue createFromParcel(Parcel source) {
            return new KeyValue(source);
        }

        @Override
        public KeyValue[] newArray(int size) {
            return new KeyValue[size];
        }
    };
    
    
}
