/*
 * Keeps a local world time database in step with a remote version. It fetches the remote version
 * text and compares it with the version stored in SharedPrefs. When they differ, it downloads a
 * zip to the app's download path, unpacks it with WebApiUtil.uncompress and then stores the new
 * version. Everything runs in doInBackground under mLock. The task returns early on a null or
 * empty remote version or while BleGattClientCentral reports an update in progress. No result
 * reaches the caller.
 */
package jp.co.norvazo.cal.w770riiiver.webapi;

import android.content.Context;
import android.os.AsyncTask;

import jp.co.norvazo.cal.w770riiiver.ble.BleGattClientCentral;
import jp.co.norvazo.cal.w770riiiver.ble.File;
import jp.co.norvazo.cal.w770riiiver.util.Logger;
import jp.co.norvazo.cal.w770riiiver.util.SharedPrefs;

/**
 * WebAPI：世界時計DB最新版データ取得処理
 */
public class WebApiGetWtdbTask extends AsyncTask<Void, Void, Void> {

    // 世界時計DBのバージョン取得URL
    private static String wtdbVersionUrl = "https://downloads.example/lightdata/wtdb/version.txt";
    // 世界時計DBのダウンロードURL
    private static final String wtdbUrl = "https://downloads.example/lightdata/wtdb/WorldTimeDB.zip";

    private Context mContext; // コンテキスト

    // 排他制御用オブジェクト
    private final Object mLock = new Object();

    /**
     * コンストラクタ
     *
     * @param context Context
     */
    public WebApiGetWtdbTask(Context context) {
        this.mContext = context;
    }

    /**
     * バックグラウンドで実行される。
     */
    @Override
    protected Void doInBackground(Void... params) {
        synchronized (mLock) {
            // 最新の世界時計DBのバージョンを取得
            String newestWtdbVersion = WebApiUtil.getVersion(wtdbVersionUrl);
            // Stopping here on an empty version means storeWtdbVersion is only ever given a
            // non-empty version string.
            if(newestWtdbVersion == null || newestWtdbVersion.isEmpty()) {
                return null;
            }

            BleGattClientCentral bleGattClientCentral = BleGattClientCentral.getInstance(mContext);

            // This check comes after the version fetch, so the request is still made even when the
            // task then stops here.
            if(bleGattClientCentral.isUpdating()) {
                // 現在、更新途中の（更新中の）場合、ダウンロードは行わない
                return null;
            }

            // 世界時計DBバージョンをSharePreferenceから取得
            String dbVersion = SharedPrefs.getWtdbVersion(mContext);

            // バージョンが不一致の場合ダウンロード
            if(dbVersion.equals(newestWtdbVersion)) {
                Logger.d("++++[W770]WorldTimeDB version 一致");
            }
            else {
                // The comparison is exact string equality, so a remote version that is lower than
                // the stored one also triggers a download, unlike the ordered comparison in the
                // firmware task.
                String filePath = File.getDownloadWtdbFilePath(mContext);
                // 世界時計DBファイルのダウンロード
                if(WebApiUtil.downloadFile(wtdbUrl, filePath)) {
                    // ZipFileを解凍
                    WebApiUtil.uncompress(mContext, filePath);
                    // DBバージョンを更新
                   SharedPrefs.storeWtdbVersion(mContext, newestWtdbVersion);
                }
            }

            // After a failed download the stored version stays unchanged, so the next run compares
            // against the old value and tries the download again.
            return null;
        }
    }

    /**
     * doInBackgroundが終了した後に呼ばれる。
     */
    @Override
    protected void onPostExecute(Void result) {
    }

    /**
     * 処理がキャンセルされた場合呼ばれる。
     */
    @Override
    protected void onCancelled(Void result) {
    }
}
