/*
 * Client-side singleton that passes SMS send, draft, resend and delete requests to a remote
 * service, which it reaches by binding with an action intent, and reads message details through a
 * content provider. bindPhoneService must run first, because it stores the context used for
 * unbinding, account-name lookups and getSms. Until onServiceConnected delivers the binder, each
 * request is recorded as a MsgEntry and queued. The connection callback then replays the queued
 * requests through the same public methods, which by then reach the service.
 */
package com.base.module.providers.sms;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.base.module.account.Account;
import com.base.module.account.AccountManager;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class SmsManager {
	private static final String TAG = SmsManager.class.getSimpleName();
	private ISmsService mService;
	private boolean mIsRemoteBound = false;
	private static final String SMS_SERVICE = "com.base.module.providers.sms.SmsService";
	private Context mContext;
	
	public static final String AUTHORITIES = "com.base.module.providers.sms";
	public static final int MAX_CONTENT_SIZE = 500;
	
	public static class MessageDetail {
		public static final Uri CONTENT_URI = Uri.parse("content://"+ AUTHORITIES + "/message_detail");
	}
	
	private static SmsManager mInstance;
	
	public static SmsManager instance() {
		if(null == mInstance){
			mInstance = new SmsManager();
		}
		return mInstance;
	}
	
	/**
	 * One deferred request. The constructor used decides whether resend, sendDraft, deleteSms or
	 * none of them is true, and onServiceConnected dispatches on those flags in that order.
	 */
	private static class MsgEntry {
		int fromId;
		String to;
		String group;
		String content;
		boolean sync;
		boolean resend;
		long msgId;
		boolean sendDraft;
		boolean deleteSms;
		
		int msgFlag;
		int msgIdOrType;
		public static final int FLAG_RESEND = 1;
		public static final int FLAG_SEND_DRAFT = 2;
		
		/**
		 * Delete request: msgIdOrType and msgFlag are passed unchanged to removeSms on replay.
		 */
		public MsgEntry(int msgIdOrType, int msgFlag) {
			this.msgFlag = msgFlag;
			this.msgIdOrType = msgIdOrType;
			deleteSms = true;
		}
		
		/**
		 * Any flag other than FLAG_RESEND marks a draft send, so FLAG_SEND_DRAFT itself is never
		 * compared.
		 */
		public MsgEntry(long id, int flag) {
			this.msgId = id;
			if (flag == FLAG_RESEND) {
				resend = true;
			} else {
				sendDraft = true;
			}
		}
		
		public MsgEntry(int from, String to, String group, String content) {
			this(from, to, group, content, false);
		}
		
		/**
		 * Plain send or draft save. On replay, sync picks sendSmsSync over sendSms, while entries
		 * in mSaveTasks ignore sync.
		 */
		public MsgEntry(int from, String to, String group, String content, boolean sync) {
			this.fromId = from;
			this.to = to;
			this.group = group;
			this.content = content;
			this.sync = sync;
			resend = false;
			sendDraft = false;
			deleteSms = false;
		}	
	}
	
	/**
	 * Returns false for any callback, including null.
	 */
	public boolean isCallBackOnline(SmsCallBack callBack) {
		return false;
	}
	
	// Requests made before the service is connected are queued and replayed on connect
	private BlockingQueue<MsgEntry> mSendTasks = new LinkedBlockingQueue<MsgEntry>();
	/**
	 * Both queues are unbounded, so put never blocks the caller.
	 */
	private BlockingQueue<MsgEntry> mSaveTasks = new LinkedBlockingQueue<MsgEntry>();	
	
	public void bindPhoneService(Context context) {
		Log.i(TAG, "bindPhoneService from " + Binder.getCallingPid());
		// Drops an existing binding first, on the context that made it, so calling this twice
		// leaves only one binding.
		unbindPhoneService(mContext);
		// On the first call mContext is still null, which is harmless because mIsRemoteBound is
		// false and the unbind above does nothing.
		mContext = context;
		// Always true here, since the unbind above clears the flag.
		if (!mIsRemoteBound) {
			// Set before binding and cleared if binding throws.
			mIsRemoteBound = true;
			Intent intent = new Intent(SMS_SERVICE);
			try {
				context.bindService(intent, mConn, Context.BIND_AUTO_CREATE);
			} catch (SecurityException | IllegalArgumentException e) {
				mIsRemoteBound = false;
				e.printStackTrace();
			}
		}
	}

	/**
	 * Clearing mService makes later requests queue instead of calling a released binder.
	 */
	public void unbindPhoneService(Context context) {
		Log.i(TAG, "unbindPhoneService from " + Binder.getCallingPid());
		if (mIsRemoteBound) {
			mIsRemoteBound = false;
			mService = null;
			context.unbindService(mConn);
		}
	}
	
	private ServiceConnection mConn = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// asInterface gives null for a null binder, and then the queues stay untouched until a
			// later connect.
			mService = ISmsService.Stub.asInterface(service);
			if (mService == null) {
				Log.i(TAG, "onServiceConnected mService == null");
				return ;
			}
			Log.i(TAG, "onServiceConnected mService != null");
			// Send-type entries are replayed first, in FIFO order. An exception in one entry is
			// logged and the loop moves on to the next.
			while(!mSendTasks.isEmpty()) {
				try {
					MsgEntry e = mSendTasks.take();
					if (e.resend) {
						resendFailedSms(e.msgId);
					} else if (e.sendDraft) {
						sendDraftSms(e.msgId);
					} else if (e.deleteSms){
						removeSms(e.msgIdOrType, e.msgFlag);
					} else {
						if (e.sync) {
							sendSmsSync(e.fromId, e.to, e.group, e.content);
						} else {				
							sendSms(e.fromId, e.to, e.group, e.content);
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			
			// Drafts are saved only after all queued sends, and the ids the service returns are
			// discarded.
			while(!mSaveTasks.isEmpty()) {
				try {
					MsgEntry e = mSaveTasks.take();
					saveSmsAsDraft(e.fromId, e.to, e.group, e.content);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// mIsRemoteBound stays true, so requests queue until onServiceConnected runs again.
			mService = null;
			Log.i(TAG, "onServiceDisconnected");
		}
	};
	
	public interface SmsCallBack {
		void onCallback(int accountId, int uid, boolean resend);

	}
	
	/**
	 * Single-recipient form: the recipient also serves as the group.
	 */
	public long saveSmsAsDraft(String from, String to, String content) {
		return saveSmsAsDraft(from, to, to, content);
	}
	
	public long saveSmsAsDraft(String from, String to, String group, String content) {
		// An unmatched or empty name resolves to -1, which the range check in the int overload
		// turns into a -1 result once the service is connected.
		return saveSmsAsDraft(getAccountId(from), to, group, content);
	}
	
	public long saveSmsAsDraft(int from, String to, String content) {
		return saveSmsAsDraft(from, to, to, content);
	}
	
	/**
	 * Returns -1 when the request is queued, when from is outside 0..5, or on RemoteException;
	 * otherwise returns the service's value.
	 */
	public long saveSmsAsDraft(int from, String to, String group, String content) {
		if (mService == null) {
			Log.e(TAG, "Sms Manager get service failed!");
			MsgEntry e = new MsgEntry(from, to, group, content);
			try {
				mSaveTasks.put(e);
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}
			return -1;
		}
		try {
			// The range check applies only with a live service; a queued entry is checked when it
			// is replayed.
			if (from < 0 || from > 5) return -1;
			return mService.saveSmsAsDraft(from, to, group, content);
		} catch (RemoteException e) {
			Log.e(TAG, "saveSmsAsDraft error!");
			return -1;
		}
	}
	
	public void sendSms(String from, String to, String content) {
		sendSms(from, to, to, content);
	}

	public void sendSms(String from, String to, String group, String content) {
		sendSms(getAccountId(from), to, group, content);
	}
	
	public void sendSms(int from, String to, String content) {
		sendSms(from, to, to, content);
	}
	
	/**
	 * Same queue-or-call path as saveSmsAsDraft, but nothing is returned, so a queued or rejected
	 * send gives the caller no signal.
	 */
	public void sendSms(int from, String to, String group, String content) {
		if (mService == null) {
			Log.e(TAG, "Sms Manager get service failed!");
			MsgEntry e = new MsgEntry(from, to, group, content);
			try {
				mSendTasks.put(e);
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}
			return ;
		}
		try {
			if (from < 0 || from > 5) return ;
			mService.sendSms(from, to, group, content);
		} catch (RemoteException e) {
			Log.e(TAG, "sendSms error!");
		}
	}
	
	public long sendSmsSync(String from, String to, String content) {
		return sendSmsSync(from, to, to, content);
	}
	
	public long sendSmsSync(String from, String to, String group, String content) {
		return sendSmsSync(getAccountId(from), to, group, content);
	}
	
	public long sendSmsSync(int from, String to, String content) {
		return sendSmsSync(from, to, to, content);
	}
	
	/**
	 * A queued call returns -1 at once, and the service's result on replay is dropped.
	 */
	public long sendSmsSync(int from, String to, String group, String content) {
		if (mService == null) {
			Log.e(TAG, "Sms Manager get service failed!");
			MsgEntry e = new MsgEntry(from, to, group, content, true);
			try {
				mSendTasks.put(e);
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}
			return -1;
		}
		try {
			if (from < 0 || from > 5) return -1;
			return mService.sendSmsSync(from, to, group, content);
		} catch (RemoteException e) {
			Log.e(TAG, "sendSms error!");
			return -1;
		}
	}

	/**
	 * The long argument selects the long MsgEntry constructor, which marks the entry as a resend.
	 */
	public void resendFailedSms(long id) {
		if (mService == null) {
			Log.e(TAG, "Sms Manager get service failed!");
			MsgEntry e = new MsgEntry(id, MsgEntry.FLAG_RESEND);
			try {
				mSendTasks.put(e);
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}
			return ;
		}
		try {
			mService.resendFailedSms(id);
		} catch (RemoteException e) {
			Log.e(TAG, "sendSms error!");
		}
	}
	
	/**
	 * Returns true only when the service returns a positive value; returns false when queued or on
	 * RemoteException.
	 */
	public boolean sendDraftSms(long smsId) {
		if (mService == null) {
			Log.e(TAG, "Sms Manager get service failed!");
			MsgEntry e = new MsgEntry(smsId, MsgEntry.FLAG_SEND_DRAFT);
			try {
				mSendTasks.put(e);
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}
			return false;
		}
		try {
			return mService.sendDraftSms(smsId) > 0;
		} catch (RemoteException e) {
			Log.e(TAG, "sendDraftSms error!");
			return false;
		}
	}
	
	/**
	 * Both arguments are int, so the int,int MsgEntry constructor is chosen and builds a delete
	 * entry; a long id would select the resend/draft constructor instead.
	 */
	public int removeSms(int smsIdOrType, int flag) {
		if (mService == null) {
			Log.e(TAG, "Sms Manager get service failed!");
			MsgEntry e = new MsgEntry(smsIdOrType, flag);
			try {
				mSendTasks.put(e);
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}
			return -1;
		}
		try {
			return mService.removeSms(smsIdOrType, flag);
		} catch (RemoteException e) {
			Log.e(TAG, "sendDraftSms error!");
			return -1;
		}
	}
	
	/**
	 * Queries the provider directly, without the bound service, and relies on bindPhoneService
	 * having set mContext.
	 */
	public Cursor getSms() {
		return mContext.getContentResolver().query(MessageDetail.CONTENT_URI, null, null, null, null);
	}
	
	private int getAccountId(String name){
		return getAccountIdByName(mContext, name);
	}

	/**
	 * Linear scan that returns the first account whose name equals accountName exactly. Returns -1
	 * for a null account array, an empty name or no match.
	 */
	private int getAccountIdByName(Context context, String accountName) {
		Account[] accounts = AccountManager.instance().getAccounts(context);
		if (accounts != null && !TextUtils.isEmpty(accountName)) {
			for (Account account : accounts) {
				if (accountName.equals(account.getAccountName())) {
					return account.getAccountID();
				}
			}
		}
		return -1;
	}
	
	private SmsManager() {
	}
	
}
