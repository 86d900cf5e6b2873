package com.base.module.phone.service;

/** Told by the call status service when a line's status changes. */
interface IPhoneStatusListener {
    void onPhoneStatusChanged(int line, int status);
}
