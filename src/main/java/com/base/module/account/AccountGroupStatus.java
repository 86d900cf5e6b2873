/*
 * Groups the device's accounts by group id and picks which account in each group to show or to
 * fail over to when registration or a call fails. setAccountInfos rebuilds the groups from an
 * Account array, turning each account into a BridgeAccount that carries hasUsed and active flags.
 * The flags survive regrouping when an old entry matches on group id and SIP server. Callers then
 * mark failures (setAccountHasUsed, setAccountActive) and ask getNextAccount or getStandbyAccount
 * for a replacement, which is resolved to a live Account through AccountManager and mContext. When
 * the NVRAM mode flag is "1", the last member of each multi-account group is split off as a
 * standby entry.
 */
package com.base.module.account;

import android.content.Context;
import android.nvram.connect.NvramJNI;
import android.util.Log;

import java.util.ArrayList;

public class AccountGroupStatus {
    private static final String TAG = "AccountGroupStatus";
    private static final boolean DEBUG = true;

    /**
     * Lazily created by instance(); the account and group fields are static, so every instance
     * shares them.
     */
    private static AccountGroupStatus mInstance;
    private Context mContext;
    private static Account[] mAccounts; // all account infos
    private static ArrayList<AccountGroupItem> mAccountGroupItems; // all group
                                                                   // infos
    // 0-retry 1-stop_try
    private final int ERROR_CODE_TYPE_RETRY = 0;
    private final int ERROR_CODE_TYPE_STOP_TRY = 1;
    // error code need retry register
    private final int[] mRetryErrorCode = { 4, 15, 16, 17, 18, 19, 20, 21, 22,
            23, 24 };
    // error code not need try more
    private final int[] mStopTryErrorCode = { 5, 6, 7, 8, 9, 10 };
    
    /**
     * Call details kept for callers; the grouping and failover code below never reads them.
     */
    private boolean mIsVideo = false;
    private String mCallNumber="";
	private String mHeaderString = "";
	private int mCallType=11;

	/**
	 * Creates the shared instance on first call; setContext must be called before any method that
	 * resolves accounts through AccountManager.
	 */
	public static AccountGroupStatus instance(){
        if (mInstance == null) {
            mInstance = new AccountGroupStatus();
        }
        return mInstance;
    }
    
    /**
     * Because mAccountGroupItems is static, each construction replaces the group list seen through
     * instance() with an empty one.
     */
    public AccountGroupStatus() {
    	mAccountGroupItems = new ArrayList<AccountGroupStatus.AccountGroupItem>();
    }
    
    public void setContext(Context context){
    	mContext = context;
    }
    
    /**
     * accounts must be non-null, since its length is logged before grouping; the groups are
     * rebuilt at once from this array.
     */
    public void setAccountInfos(Account[] accounts){
    	mAccounts = accounts;
    	Log.i(TAG, "mAccounts.length : " + mAccounts.length);
    	groupAccount();
    }
    
    public ArrayList<AccountGroupItem> getGroupAccount(){
		return mAccountGroupItems;
    }

