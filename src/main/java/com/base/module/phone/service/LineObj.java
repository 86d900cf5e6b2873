/*
 * Mutable record of one call line: status flags, counters, timestamps, caller and diversion
 * strings and an optional caller icon, sent between processes as a Parcelable. Display getters
 * fall back from empty log and caller fields to the caller number. getCallStartType and
 * getConnectingTimeCount both depend on mConnectingTimestamp, which startCallingTimeCheck sets
 * once. writeToParcel and the Parcel constructor must handle the same fields in the same order;
 * the three diversion fields and lightsManager are not parceled, so a rebuilt object has those at
 * their defaults. startLight and closeLight track the light index returned by lightsManager in
 * mLightIndex.
 */
package com.base.module.phone.service;

import android.graphics.Bitmap;
import android.hardware.LightsManager;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.Html;
import android.view.View;

public class LineObj implements Parcelable{
	
	/**
	 * Line ids that get the lower ring-count threshold in isCanStartRingback.
	 */
	private static final int BLUETOOTH_LINE_1 = 6;
	private static final int BLUETOOTH_LINE_2 = 7;
	
	
	public boolean mIsNeedShowIPCBoard = false;
	public boolean mIsVideoBefore = false;
	public boolean mIsVideoComming = false;
	public boolean mIsVideo = false;
	public boolean mIsMute = false;
	public boolean mIsRemoteMute = false;
	public boolean mIsSrtp = false;
	public boolean mIsInConference = false;
	public boolean mIsReject = false;
	public boolean mIsVideoRingback = false;
	public boolean mIsRingingBefore = false;
	public boolean mIsBluetooth = false;
	public boolean mIsG729Line = false;
	public boolean mIsSrtpError = false;
	public boolean mIsOpusLine = false;
	public boolean mIsILBCLine = false;
	public boolean mIsRingingMute = false;//铃声静音
	public boolean mIsMulticast = false;//多播
	public boolean mIsMulticastCallIn = false;//多播组呼入信息
	public boolean mIsAutoSendDTMF = false;
	/**
	 * Compared against 1 in isCanStartRingback, where the threshold depends on mLineId.
	 */
	public int mIsCallingCount = 0;//判断是不是同一个通道上第二次响了
	public int mConferenceSeatID = -1;
	public int mState = 0;
	public int mAccount = 0;
	public int mMsg = 0;
	public int mContentModeVisiable = View.GONE;
	/**
	 * Milliseconds from SystemClock.elapsedRealtime, set by the first startCallingTimeCheck; 0
	 * means not started, which both getConnectingTimeCount and getCallStartType test.
	 */
	public long mConnectingTimestamp = 0;//呼叫时间
	public long mStartTimestamp = 0;
	public int mLightIndex = 0;
	
	public String mCallLogNumber = "";
	public String mCallLogName = "";
	public String mCallerNumber = "";
	public String mCallerName = "";
	public String mDtmfStr = "";
	public String mUseRingtone = "";
	public String mMsgContain = ""; //发送短信的内容
	public String mPicShowUrl = ""; //图片名对应的url
	public String mdiversionNum = "";
	public String mdiversionName = "";
	public String mdiversionReason = "";
	
	public String mUcmNotifyMsg = "";
	public Bitmap mCallerIcon = null;
	public int mCallStartType = 0;
	/**
	 * -1 until setLineId is called, so it matches neither Bluetooth line id.
	 */
	public int mLineId = -1;
	public boolean mHasWriteIcon = false;
	
	public LineObj(){
		lightsManager = new LightsManager();
	}

	LightsManager lightsManager;
	public void setUcmNotifyMsg(String msg) {
		mUcmNotifyMsg = msg;
	}
	
	public String getUcmNotifyMsg() {
		return mUcmNotifyMsg;
	}

	public int getState() {
		return mState;
	}

	public boolean isSrtp() {
		return mIsSrtp;
	}

	public int getAccountNumber() {
		
		return mAccount;
	}

	public int getMessageType() {
		return mMsg;
	}

	// Seconds since connecting started, rounded to the nearest second
	public int getConnectingTimeCount() {
		if (mConnectingTimestamp == 0)
			return 0;
		// elapsedRealtime keeps counting through deep sleep and ignores wall-clock changes, so the
		// difference is real elapsed time.
		long delay = SystemClock.elapsedRealtime() - mConnectingTimestamp;

		// A zero or negative difference yields 0 rather than a negative count.
		if (delay <= 0) {
			return 0;
		}

		int result = (int) (delay / 1000);
		// Example: a delay of 2600 ms gives 2 whole seconds and a remainder of 600, which is above
		// 500, so the result is 3; a remainder of exactly 500 (2500 ms) stays at 2.
		int upChild = (int) (delay % 1000);

		if (upChild > 500) {
			result += 1;
		}
		
		return result;

	}

