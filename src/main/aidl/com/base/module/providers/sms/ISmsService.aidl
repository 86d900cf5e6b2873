package com.base.module.providers.sms;

/** The phone app's SMS service, bound with the action "com.base.module.providers.sms.SmsService". */
interface ISmsService {
    long saveSmsAsDraft(int from, String to, String group, String content);
    void sendSms(int from, String to, String group, String content);
    long sendSmsSync(int from, String to, String group, String content);
    void resendFailedSms(long id);
    int sendDraftSms(long smsId);
    int removeSms(int smsIdOrType, int flag);
}