    /**
     * Account ids already placed in a group during the current groupAccount run; it is reset at
     * the start of each run.
     */
    ArrayList<Integer> mGroupedAccountIds = new ArrayList<Integer>();
	/**
	 * Accounts with group id -1 each get a group of their own. Accounts sharing a group id are
	 * gathered into the group of the first such account in array order. mGroupedAccountIds holds
	 * account ids already placed, so each account appears in exactly one group.
	 */
	private void groupAccount() {
		ArrayList<AccountGroupItem> groupItems = new ArrayList<AccountGroupItem>();
		mGroupedAccountIds.clear();
		mGroupedAccountIds = new ArrayList<Integer>();
		if (DEBUG) {
			Log.i(TAG, "All account info before group ============================= ");
			for (int i = 0; i < mAccounts.length; i++) {
				Log.i(TAG, "account[" + i + "] Id : "
						+ mAccounts[i].getAccountID() 
						+ " isRegister : "
						+ mAccounts[i].getRegistered());
			}
		}
		// add all account to list
		for (int i = 0; i < mAccounts.length; i++) {
			// Skips accounts already pulled into an earlier group. For example, ids 0..3 with
			// group ids -1, 2, -1, 2 give the groups [0], [1, 3] and [2], and id 3 is skipped
			// here.
			if (mGroupedAccountIds.contains(mAccounts[i].getAccountID()))
				continue;
			
	        AccountGroupItem groupItem = new AccountGroupItem();
	        Log.i(TAG, "new AccountGroupItem() .....");
	        groupItem.mGroupId = mAccounts[i].getGroupID();
	        BridgeAccount firstAccount = createBridgeAccount(mAccounts[i]);
	        groupItem.addAccountToList(firstAccount);
	        mGroupedAccountIds.add(mAccounts[i].getAccountID());

	        // j also visits i itself, but account i was just recorded as grouped, so
	        // isAlreadyGrouped keeps it from being added twice.
	        for (int j = 0; j < mAccounts.length; j++) {
				// Group id -1 means ungrouped, so no other account is ever merged with it even
				// when another account also has -1.
				if (mAccounts[i].getGroupID() != -1&& mAccounts[i].getGroupID() == mAccounts[j].getGroupID()){
					if(!isAlreadyGrouped(mAccounts[j].getAccountID())){
			        	BridgeAccount memberAccount = createBridgeAccount(mAccounts[j]);
			            groupItem.addAccountToList(memberAccount);
			            mGroupedAccountIds.add(mAccounts[j].getAccountID());
					}
				}
			}
	        groupItems.add(groupItem);
		}

		// carry the state of matching accounts over from the previous grouping
        for (AccountGroupItem item : groupItems) {
            for (BridgeAccount bridgeAccount : item.mList) {
            		// The match is on group id and SIP server, not account id, so two accounts in
            		// one group with the same server both take the state of the first old entry
            		// found.
            		BridgeAccount oldAccount = getBridgeAccount(bridgeAccount);
            		if(null != oldAccount){
            			bridgeAccount.setIsActive(oldAccount.isActive());
                		bridgeAccount.setSipServer(oldAccount.getSipServer());
                		bridgeAccount.setSipUserId(oldAccount.getSipUserId());
                		bridgeAccount.setGroupId(oldAccount.getGroupId());
            		}
            }
        }
		
		// This clear must come after the state copy above, because getBridgeAccount searches the
		// previous contents of this list.
		mAccountGroupItems.clear();
        // The mode flag is read once per regroup; when it is "1", each group of two or more gives
        // up its last member as standby.
        boolean isEnableAvaya = "1".equals(NvramJNI.nvramGet("avaya_mode"));
		for (AccountGroupItem item : groupItems) {
			if(isEnableAvaya){
				item.reinitAccountList();
			}
			mAccountGroupItems.add(item);
		}
		if (DEBUG) {
			for (AccountGroupItem item : mAccountGroupItems) {
	            Log.i(TAG, "GroupId : " + item.mGroupId + "   GroupSize : " + item.mList.size() + "==============");
	            for (BridgeAccount bridgeAccount : item.mList) {
	                Log.i(TAG, "AccountID : " + bridgeAccount.getAccountId() + 
	                "   AccountName : " + bridgeAccount.getAccountName() + "  IsRegister : " + bridgeAccount.isRegistered() + "  HasUsed : "
		                + bridgeAccount.isHasUsed() + "  IsActive : " + bridgeAccount.isActive());
	            }
	        }
		}
	}
	
	/**
	 * New entries start with hasUsed false and active true; only these defaults or the state
	 * copied from a previous grouping set them.
	 */
	private BridgeAccount createBridgeAccount(Account account){
		BridgeAccount bridgeAccount = new BridgeAccount();
        bridgeAccount.setAccountId(account.getAccountID());
        bridgeAccount.setAccountName(account.getAccountName());
        bridgeAccount.setGroupId(account.getGroupID());
        bridgeAccount.setSipServer(account.getSipServer());
        bridgeAccount.setSipUserId(account.getSipUserID());
        bridgeAccount.setIsRegistered(account.getRegistered());
        return bridgeAccount;
	}
	
