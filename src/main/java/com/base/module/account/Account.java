/*
 * Parcelable holder for one SIP account's connection settings, status flags, ringtone and group.
 * Apart from plain getters and setters, it builds a display label when no name is set and fills in
 * the system default ringtone the first time that field is read. toString returns the label. The
 * parcel constructor must read fields in exactly the order writeToParcel writes them. The
 * BsCallCenter reference lives only in memory.
 */
package com.base.module.account;

import android.os.Parcel;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.TextUtils;

import com.base.module.language.GuiDisplay;

public class Account implements Parcelable {
	private int mAccountID;
	private String mAccountName;
	private String mSipServer;
	private String mOutBoundProxy;
	private String mSipUserID;
	private String mSipAuthID;
	private String mSipAuthPassword;

	private String mVoiceMailUserID;
	private String mDisplayName;
	private boolean mActive;
	private boolean mRegistered;
	private boolean mScaEnable;
	private boolean mBargeInEnable;
	private String mRingtone;
	private boolean mCallForward;
	
	private int mGroupID;
	
	/**
	 * Key passed, with null, to GuiDisplay's getValue to get the text that getAccountName puts
	 * before the account number when neither a name nor a SIP user ID is set.
	 */
	public static final int ACCOUNT_INDEX = 301;
	
	private BsCallCenter mBsCallCenter;
	public Account(){
		
	}

	/**
	 * Reads each field in the same order writeToParcel writes it, so adding or reordering a field
	 * in only one of the two shifts every later read. Each boolean comes back true only for byte
	 * 1. mBsCallCenter is not read, so it is null after unparceling.
	 */
	public Account(Parcel source) {
		mAccountID = source.readInt();
		mAccountName = source.readString();
		mSipServer = source.readString();
		mOutBoundProxy = source.readString();
		mSipUserID = source.readString();
		mSipAuthID = source.readString();
		mSipAuthPassword = source.readString();
		mVoiceMailUserID = source.readString();
		mDisplayName = source.readString();
		mActive = source.readByte() == 1;
		mRegistered = source.readByte() == 1;
		mScaEnable = source.readByte() == 1;
		mBargeInEnable = source.readByte() == 1;
		mRingtone = source.readString();
		mCallForward = source.readByte() == 1;		
		mGroupID = source.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mAccountID);
		dest.writeString(mAccountName);
		dest.writeString(mSipServer);
		dest.writeString(mOutBoundProxy);
		dest.writeString(mSipUserID);
		dest.writeString(mSipAuthID);
		dest.writeString(mSipAuthPassword);
		dest.writeString(mVoiceMailUserID);
		dest.writeString(mDisplayName);
		dest.writeByte((byte) (mActive ? 1 : 0));
		dest.writeByte((byte) (mRegistered ? 1 : 0));
		dest.writeByte((byte) (mScaEnable ? 1 : 0));
		dest.writeByte((byte) (mBargeInEnable ? 1 : 0));
		dest.writeString(mRingtone);
		dest.writeByte((byte)(mCallForward?1:0));
		dest.writeInt(mGroupID);
	}

	/**
	 * Lets the Parcelable machinery rebuild single Accounts through the parcel constructor and
	 * allocate arrays of them.
	 */
	public final static Parcelable.Creator<Account> CREATOR = new Parcelable.Creator<Account>() {
		@Override
		public Account createFromParcel(Parcel source) {
			return new Account(source);
		}

		@Override
		public Account[] newArray(int size) {
			return new Account[size];
		}
	};

	/**
	 * Every other field keeps its default: null strings, false flags and group ID 0.
	 */
	public Account(int id, String name) {
		mAccountID = id;
		mAccountName = name;
	}

	public int getAccountID() {
		return mAccountID;
	}

	public void setAccountID(int id) {
		mAccountID = id;
	}

	/**
	 * Falls back in order to the stored name if it is non-empty, then the SIP user ID if it is
	 * non-empty, then GuiDisplay's value for ACCOUNT_INDEX followed by the account ID plus one.
	 * For example, ID 0 with no name and no user ID gives that text followed by "1".
	 */
	public String getAccountName() {
		if(TextUtils.isEmpty(mAccountName)){
			if(TextUtils.isEmpty(mSipUserID)){
				return GuiDisplay.instance().getValue(null,ACCOUNT_INDEX) + (getAccountID() + 1);
			}else{
				return mSipUserID;
			}
		}
		return mAccountName;
	}
	
	/**
	 * Returns the stored name with no fallback, so the result can be null or empty where
	 * getAccountName's cannot.
	 */
	public String getRealAccountName(){
		return mAccountName;
	}

	public void setAccountName(String name) {
		mAccountName = name;
	}

	public String getSipServer() {
		return mSipServer;
	}

	public void setSipServer(String sipServer) {
		mSipServer = sipServer;
	}

	public String getOutboundProxy() {
		return mOutBoundProxy;
	}

	public void setOutboundProxy(String outboundProxy) {
		mOutBoundProxy = outboundProxy;
	}

	public String getSipUserID() {
		return mSipUserID;
	}

	public void setSipUserID(String sipUserID) {
		mSipUserID = sipUserID;
	}

	public String getSipAuthID() {
		return mSipAuthID;
	}

	public void setSipAuthID(String sipAuthID) {
		mSipAuthID = sipAuthID;
	}

	public String getSipAuthPassword() {
		return mSipAuthPassword;
	}

	public void setSipAuthPassword(String sipAuthPassword) {
		mSipAuthPassword = sipAuthPassword;
	}
	
	public String getVoiceMailUserID() {
		return mVoiceMailUserID;
	}

	public void setVoiceMailUserID(String mVoiceMailUserID) {
		this.mVoiceMailUserID = mVoiceMailUserID;
	}

	public String getDisplayName() {
		return mDisplayName;
	}

	public void setDisplayName(String displayName) {
		mDisplayName = displayName;
	}

	public boolean getActive() {
		return mActive;
	}

	public void setActive(boolean active) {
		mActive = active;
	}

	public boolean getRegistered() {
		return mRegistered;
	}

	public void setRegistered(boolean registered) {
		mRegistered = registered;
	}

	public boolean getScaEnable() {
		return mScaEnable;
	}

	public void setScaEnable(boolean enable) {
		mScaEnable = enable;
	}

	public boolean getBargeInEnable() {
		return mBargeInEnable;
	}

	public void setBargeInEnable(boolean enable) {
		mBargeInEnable = enable;
	}
	
	public void setRingtone(String ring){
		mRingtone = ring;
	}
	
	/**
	 * A null ringtone is replaced by the system default ringtone URI string and stored. Later
	 * calls, and any parcel written afterwards, carry that default.
	 */
	public String getRingtone(){
		if(mRingtone == null){
			mRingtone = Settings.System.DEFAULT_RINGTONE_URI.toString();
		}
		return mRingtone;
	}
	public void setCallForward(boolean forward){
		mCallForward = forward;
	}
	public boolean isCallForward(){
		return mCallForward;
	}
	
	/**
	 * Lists and adapters that call toString therefore show the fallback label from getAccountName.
	 */
	public String toString(){
		return getAccountName();
	}

	public void setBsCallCenter(BsCallCenter bsCallCenter) {
		mBsCallCenter = bsCallCenter;
	}
	
	public BsCallCenter getBsCallCenter(){
		return mBsCallCenter;
	}
	
	public int getGroupID(){
		return mGroupID;
	}
	
	public void setGroupID(int id){
		mGroupID = id;
	}
}
