/*
 * Saves which applets are active as JSON maps from applet id to the string "true" and uses saved
 * maps to restore state. The create methods read iiideaData wrappers, skip those with no iiidea,
 * and build maps of all active applets, active button-triggered applets, or active crown-triggered
 * applets. The load methods read a saved string from SharedPrefs and match its keys against
 * ERApplet ids. notificationLoad and automationLoad activate matching applets through
 * ObdanexSDKManager, while triggerLoad and crownLoad only store an id on WatchAppApplication.
 */
package jp.co.norvazo.cal.w770riiiver.obdanex.recyclerviews

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.obdanex.sdk.ersdk.ERApplet
import jp.co.norvazo.cal.w770riiiver.WatchAppApplication
import jp.co.norvazo.cal.w770riiiver.obdanex.ObdanexSDKManager
import jp.co.norvazo.cal.w770riiiver.obdanex.iiideaData
import jp.co.norvazo.cal.w770riiiver.util.SharedPrefs

/**
 * Keys read with getBoolean from an applet's trigger block pref to decide whether it belongs in
 * the button or crown map.
 */
private const val APPLET_IS_BUTTON_TRIGGER = "isButtonTrigger"
private const val APPLET_IS_CROWN_TRIGGER = "isCrownTrigger"

/**
 * Class for saving and restoring applet states
 */
class AppletState {

    /**
     * Creates a JSON string of the ids of all activated applets
     */
    fun createState(applets: List<iiideaData>): String {
        // Keyed by applet id, so applets sharing an id collapse into one entry; only activated
        // applets are added, so every value is "true". For example, active ids a and b plus one
        // inactive applet give {"a":"true","b":"true"}, with key order not fixed because this is a
        // HashMap.
        val activeAppletMap = HashMap<String, String>()

        for (applet in applets) {
            val erApplet = applet.iiidea ?: continue
            val isActivated = erApplet.isActivated

            if (isActivated) {
                activeAppletMap[erApplet.id] = isActivated.toString()
            }
        }

        // An empty list, or a list with no activated applets, gives "{}".
        return Gson().toJson(activeAppletMap)
    }

    /**
     * Creates a JSON string of the ids of activated applets triggered by the button
     */
    fun createButtonState(applets: List<iiideaData>): String {
        val activeButtonAppletMap = HashMap<String, String>()

        for (applet in applets) {
            val erApplet = applet.iiidea ?: continue
            val isActivated = erApplet.isActivated

            if (isActivated) {
                // The user pref takes precedence; the default pref is used only when the user pref
                // is null.
                var pref = erApplet.triggerBlockUserPref
                if(pref == null){
                    pref = erApplet.triggerBlockDefaultPref
                }

                // An active applet is kept only when its chosen pref has the button flag set to
                // true.
                if (pref!!.getBoolean(APPLET_IS_BUTTON_TRIGGER)) {
                    activeButtonAppletMap[erApplet.id] = isActivated.toString()
                }
            }
        }

        return Gson().toJson(activeButtonAppletMap)
    }

    /**
     * Creates a JSON string of the ids of activated applets triggered by the crown
     */
    fun createCrownState(applets: List<iiideaData>): String {
        val activeCrownAppletMap = HashMap<String, String>()

        for (applet in applets) {
            val erApplet = applet.iiidea ?: continue
            val isActivated = erApplet.isActivated

            if (isActivated) {
                var pref = erApplet.triggerBlockUserPref
                if(pref == null){
                    pref = erApplet.triggerBlockDefaultPref
                }

                // Same selection as the button case, but using the crown flag.
                if (pref!!.getBoolean(APPLET_IS_CROWN_TRIGGER)) {
                    activeCrownAppletMap[erApplet.id] = isActivated.toString()
                }
            }
        }

        return Gson().toJson(activeCrownAppletMap)
    }

    /**
     * Activates the saved notification applets that are not activated yet
     */
    fun notificationLoad(context: Context, applets: List<ERApplet>) {
        val appletMapState = SharedPrefs.getNotificationState(context)

        // A null or empty saved string means nothing was stored, so the method does no work.
        if(appletMapState != null && appletMapState != "") {
            val gson = Gson()
            val type = object : TypeToken<HashMap<String, String>>() {}.type
            // Parsed back into the id-to-value shape that the create methods write.
            var appletMap: HashMap<String, String> = gson.fromJson(appletMapState, type)

            // Every saved id is compared with every applet, so the cost grows with saved entries
            // times applets; saved ids with no matching applet are ignored.
            for (alpha in appletMap) {
                for (applet in applets) {
                    if (applet.id == alpha.key) {
                        if (alpha.value == "true" && !applet.isActivated) {
                            // Already active applets are skipped, so activate is not called twice
                            // for them; the callback discards both the success flag and the error.
                            ObdanexSDKManager.activate(context, applet) { success, error ->

                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Restores the saved button trigger applet
     */
    fun triggerLoad(context: Context, applets: List<ERApplet>) {
        val appletMapState = SharedPrefs.getButtonTriggerState(context)

        if(appletMapState != null && appletMapState != "") {
            val gson = Gson()
            val type = object : TypeToken<HashMap<String, String>>() {}.type
            var appletMap: HashMap<String, String> = gson.fromJson(appletMapState, type)

            for (alpha in appletMap) {
                for (applet in applets) {
                    if (applet.id == alpha.key) {
                        if (alpha.value == "true") {
                            // The field holds a single id, so when several saved ids match, the
                            // one visited last in HashMap order is kept, and that order is not
                            // defined.
                            WatchAppApplication.ButtonTriggerActive = applet.id
                        }
                    }
                }
            }
        }
    }

    /**
     * Restores the saved crown trigger applet
     */
    fun crownLoad(context: Context, applets: List<ERApplet>) {
        val appletMapState = SharedPrefs.getCrownTriggerState(context)

        if(appletMapState != null && appletMapState != "") {
            val gson = Gson()
            val type = object : TypeToken<HashMap<String, String>>() {}.type
            val appletMap: HashMap<String, String> = gson.fromJson(appletMapState, type)

            for (alpha in appletMap) {
                for (applet in applets) {
                    if (applet.id == alpha.key) {
                        if (alpha.value == "true") {
                            // Like triggerLoad, the last matching id in map order is the one kept.
                            WatchAppApplication.CrownTriggerActive = applet.id
                        }
                    }
                }
            }
        }
    }

    /**
     * Activates the saved automation applets that are not activated yet
     */
    fun automationLoad(context: Context, applets: List<ERApplet>) {
        val appletMapState = SharedPrefs.getAutomationState(context)

        if(appletMapState != null && appletMapState != "") {
            val gson = Gson()
            val type = object : TypeToken<HashMap<String, String>>() {}.type
            var appletMap: HashMap<String, String> = gson.fromJson(appletMapState, type)

            for (alpha in appletMap) {
                for (applet in applets) {
                    if (applet.id == alpha.key) {
                        if (alpha.value == "true" && !applet.isActivated) {
                            // Only saved applets that are still inactive are activated, and the
                            // result is discarded here as well.
                            ObdanexSDKManager.activate(context, applet) { success, error ->

                            }
                        }
                    }
                }
            }
        }
    }
}