	/**
	 * Looks up the previous grouping's entry for the same group id and SIP server; it returns null
	 * for a null argument or when nothing matches.
	 */
	private BridgeAccount getBridgeAccount(BridgeAccount account) {
		if (null == account)
			return null;
		for (AccountGroupItem item : mAccountGroupItems) {
			for (BridgeAccount bridgeAccount : item.mList) {
				if (bridgeAccount.getGroupId() == account.getGroupId() && bridgeAccount.getSipServer().equals(account.getSipServer()))
					return bridgeAccount;
			}
		}
		return null;
	}
	
    private boolean isAlreadyGrouped(int id){
    	for(Integer groupedId : mGroupedAccountIds){
    		if(id == groupedId.intValue()){
    			return true;
    		}
    	}
    	return false;
    }
	
    /**
     * Marks one entry per call as used so that later lookups skip it. The group is found through
     * its currently shown account's group id.
     */
    public void setAccountHasUsed(Account failedAccount) {
    	if(null == failedAccount){
    		return;
    	}
        if (DEBUG)Log.i(TAG, "set Account Has Used ...  account Id :  " + failedAccount.getAccountID());
        for (AccountGroupItem item : mAccountGroupItems) {
        	if(null == item || null == item.getShowAccount()){
        		continue;
        	}
            if (item.getShowAccount().getGroupID() == failedAccount.getGroupID()) {
            	// In standby mode, an unused standby on the failed account's server takes the mark
            	// first, and the list is left unchanged.
            	if (null != item.getStandbyBridgeAccount() 
                		&& "1".equals(NvramJNI.nvramGet("avaya_mode")) 
                		&& !item.getStandbyBridgeAccount().isHasUsed()
                		&& item.getStandbyBridgeAccount().getSipServer().equals(failedAccount.getSipServer())) {
            		item.getStandbyBridgeAccount().setHasUsed(true);
            		return;
            	}
                // Otherwise the first unused list entry on the same group and server is marked; if
                // all are already used, nothing changes.
                for (BridgeAccount bridgeAccount : item.mList) {
                	if (bridgeAccount.getGroupId() == failedAccount.getGroupID() 
                			&& bridgeAccount.getSipServer().equals(failedAccount.getSipServer()) 
                			&& !bridgeAccount.isHasUsed()) {
                		if (DEBUG)Log.i(TAG, "account Id : " + bridgeAccount.getAccountId());
                        bridgeAccount.setHasUsed(true);
                        return;
                    }
                }
            }
        }
    }
	
    /**
     * Sets the active flag of the first entry matching the failed account's group and server,
     * whether or not it was already used.
     */
    public void setAccountActive(Account failedAccount, int errorCode) {
    	if(null == failedAccount){
    		return;
    	}
    	if (DEBUG)Log.i(TAG, "set Account Active ...  account Id :  " + failedAccount.getAccountID() + "  errorCode : " + errorCode);
        for (AccountGroupItem item : mAccountGroupItems) {
        	if(null == item || null == item.getShowAccount()){
        		continue;
        	}
            if (item.getShowAccount().getGroupID() == failedAccount.getGroupID()) {
                for (BridgeAccount bridgeAccount : item.mList) {
                	if (bridgeAccount.getGroupId() == failedAccount.getGroupID() 
                			&& bridgeAccount.getSipServer().equals(failedAccount.getSipServer())) {
                		
                		if (DEBUG)Log.i(TAG, "account Id : " + bridgeAccount.getAccountId());
                		
                		// A retry code makes the entry inactive, so the first pass of
                		// getNextAccount skips it and prefers other members; any other code leaves
                		// it eligible.
                		if(isRetryErrorCode(errorCode)){
                			// the error code is belong to retry, then active is false
                			bridgeAccount.setIsActive(false);
                		}else{
                			// don't need retry, the active is true
                			bridgeAccount.setIsActive(true);
                		}
                        return;
                    }
                }
            }
        }
    }
    
    /**
     * Linear search of mRetryErrorCode; codes not listed, including negative ones, return false.
     */
    public boolean isRetryErrorCode(int errorCode){
    	for(int i =0; i < mRetryErrorCode.length; i++){
    		if( errorCode == mRetryErrorCode[i]){
    			return true;
    		}
    	}
    	return false;
    }