	public long getStartTimestamp() {
		return mStartTimestamp;
	}

	/**
	 * Only the empty string triggers the fallback; a null mCallLogNumber is returned as null.
	 */
	public String getCallLogNumber() {
		if (!"".equals(mCallLogNumber)) {
			return mCallLogNumber;
		} else {
			return getCallerNumber();
		}
	}
	
	public String getCallLogName() {
		
		// Falls back to the caller number, not the caller name.
		if (!"".equals(mCallLogName)) {
			return mCallLogName;
		} else {
			return getCallerNumber();
		}
	}
	public void setLockCallLogNumber(String number){
		mCallLogNumber = number;
	}
	
	public void setLockCallLogName(String name){
		mCallLogName = name;
	}
	public String getCallerNumber() {
		return mCallerNumber;
	}
	
	public String getDiversion() {
		// Returns null only when all three fields are null or empty. The name wins over the
		// number, e.g. name "" and number "100" give "via: 100"; when only the reason is set, the
		// text is "via: " followed by mdiversionNum as it is.
		if ((mdiversionName != null && !mdiversionName.equals("")) || (mdiversionNum != null && !mdiversionNum.equals("")) || (mdiversionReason != null && !mdiversionReason.equals(""))) {
			String diversion;
			if (mdiversionName != null && !mdiversionName.equals("")) {
				diversion = "via: " + mdiversionName;
			} else {
				diversion = "via: " + mdiversionNum;
			}
			return diversion;
		}
		return null;
	}
	
	public String getDiversionNum() {
		return mdiversionNum;
	}

	public String getCallerName() {
		// Falls back to the raw number when no name was set; setCallerName has already stripped
		// HTML from the name.
		if (!"".equals(mCallerName)) {
			return mCallerName;
		} else {
			return mCallerNumber;
		}
	}

	public String getPicShowUrl() {
		return mPicShowUrl;
	}
	
	public void setCallerName(String callerName) {
		// Html.fromHtml parses the text as HTML, so tags are dropped and entities decoded, e.g.
		// "A&amp;B" is stored as "A&B".
		mCallerName = Html.fromHtml(callerName).toString();
	}
	
	public void setCallerNumber(String callerNumber) {
		mCallerNumber = callerNumber;
	}

	public void setMsgContain(String msgContain) {
		mMsgContain = msgContain;
	}
	
	public void setPicShowUrl(String picShowUrl) {
		mPicShowUrl = picShowUrl;
	}
	
	public boolean isVideoRingback() {
		return mIsVideoRingback;
	}

	public boolean isRingingBefore() {
		return mIsRingingBefore;
	}
	
	public Bitmap getCallerIcon(){
		return mCallerIcon;
	}
	
	public void setCallerIcon(Bitmap icon){
		mCallerIcon = icon;
	}
	
	/**
	 * Clears the value that getCallStartType may have changed from 1 to 3.
	 */
	public void restetCallStartType(){
		mCallStartType = 0;
	}
	
	public int getCallStartType(){
		// Reading has a side effect: a type of 1 on a line whose connecting time was never
		// recorded is rewritten to 3 and stays 3 until restetCallStartType, even if
		// startCallingTimeCheck runs later.
		if(mCallStartType == 1 && mConnectingTimestamp == 0){
			mCallStartType = 3;
		}
		return mCallStartType;
	}
	
	public void setLineId(int lineId){
		mLineId = lineId;
	}
	
	public int getLineId(){
		return mLineId;
	}
	
	public boolean isInConference() {
		return mIsInConference;
	}
	
	public void setInConference(boolean isConference) {
		mIsInConference = isConference;
	}
	
	public int getConferenceSeatID() {
		return mConferenceSeatID;
	}
	
	public void setConferenceSeatID(int sitID) {
		mConferenceSeatID = sitID;
	}
	
	public void setDtmfStr(String str) {
		mDtmfStr = str;
	}
	
	public boolean isOnMute() {
		return mIsMute;
	}
	
	public void setOnMute(boolean isMute) {
		mIsMute = isMute;
	}
	
	public boolean isOnRingingMute() {
		return mIsRingingMute;
	}
	
	public void setOnRingingMute(boolean isRingingMute) {
		mIsRingingMute = isRingingMute;
	}
	
	public boolean isRemoteOnMute() {
		return mIsRemoteMute;
	}
	
	public void setRemoteOnMute(boolean isMute) {
		mIsRemoteMute = isMute;
	}
	
	public boolean isReject() {
		return mIsReject;
	}
	
