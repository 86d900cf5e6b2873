package com.base.module.account;

import com.base.module.account.Account;

/** The phone's "account_service": the SIP accounts and their registration state. */
interface IAccountService {
    Account[] getAccounts();
    Account getAccountByAccountID(int id);
}