    /**
     * Returns null at once for ungrouped accounts (group id -1). Otherwise it makes two passes
     * over the matching group, preferring active unused members and then any unused member.
     */
    public Account getNextAccount(Account failedAccount) {
    	if(null == failedAccount || failedAccount.getGroupID() == -1){
    		return null;
    	}
    	Account nextAccount = null;
    	for (AccountGroupItem item : mAccountGroupItems) {
    		if(null == item || null == item.getShowAccount()){
        		continue;
        	}
    		if(item.getShowAccount().getGroupID() == failedAccount.getGroupID()){
    			for(BridgeAccount bridgeAccount : item.mList){
    				if (DEBUG)Log.i(TAG, "accountName : " + bridgeAccount.getAccountName() + "   isActive : " + bridgeAccount.isActive() + "   isHasUsed : " + bridgeAccount.isHasUsed());
    				// Registration is checked on the Account fetched from AccountManager, not on
    				// the cached BridgeAccount flag, so an entry that is unregistered now is
    				// passed over.
    				if(bridgeAccount.isActive() && !bridgeAccount.isHasUsed()){
    					nextAccount = AccountManager.instance().getAccountByAccountID(mContext, bridgeAccount.getAccountId());
    					if (DEBUG)Log.i(TAG, "nextAccount isRegister: " + nextAccount.getRegistered());
    					// An unregistered candidate resets nextAccount, so after the loop it is
    					// non-null only if the method already returned; that makes the check below
    					// always take the fallback path in that case.
    					if (nextAccount.getRegistered()) {
							return nextAccount;
						}else{
							nextAccount = null;
						}
    				}
    			}
    		}
    	}
    	if (DEBUG)Log.i(TAG, "nextAccount 1 : " + nextAccount);
    	// Second pass ignores the active flag, so members made inactive by a retry error code can
    	// still be chosen if they are unused and registered.
    	if(null == nextAccount){
    		for (AccountGroupItem item : mAccountGroupItems) {
    			if(null == item || null == item.getShowAccount()){
            		continue;
            	}
        		if(item.getShowAccount().getGroupID() == failedAccount.getGroupID()){
        			for(BridgeAccount bridgeAccount : item.mList){
        				if (DEBUG)Log.i(TAG, "accountName : " + bridgeAccount.getAccountName() + "   isHasUsed : " + bridgeAccount.isHasUsed());
        				if(!bridgeAccount.isHasUsed()){
        					nextAccount = AccountManager.instance().getAccountByAccountID(mContext, bridgeAccount.getAccountId());
        					if (DEBUG)Log.i(TAG, "nextAccount isRegister : " + nextAccount.getRegistered());
        					if (nextAccount.getRegistered()) {
    							return nextAccount;
    						}else {
    							nextAccount = null;
    						}
        				}
        			}
        		}
        	}
    	}
    	if (DEBUG)Log.i(TAG, "nextAccount 2 : " + nextAccount);
    	return nextAccount;
    }
	
	/**
	 * Returns the standby of the first group whose shown account shares the failed account's group
	 * id, or null if there is none or reinitAccountList never set one.
	 */
	public Account getStandbyAccount(Account failedAccount){
		if(null == failedAccount){
    		return null;
    	}
		for (AccountGroupItem item : mAccountGroupItems) {
			if(null == item || null == item.getShowAccount()){
        		continue;
        	}
    		if(item.getShowAccount().getGroupID() == failedAccount.getGroupID()){
    			return item.getStandbyAccount();
    		}
    	}
		return null;
	}
	
	/**
	 * A null account or no matching group counts as used (true), so callers will not try a
	 * standby.
	 */
	public boolean isStandbyAccountUsed(Account failedAccount){
		if(null == failedAccount){
    		return true;
    	}
		for (AccountGroupItem item : mAccountGroupItems) {
			if(null == item || null == item.getShowAccount()){
        		continue;
        	}
    		if(item.getShowAccount().getGroupID() == failedAccount.getGroupID()){
    			return item.isStandbyAccountUsed();
    		}
    	}
		return true;
	}
	