	public void setReject(boolean isReject) {
		mIsReject = isReject;
	}
	
	public void setBluetooth(boolean isBluetooth) {
		mIsBluetooth = isBluetooth;
	}
	
	public void setIsG729Line(boolean isG729Line) {
		mIsG729Line = isG729Line;
	}
	
	public void setIsSrtpError(boolean isSrtpError) {
		mIsSrtpError = isSrtpError;
	}
	
	public void setIsILBCLine(boolean isILBCLine) {
		mIsILBCLine = isILBCLine;
	}
	
	public void setIsOpusLine(boolean isOpusLine) {
		mIsOpusLine = isOpusLine;
	}
	
	public void setIsMulticast(boolean isMulticast) {
		mIsMulticast = isMulticast;
	}
	
	public void setIsAutoSendDTMF(boolean isAutoSendDTMF) {
		mIsAutoSendDTMF = isAutoSendDTMF;
	}
	
	public void setContentModeVisiability(int isVisiable) {
		mContentModeVisiable = isVisiable;
	}
	
	public void setIsMulticastCallIn(boolean isMulticastCallIn) {
		mIsMulticastCallIn = isMulticastCallIn;
	}
	
	public boolean isCanStartRingback() {
		if (mLineId == BLUETOOTH_LINE_1 || mLineId == BLUETOOTH_LINE_2) {
			return mIsCallingCount >= 1;
		}
		return mIsCallingCount > 1;
	}

	public boolean isVideo() {
		return mIsVideo;
	}

	public boolean isVideoBefore() {
		return mIsVideoBefore;
	}
	
	public boolean isVideoComming() {
		return mIsVideoComming;
	}

	public boolean isNeedShowIPCBoard() {
		return mIsNeedShowIPCBoard;
	}

	public boolean isBluetooth() {
		return mIsBluetooth;
	}

	public boolean isG729Line() {
		return mIsG729Line;
	}
	
	public boolean isSrtpError() {
		return mIsSrtpError;
	}
	
	public boolean isOpusLine() {
		return mIsOpusLine;
	}
	
	public boolean isILBCLine() {
		return mIsILBCLine;
	}
	
	public boolean isMulticast() {
		return mIsMulticast;
	}
	
	public boolean isMulticastCallIn() {
		return mIsMulticastCallIn;
	}
	
	public boolean isAutoSendDTMF() {
		return mIsAutoSendDTMF;
	}
	
	public int getContentModeVisiability() {
		return mContentModeVisiable;
	}

	public String getUseRingtone() {
		return mUseRingtone;
	}

	public String getMsgContain() {
		return mMsgContain;
	}
	public String getDtmfStr() {
		return mDtmfStr;
	}
	
	public void startCallingTimeCheck() {
		// Only the first call records the time, so repeated calls keep measuring from the original
		// start.
		if(mConnectingTimestamp == 0){
			mConnectingTimestamp = SystemClock.elapsedRealtime();
		}
	}
	
	public void startLight(int levelState) {
		// The new light is started before the old one is closed, and its index is stored last
		// because closeLight resets mLightIndex to 0; storing it earlier would close the new light
		// instead.
		int index = lightsManager.startLedLight(levelState);
		closeLight();
		mLightIndex = index;
	}
	
