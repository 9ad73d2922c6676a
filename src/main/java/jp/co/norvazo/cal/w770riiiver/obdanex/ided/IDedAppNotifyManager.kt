/*
 * Keeps lists of bundle IDs in SharedPrefs as comma-separated strings and converts them to and
 * from lists on each call. addBundleIdList reads the whole notify list, moves or inserts the ID at
 * the front, caps the list at MAX_COUNT and writes it back through convertListToComma.
 * readBundleIdList then returns entries from the front, newest first. The resolve list is replaced
 * wholesale and read back with blanks dropped, while getFilterList parses a separate JSON map for
 * one applet.
 */
package jp.co.norvazo.cal.w770riiiver.obdanex.ided

import android.content.Context

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.util.ArrayList
import java.util.HashMap

import jp.co.norvazo.cal.w770riiiver.util.Logger
import jp.co.norvazo.cal.w770riiiver.util.SharedPrefs

class IDedAppNotifyManager {

    companion object {
        /**
         * Cap on the notify list size enforced by addBundleIdList.
         */
        private const val MAX_COUNT = 100
    }

    /**
     * iDed通知を行ったアプリのリストに対してBundleIdを追加する。
     *
     * リストの内容は、保存された全件をリスト化したものではなく、最低1回はiDedの通知を行った
     * ことのあるアプリの一意なBundleIdを最大100件保存したリストである。
     *
     * 同一のBundleIdのものがあれば、その時点で削除して追加する(最新の状態)。
     * 100件以上ある場合は、一番後に追加されたもの(古いもの)を削除する。
     *
     * @param context context
     * @param bundleId 追加対象のBundleId
     */
    fun addBundleIdList(context: Context, bundleId: String) {
        val allBundleIdList: MutableList<String> = readAllBundleIdList(context)

        // Removing an existing copy keeps IDs unique and moves a re-added ID to the front; e.g.
        // stored "b,a" plus "a" becomes [b], then [a,b], written as "a,b".
        if (allBundleIdList.contains(bundleId)) {
            Logger.d("[BundleId]同一BundleIdを削除")
            allBundleIdList.remove(bundleId)
        }

        // Index MAX_COUNT - 1 is the tail, the oldest entry, because new IDs go in at index 0;
        // this runs after duplicate removal, so re-adding an ID drops nothing.
        if (allBundleIdList.size == MAX_COUNT) {
            Logger.d("[BundleId]Idリストが100件以上あるので一番古いIdを削除")
            allBundleIdList.removeAt(MAX_COUNT - 1)
        }

        allBundleIdList.add(0, bundleId)

        SharedPrefs.storeIDedAppNotifyList(context, convertListToComma(allBundleIdList))
    }

    /**
     * iDed通知を行ったアプリの最新の一意なBundleIdを指定件数分取得する。
     *
     * リストの内容は、保存された全件をリスト化したものではなく、最低1回はiDedの通知を行った
     * ことのあるアプリの一意なBundleIdを最大100件保存したリストである。
     *
     * SharedPrefsに保存されているBundleIdリストは、カンマ区切の文字列であるため、
     * リスト化して返却する。
     *
     * @param context context
     * @param bundleIdCount リストに格納するBundleIdの件数
     * @return BundleIdリスト
     */
    fun readBundleIdList(context: Context, bundleIdCount: Int): List<String> {

        val strBundleIdList = SharedPrefs.getIDedAppNotifyList(context)
        val bundleIdList = strBundleIdList.split(",").toMutableList()
        val resultList = ArrayList<String>()

        var count = 0

        for (bundleId in bundleIdList) {
            // Stops after bundleIdCount non-empty IDs, so the newest are kept; a count of zero or
            // less gives an empty list. E.g. "a,,b,c" with 2 gives [a, b].
            if (count >= bundleIdCount) {
                break
            }

            // Empty pieces come from an empty stored string or adjacent commas and are neither
            // returned nor counted.
            if (bundleId == "") {
                continue
            }

            resultList.add(bundleId)

            count++
        }

        return resultList
    }

    /**
     * iDed通知を行ったアプリの最新の一意なBundleIdを全件取得する。
     *
     * リストの内容は、保存された全件をリスト化したものではなく、最低1回はiDedの通知を行った
     * ことのあるアプリの一意なBundleIdを最大100件保存したリストである。
     *
     * SharedPrefsに保存されているBundleIdリストは、カンマ区切の文字列であるため、
     * リスト化して返却する。
     *
     * @param context Context
     * @return BundleIdリスト
     */
    private fun readAllBundleIdList(context: Context): MutableList<String> {
        val strBundleIdList = SharedPrefs.getIDedAppNotifyList(context)

        // An empty stored string splits into one empty element, not an empty list, and it is
        // returned as is.
        return strBundleIdList.split(",").toMutableList()
    }

    fun addResolveBundleIdList(context: Context, newBundleIdList: List<String>) {
        SharedPrefs.storeResolveBundleIdList(context, convertListToComma(newBundleIdList))
    }

    fun readResolveBundleIdList(context: Context): List<String> {
        val resultList = ArrayList<String>()

        val strBundleIdList = SharedPrefs.getResolveBundleIdList(context)
        val bundleIdList = strBundleIdList.split(",").toMutableList()

        for (bundleId in bundleIdList) {

            if (bundleId == "") {
                continue
            }

            resultList.add(bundleId)
        }

        return resultList
    }

    /**
     * 変換BundleIdリストをカンマ区切の文字列へ変換する。
     *
     * @param bundleIdList BundleIdリスト
     * @return カンマ区切の文字列
     */
    private fun convertListToComma(bundleIdList: List<String>):String {
        val stringBuilder = StringBuilder()

        for (bundleId in bundleIdList) {
            // Every ID gets a trailing comma and the last one is trimmed below, so [a, b] becomes
            // "a,b" and an empty list becomes "".
            stringBuilder.append(bundleId).append(",")
        }

        if (stringBuilder.isNotEmpty()) {
            stringBuilder.setLength(stringBuilder.length - 1)
        }

        Logger.d("[BundleId]カンマ区切に変換 : $stringBuilder")

        return stringBuilder.toString()
    }

    /**
     * 対象のAppletIDに設定されたフィルタリストを取得する。
     *
     */
    fun getFilterList(context: Context, appletId: String): List<String> {
        val filterList = ArrayList<String>()
        val filterStrList = SharedPrefs.getIDedAppNotifyFilterList(context, appletId)

        // Missing or empty stored data yields an empty list without parsing.
        if (filterStrList != null && filterStrList != "") {
            //リスト化
            val gson = Gson()
            // The JSON maps applet IDs to comma-separated filter text; Gson builds each value as a
            // StringBuilder, hence toString before splitting.
            val type = object : TypeToken<HashMap<String, StringBuilder>>() {}.type
            val filterMap: HashMap<String, StringBuilder> = gson.fromJson(filterStrList, type)
            if (filterMap.containsKey(appletId)) {
                val filter = filterMap[appletId].toString().split(",")

                filter.forEach loop@{
                    // Returning to the label skips only this element, not the method.
                    if (it == "") {
                        return@loop
                    }

                    filterList.add(it)
                }
            }
        }

        return filterList
    }
}
