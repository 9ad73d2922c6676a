/*
 * Holds shared constants: string identifiers for the trigger executors, and small integer codes
 * that place an executor in one of three categories.
 */
package jp.co.norvazo.cal.w770riiiver.obdanex

object ObdanexConstants {
    const val W770_RECEIVE_MAIL_TRIGGER_EXECUTOR = "W770ReceiveMailTriggerExecutor"
    const val W770_RECEIVE_GMAIL_TRIGGER_EXECUTOR = "W770ReceiveGmailTriggerExecutor"
    const val W770_RECEIVE_SMS_TRIGGER_EXECUTOR = "W770ReceiveSMSTriggerExecutor"
    const val W770_INCOMING_CALL_TRIGGER_EXECUTOR = "W770IncomingCallTriggerExecutor"
    const val W770_WATCH_TRIGGER_EXECUTOR = "W770WatchTriggerExecutor"
    const val W770_APP_NOTIFY_TRIGGER_EXECUTOR = "W770AppNotifyTriggerExecutor"
    const val W770_IDED_APP_NOTIFY_TRIGGER_EXECUTOR = "W770IDedAppNotifyTriggerExecutor"
    /**
     * Differs from the identifier above only by the trailing 2, so the two stay separate keys.
     */
    const val W770_IDED_APP_NOTIFY_TRIGGER_EXECUTOR_2 = "W770IDedAppNotifyTriggerExecutor2"
    const val W770_TWITTER_NOTIFY_TRIGGER_EXECUTOR = "W770TwitterNotifyTriggerExecutor"

    /**
     * Category codes run from 0 to 2: notify, trigger, other.
     */
    const val NOTIFY_EXECUTOR = 0
    const val TRIGGER_EXECUTOR = 1
    const val OTHER_EXECUTOR = 2
}