	public void closeLight() {
		// 0 means no light is held, so a second close makes no call to lightsManager.
		if (mLightIndex != 0) {
			lightsManager.closeLight(mLightIndex);
		}
		mLightIndex = 0;
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them: 20 flag bytes, then the numeric
	 * fields, then the strings mixed with the last two ints, and finally the icon flag with the
	 * optional bitmap. Any field that is added or moved must change both methods together, or
	 * every later field is read from the wrong offset.
	 */
	public LineObj(Parcel in) {
		mIsNeedShowIPCBoard = in.readByte() == 1;
		mIsVideoBefore = in.readByte() == 1;
		mIsVideoComming = in.readByte() == 1;
		mIsVideo = in.readByte() == 1;
		mIsMute = in.readByte() == 1;
		mIsRemoteMute = in.readByte() == 1;
		mIsSrtp = in.readByte() == 1;
		mIsInConference = in.readByte() == 1;
		mIsReject = in.readByte() == 1;
		mIsVideoRingback = in.readByte() == 1;
		mIsRingingBefore = in.readByte() == 1;
		mIsBluetooth = in.readByte() == 1;
		mIsG729Line = in.readByte() == 1;
		mIsSrtpError = in.readByte() == 1;
		mIsOpusLine = in.readByte() == 1;
		mIsILBCLine = in.readByte() == 1;
		mIsRingingMute = in.readByte() == 1;
		mIsMulticast = in.readByte() == 1;
		mIsMulticastCallIn = in.readByte() == 1;
		mIsAutoSendDTMF = in.readByte() == 1;

		mIsCallingCount = in.readInt();
		mConferenceSeatID = in.readInt();
		mState = in.readInt();
		mAccount = in.readInt();
		mMsg = in.readInt();
		mConnectingTimestamp = in.readLong();
		mStartTimestamp = in.readLong();
		mContentModeVisiable = in.readInt();
		mLightIndex = in.readInt();
		
		mCallLogNumber = in.readString();
		mCallLogName = in.readString();
		mCallerNumber = in.readString();
		mCallerName = in.readString();
		mDtmfStr = in.readString();
		mUseRingtone = in.readString();
		mMsgContain = in.readString();
		mUcmNotifyMsg = in.readString();
		mCallStartType = in.readInt();
		mLineId = in.readInt();
		mPicShowUrl = in.readString();
		
		// Bitmap data follows only when this flag byte is 1, so the flag must be read before
		// Bitmap.CREATOR is called.
		mHasWriteIcon = in.readByte() == 1;
		if(mHasWriteIcon){
			mCallerIcon = Bitmap.CREATOR.createFromParcel(in);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Each boolean is written as one byte, 1 for true and 0 for false, matching the readByte()
		// == 1 tests in the Parcel constructor.
		dest.writeByte((byte) (mIsNeedShowIPCBoard ? 1 : 0));
		dest.writeByte((byte) (mIsVideoBefore ? 1 : 0));
		dest.writeByte((byte) (mIsVideoComming ? 1 : 0));
		dest.writeByte((byte) (mIsVideo ? 1 : 0));

		dest.writeByte((byte) (mIsMute ? 1 : 0));
		dest.writeByte((byte) (mIsRemoteMute ? 1 : 0));
		dest.writeByte((byte) (mIsSrtp ? 1 : 0));

		dest.writeByte((byte) (mIsInConference ? 1 : 0));
		dest.writeByte((byte) (mIsReject ? 1 : 0));
		dest.writeByte((byte) (mIsVideoRingback ? 1 : 0));
		dest.writeByte((byte) (mIsRingingBefore ? 1 : 0));
		dest.writeByte((byte) (mIsBluetooth ? 1 : 0));
		dest.writeByte((byte) (mIsG729Line ? 1 : 0));
		dest.writeByte((byte) (mIsSrtpError ? 1 : 0));
		dest.writeByte((byte) (mIsOpusLine ? 1 : 0));
		dest.writeByte((byte) (mIsILBCLine ? 1 : 0));
		dest.writeByte((byte) (mIsRingingMute ? 1 : 0));
		dest.writeByte((byte) (mIsMulticast ? 1 : 0));
		dest.writeByte((byte) (mIsMulticastCallIn ? 1 : 0));
		dest.writeByte((byte) (mIsAutoSendDTMF ? 1 : 0));

		dest.writeInt(mIsCallingCount);
		dest.writeInt(mConferenceSeatID);
		dest.writeInt(mState);
		dest.writeInt(mAccount);
		dest.writeInt(mMsg);
		dest.writeLong(mConnectingTimestamp);
		dest.writeLong(mStartTimestamp);
		dest.writeInt(mContentModeVisiable);
		dest.writeInt(mLightIndex);
		
		// writeString accepts null and readString returns it as null, so null strings survive the
		// round trip.
		dest.writeString(mCallLogNumber);
		dest.writeString(mCallLogName);
		dest.writeString(mCallerNumber);
		dest.writeString(mCallerName);
		dest.writeString(mDtmfStr);
		dest.writeString(mUseRingtone);
		dest.writeString(mMsgContain);
		dest.writeString(mUcmNotifyMsg);
		dest.writeInt(mCallStartType);
		dest.writeInt(mLineId);
		dest.writeString(mPicShowUrl);
		// Writing updates mHasWriteIcon as a side effect, so the flag matches whether bitmap data
		// follows.
		mHasWriteIcon = mCallerIcon != null;
		dest.writeByte((byte) (mHasWriteIcon ? 1 : 0));
		if(mCallerIcon != null){
			mCallerIcon.writeToParcel(dest, 0);
		}
	}
	
	/**
	 * Used by Parcel and AIDL to rebuild LineObj instances in the byte order written above.
	 */
	public static final Parcelable.Creator<LineObj> CREATOR = new Creator<LineObj>() {

		@Override
		public LineObj createFromParcel(Parcel source) {

			return new LineObj(source);
		}

		@Override
		public LineObj[] newArray(int size) {

			return new LineObj[size];
		}
	};
}
