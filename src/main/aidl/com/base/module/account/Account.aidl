package com.base.module.account;

parcelable Account;
