package com.base.module.phone.service;

import com.base.module.phone.service.IPhoneStatusListener;
import com.base.module.phone.service.LineObj;

/** The phone app's call status service, bound with the action "com.base.module.phone.service.CallStatusService". */
interface ICallStatusService {
    boolean isCallViewShow();
    boolean isBusy();
    int getLineStatus(int account);
    LineObj getLineObj(int account);
    LineObj[] getAllLineObjs();
    void setOnPhoneStatusListener(IPhoneStatusListener listener);
    void removePhoneStatusListener(IPhoneStatusListener listener);
    void endCall(int account);
    void endAllCall();
    boolean startRecord();
    void stopRecord();
    boolean isHookOn();
}
