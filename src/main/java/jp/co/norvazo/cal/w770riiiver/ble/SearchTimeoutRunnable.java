/*
 * Runs when the smartphone search time limit passes. If the client is still searching, it writes
 * the MTSS command built by CmdMTSS.cpc09(1), stops audio, and then tells the search listener,
 * when one is set.
 */
package jp.co.norvazo.cal.w770riiiver.ble;

import jp.co.norvazo.cal.w770riiiver.util.CmdMTSS;

class SearchTimeoutRunnable implements Runnable {

    final private BleGattClientCentral.BluetoothGattCallbackImplCentral callback;

    SearchTimeoutRunnable(BleGattClientCentral.BluetoothGattCallbackImplCentral callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        // 検索中のままタイムアウトした場合
        if (callback.client.getSearchFlg()) {
            callback.client.writeMTSS(CmdMTSS.cpc09(1));
            callback.client.stopAudio();

            if (callback.client.smartPhoneSearchListener != null) {
                callback.client.smartPhoneSearchListener.onSmartPhoneSearchTimeout();
            }
        }
    }
}