	/**
	 * The standby is matched on account id and server, but list entries on group id and server, so
	 * any entry in the same group and server may take the flag.
	 */
	public void setBridgeAccountActive(Account account, boolean active){
		if(null == account){
    		return;
    	}
		if (DEBUG)Log.i(TAG, "set Bridge Account Active ...   AccountName : " + account.getAccountName() + "  isActive : " + active);
		for (AccountGroupItem item : mAccountGroupItems) {
			// The standby check runs only in standby mode and comes before the list scan, so a
			// standby match wins within each group.
			if(null != item.getStandbyBridgeAccount() 
					&& "1".equals(NvramJNI.nvramGet("avaya_mode")) 
					&& item.getStandbyBridgeAccount().getAccountId() == account.getAccountID()
					&& item.getStandbyBridgeAccount().getSipServer().equals(account.getSipServer())){
				item.getStandbyBridgeAccount().setIsActive(active);
				return;
			}
            for (BridgeAccount bridgeAccount : item.mList) {
            	if (bridgeAccount.getGroupId() == account.getGroupID() 
            			&& bridgeAccount.getSipServer().equals(account.getSipServer())) {
            		bridgeAccount.setIsActive(active);
                    return;
                }
            }
        }
	}

    /**
     * Clears every used mark so that failover can start again from the first member; the standby
     * is cleared only while the mode flag is "1".
     */
    public void reInitAllAccountToDefault() {
        Log.i(TAG, "reInit All Account To Default ...");
        for (AccountGroupItem item : mAccountGroupItems) {
            for (BridgeAccount bridgeAccount : item.mList) {
                Log.i(TAG, "AccountId : " + bridgeAccount.getAccountId() + "   hasUsed : " + bridgeAccount.isHasUsed());
                bridgeAccount.setHasUsed(false);
            }
            if (null != item.getStandbyBridgeAccount() && "1".equals(NvramJNI.nvramGet("avaya_mode"))) {
                item.getStandbyBridgeAccount().setHasUsed(false);
            }
        }
    }

    /**
     * Finds the group that holds this account, by account id and SIP server, then lets that group
     * decide. It returns false when the account is in no group.
     */
    public boolean isAllowAddLyncAccount(Account account) {
        if (null == account) {
            return false;
        }
        for (AccountGroupItem item : mAccountGroupItems) {
            for (BridgeAccount bridgeAccount : item.mList) {
                if (bridgeAccount.getAccountId() == account.getAccountID() && bridgeAccount.getSipServer().equals(account.getSipServer())) {
                    return item.isAllowAddLyncAccount();
                }
            }
            if (null != item.getStandbyBridgeAccount() && "1".equals(NvramJNI.nvramGet("avaya_mode"))
                    && item.getStandbyBridgeAccount().getAccountId() == account.getAccountID()
                    && item.getStandbyBridgeAccount().getSipServer().equals(account.getSipServer())) {
                return item.isAllowAddLyncAccount();
            }
        }
        return false;
    }
    
    public boolean isVideo() {
		return mIsVideo;
	}
	
	public void setIsVideo(boolean mIsVideo) {
		this.mIsVideo = mIsVideo;
	}
	
	public String getCallNumber() {
		return mCallNumber;
	}
	
	public void setCallNumber(String mCallNumber) {
		this.mCallNumber = mCallNumber;
	}
		
	public String getHeaderString() {
		return mHeaderString;
	}
	
	public void setHeaderString(String mHeaderString) {
		this.mHeaderString = mHeaderString;
	}
	
	public int getCallType() {
		return mCallType;
	}
	
	public void setCallType(int mCallType) {
		this.mCallType = mCallType;
	}
	
	/**
	 * Per-account copy of the Account fields used for grouping, plus the failover state that
	 * survives regrouping.
	 */
	class BridgeAccount {
		boolean mHasUsed = false;
		boolean mIsActive = true;
		boolean mIsRegistered = false;
		int mAccountId = -1;
		int mGroupId = -1;
		String mSipUserId;
		String mSipServer;
		String mAccountName;

		public BridgeAccount() {
		}

		public boolean isHasUsed() {
			return mHasUsed;
		}

		public void setHasUsed(boolean mHasUsed) {
			this.mHasUsed = mHasUsed;
		}

		public boolean isActive() {
			return mIsActive;
		}

		public void setIsActive(boolean mIsActive) {
			this.mIsActive = mIsActive;
		}

		public boolean isRegistered() {
			return mIsRegistered;
		}

		public void setIsRegistered(boolean mIsRegistered) {
			this.mIsRegistered = mIsRegistered;
		}

		public int getAccountId() {
			return mAccountId;
		}

