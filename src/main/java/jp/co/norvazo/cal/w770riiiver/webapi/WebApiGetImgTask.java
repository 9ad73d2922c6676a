/*
 * Compares a remote firmware version text with the firmware file version held by
 * BleGattClientCentral. Unless the comparison rules it out, it downloads the firmware image to the
 * app's download path and asks BleGattClientCentral to load it. All work runs in doInBackground
 * under mLock. The task stops early on a null or empty remote version, while an update is in
 * progress, or when checkVersionDesc returns 2. No result is passed back to the caller, and
 * onPostExecute and onCancelled do nothing.
 */
package jp.co.norvazo.cal.w770riiiver.webapi;

import android.content.Context;
import android.os.AsyncTask;

import jp.co.norvazo.cal.w770riiiver.ble.BleGattClientCentral;
import jp.co.norvazo.cal.w770riiiver.ble.File;

/**
 * WebAPI：ファームの最新版データ取得処理
 */
public class WebApiGetImgTask extends AsyncTask<Void, Void, Void> {

    // ファームのバージョン取得URL
    private static final String firmVersionUrl = "https://downloads.example/lightdata/firmware/version.txt";
    // ファームのダウンロードURL
    private static final String firmImgUrl = "https://downloads.example/lightdata/firmware/firmware.img";

    private Context mContext; // コンテキスト

    // 排他制御用オブジェクト
    private final Object mLock = new Object();

    /**
     * コンストラクタ
     *
     * @param context Context
     */
    public WebApiGetImgTask(Context context) {
        this.mContext = context;
    }

    /**
     * バックグラウンドで実行される。
     */
    @Override
    protected Void doInBackground(Void... params) {
        synchronized (mLock) {
            // 最新の本体ファームファイルのバージョンを取得

            String newestFirmVersion = WebApiUtil.getVersion(firmVersionUrl);
            // With no usable remote version there is nothing to compare against, so the task ends
            // before touching BleGattClientCentral.
            if(newestFirmVersion == null || newestFirmVersion.isEmpty()) {
                return null;
            }

            BleGattClientCentral bleGattClientCentral = BleGattClientCentral.getInstance(mContext);

            // This check comes after the version fetch, so a network request is still made even
            // when the task then stops here.
            if(bleGattClientCentral.isUpdating()) {
                // 現在、更新途中の（更新中の）場合、ダウンロードは行わない
                return null;
            }

            // 現在のバージョン情報
            String currentVersion = bleGattClientCentral.getFirmFileVersion();

            // バージョン比較
            int checkVersion = BleGattClientCentral.checkVersionDesc(currentVersion, newestFirmVersion);
            // Only a result of 2 stops the task; every other value returned by checkVersionDesc
            // goes on to the download.
            if(checkVersion == 2) {
                // 比較結果が2の場合はダウンロードしない
                return null;
            }

            // ファームイメージファイルのダウンロード
            if(WebApiUtil.downloadFile(firmImgUrl, File.getDownloadFirmFilePath(mContext))) {
                // 成功時は読み込みメソッド実行
                bleGattClientCentral.loadFirmFile();
            }

            // loadFirmFile is reached only when downloadFile returns true; after a failed download
            // the task returns without loading anything.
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
