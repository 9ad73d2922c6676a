/*
 * Pairs four notification trigger constants (incoming call, SMS, Gmail, Twitter) with the executor
 * name string each one carries in str.
 */
package jp.co.norvazo.cal.w770riiiver.obdanex

/**
 * クラス名に関するenum class
 */
enum class iiideaNotification(val str: String) {
    W770_INCOMING_CALL_TRIGGER_EXECUTOR("W770IncomingCallTriggerExecutor"),
    W770_RECEIVE_SMS_TRIGGER_EXECUTOR("W770ReceiveSMSTriggerExecutor"),
    W770_RECEIVE_GMAIL_TRIGGER_EXECUTOR("W770ReceiveGmailTriggerExecutor"),
    W770_TWITTER_NOTIFY_TRIGGER_EXECUTOR("W770TwitterNotifyTriggerExecutor"),

}
