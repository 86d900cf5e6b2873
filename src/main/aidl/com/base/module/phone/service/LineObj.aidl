package com.base.module.phone.service;

parcelable LineObj;
