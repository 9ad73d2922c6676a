package jp.co.norvazo.cal.w770riiiver.obdanex

/**
 * Settings that ObdanexSDKManager hands to the SDK.
 */
object ObdanexSDKConfig {
    /**
     * The SDK loads the watch pieces by class name from this package
     * (ERApplet.loadBlockExecutorClass), so it must be the package of the piececore executors.
     */
    const val pieceCorePackageName = "jp.co.norvazo.cal.w770riiiver.piececore"

    /**
     * The device this app drives. It is sent with the login, store and news pages and with the
     * applet list request, so the server offers only the applets made for it.
     */
    private val deviceIds = listOf("W770")

    fun getDeviceIdList(): List<String> = deviceIds

    fun getDeviceIdArray(): Array<String> = deviceIds.toTypedArray()
}
