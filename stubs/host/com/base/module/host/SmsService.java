/*
 * Stand-in for the phone app's SMS service: it stores each message in the SMS provider, typed as
 * Telephony's draft, sent or failed. Messages fail while sendFails is set (the network refusing
 * them); a failed message can be sent again and a draft sent. removeSms removes one message by
 * id (flag REMOVE_BY_ID) or every message of a type (any other flag). The host's part binds it
 * with setComponentNameAndServiceForBindServiceForIntent.
 */
package com.base.module.host;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.provider.Telephony.Sms;

import com.base.module.providers.sms.ISmsService;
import com.base.module.providers.sms.SmsManager;

public class SmsService extends ISmsService.Stub {
	public static final int REMOVE_BY_ID = 0;

	private final ContentResolver mResolver;
	public boolean sendFails;

	public SmsService(Context context) {
		mResolver = context.getContentResolver();
	}

	private long store(int from, String to, String group, String content, int type) {
		ContentValues values = new ContentValues();
		values.put(SmsProvider.ACCOUNT, from);
		values.put(Sms.ADDRESS, to);
		values.put(SmsProvider.GROUP, group);
		values.put(Sms.BODY, content);
		values.put(Sms.TYPE, type);
		values.put(Sms.DATE, System.currentTimeMillis());
		return ContentUris.parseId(mResolver.insert(SmsManager.MessageDetail.CONTENT_URI, values));
	}

	private int send(long id, int fromType) {
		ContentValues values = new ContentValues();
		values.put(Sms.TYPE, sendFails ? Sms.MESSAGE_TYPE_FAILED : Sms.MESSAGE_TYPE_SENT);
		return mResolver.update(SmsManager.MessageDetail.CONTENT_URI, values, "_id = ? AND type = ?",
				new String[] {String.valueOf(id), String.valueOf(fromType)});
	}

	@Override
	public long saveSmsAsDraft(int from, String to, String group, String content) {
		return store(from, to, group, content, Sms.MESSAGE_TYPE_DRAFT);
	}

	@Override
	public void sendSms(int from, String to, String group, String content) {
		sendSmsSync(from, to, group, content);
	}

	@Override
	public long sendSmsSync(int from, String to, String group, String content) {
		return store(from, to, group, content, sendFails ? Sms.MESSAGE_TYPE_FAILED : Sms.MESSAGE_TYPE_SENT);
	}

	@Override
	public void resendFailedSms(long id) {
		send(id, Sms.MESSAGE_TYPE_FAILED);
	}

	@Override
	public int sendDraftSms(long smsId) {
		return send(smsId, Sms.MESSAGE_TYPE_DRAFT);
	}

	@Override
	public int removeSms(int smsIdOrType, int flag) {
		return mResolver.delete(SmsManager.MessageDetail.CONTENT_URI,
				(flag == REMOVE_BY_ID ? "_id" : Sms.TYPE) + " = ?", new String[] {String.valueOf(smsIdOrType)});
	}
}
