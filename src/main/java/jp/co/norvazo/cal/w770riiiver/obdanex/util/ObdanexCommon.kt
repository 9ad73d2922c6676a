/*
 * Filters a list of applets by the number getExecuteType gives their trigger executor name, and
 * optionally by whether each applet's id is in preInList. Each filter keeps the input order and
 * returns a new list.
 */
package jp.co.norvazo.cal.w770riiiver.obdanex.util

import com.obdanex.sdk.ersdk.ERApplet

object ObdanexCommon {
    fun getAllList(
        appletList: List<ERApplet>,
        executor: Int
    ): List<ERApplet> {
        return appletList.filter {
            getExecuteType(it.triggerBlockMetadata.executor) == executor
        }
    }

    fun getPreInList(
        appletList: List<ERApplet>,
        preInList: List<String>,
        executor: Int
    ): List<ERApplet> {
        return appletList.filter {
            preInList.contains(it.id)
        }.filter {
            getExecuteType(it.triggerBlockMetadata.executor) == executor
        }
    }

    fun getList(
        appletList: List<ERApplet>,
        preInList: List<String>,
        executor: Int
    ): List<ERApplet> {
        // Dropping ids found in preInList makes this the exact complement of getPreInList for the
        // same inputs and executor.
        return appletList.filterNot {
            preInList.contains(it.id)
        }.filter {
            getExecuteType(it.triggerBlockMetadata.executor) == executor
        }
    }
    /**
     * Config executor type
     * Notification triggers (apps, mail, SMS, calls): 0
     * Watch: 1
     * Default = 2
     * @param executor (String)
     *
     * @return Int
     */
    fun getExecuteType(executor: String): Int {
        // Names must match exactly, case included: "W770WatchTriggerExecutor" gives 1, while an
        // unlisted or misspelled name falls through to 2.
        return when (executor) {
            "W770IncomingCallTriggerExecutor" -> 0

            "W770ReceiveSMSTriggerExecutor" -> 0

            "W770ReceiveMailTriggerExecutor" -> 0

            "W770ReceiveGmailTriggerExecutor" -> 0

            "W770AppNotifyTriggerExecutor" -> 0

            "W770IDedAppNotifyTriggerExecutor",
            "W770IDedAppNotifyTriggerExecutor2" -> 0

            "W770TwitterNotifyTriggerExecutor" -> 0

            "W770WatchTriggerExecutor" -> 1

            else -> 2
        }
    }
}