		public void setAccountId(int mAccountId) {
			this.mAccountId = mAccountId;
		}

		public int getGroupId() {
			return mGroupId;
		}

		public void setGroupId(int mGroupId) {
			this.mGroupId = mGroupId;
		}

		public String getSipUserId() {
			return mSipUserId;
		}

		public void setSipUserId(String mSipUserId) {
			this.mSipUserId = mSipUserId;
		}

		public String getSipServer() {
			return mSipServer;
		}

		public void setSipServer(String mSipServer) {
			this.mSipServer = mSipServer;
		}

		public String getAccountName() {
			return mAccountName;
		}

		public void setAccountName(String mAccountName) {
			this.mAccountName = mAccountName;
		}
	}
	
	/**
	 * One group: the members in array order, plus an optional standby entry that is set only by
	 * reinitAccountList.
	 */
	public class AccountGroupItem {
		int mGroupId = -1;
		BridgeAccount mStandbyAccount;
		ArrayList<BridgeAccount> mList = new ArrayList<BridgeAccount>();

		public void addAccountToList(BridgeAccount account) {
			mList.add(account);
		}

		public int getGroupId() {
			return mGroupId;
		}

		public void setGroupId(int groupId) {
			this.mGroupId = groupId;
		}
        
        // the last account of the group becomes the standby account
        public void reinitAccountList(){
			// Groups of zero or one member are left whole, so every list keeps at least one entry.
			// For example, [1, 3] becomes list [1] with standby 3.
			int size = mList.size();
			if(size <= 1){
				return;
			}
			mStandbyAccount = mList.get(size-1);
			mList.remove(size-1);
		}
        /**
         * Resolves the standby by account id through AccountManager using the outer mContext, so
         * setContext must have been called.
         */
        public Account getStandbyAccount(){
			if(null == mStandbyAccount){
				return null;
			}
			return AccountManager.instance().getAccountByAccountID(mContext, mStandbyAccount.getAccountId());
		}
		
		public BridgeAccount getStandbyBridgeAccount(){
			return mStandbyAccount;
		}
		
		/**
		 * Requires a standby to exist, since it reads mStandbyAccount directly.
		 */
		public boolean isStandbyAccountUsed(){
			return mStandbyAccount.isHasUsed();
		}

		/**
		 * The first member on the fixed SIP host with account id 5 decides: true only when it is
		 * the group's sole member. Groups without such a member return false.
		 */
		public boolean isAllowAddLyncAccount() {
			for(BridgeAccount bridgeAccount : mList){
				Log.i(TAG, "bridgeAccount.getSipServer() : "+bridgeAccount.getSipServer());
				Log.i(TAG, "bridgeAccount.getAccountId() : "+bridgeAccount.getAccountId());
				if(bridgeAccount.getSipServer().contains("sip.ipvideotalk.com")&&bridgeAccount.getAccountId() == 5){
					if(mList.size() == 1){
						return true;
					}else{
						return false;
					}
				}
			}
			return false;
		}
		
		/**
		 * Fallback order: the first registered, active and unused member; then the first
		 * registered and unused member; then a registered standby while the mode flag is "1".
		 */
		public Account getShowAccount(){
			BridgeAccount showAccount = null;
			for(BridgeAccount bridgeAccount : mList){
				if(bridgeAccount.isRegistered() && bridgeAccount.isActive() && !bridgeAccount.isHasUsed()){
					showAccount = bridgeAccount;
					break;
				}
			}
			if (null == showAccount) {
				for(BridgeAccount bridgeAccount : mList){
					if(bridgeAccount.isRegistered() && !bridgeAccount.isHasUsed()){
						showAccount = bridgeAccount;
						break;
					}
				}
			}
	    	if (null == showAccount && null != mStandbyAccount && "1".equals(NvramJNI.nvramGet("avaya_mode")) && mStandbyAccount.isRegistered()) {
	    		showAccount = mStandbyAccount;
			}
			if(null == showAccount){
				// Last resort when nothing qualifies; this relies on the list never being empty,
				// which reinitAccountList keeps true.
				showAccount = mList.get(0);
			}
			return AccountManager.instance().getAccountByAccountID(mContext, showAccount.getAccountId());
		}
	}

}
