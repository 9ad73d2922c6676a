/*
 * Sends one applet request off the main thread and reports the outcome through a caller-supplied
 * Handler. The constructor stores the context, token, handler and two Runnables. doInBackground
 * then calls AppletDataModel.createAppletData, sends AppletDataModel's static URL and list with
 * the token through WebApiUtil.sendAppletPostData, and posts at most one of the two Runnables. The
 * success Runnable is posted only for HTTP 200; the failure Runnable is posted for a null result
 * or any other status. Nothing is posted when the handler or the chosen Runnable is null.
 */
package jp.co.norvazo.cal.w770riiiver.webapi;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import java.net.HttpURLConnection;

import jp.co.norvazo.cal.w770riiiver.model.AppletDataModel;
import jp.co.norvazo.cal.w770riiiver.util.Logger;

/**
 * WebAPI：アプレット起動
 */
public class WebApiGetApplet extends AsyncTask<Void, Void, Void> {

    private Context mContext; // コンテキスト

    private String mToken; // 端末トークン

    private Handler callbackHandler; // コールバックハンドラー
    private Runnable callback; // コールバックメソッド（アプレット起動送信時）
    private Runnable callbackNg; // コールバックメソッド（アプレット起動失敗時）

    // 排他制御用オブジェクト
    private final Object mLock = new Object();

    /**
     * コンストラクタ
     *
     * @param context Context
     * @param token 端末Token
     */
    public WebApiGetApplet(Context context, String token, Handler cbHandler, Runnable cb, Runnable cbNg) {
        // The constructor runs on the caller's thread and doInBackground on a worker thread;
        // because both take mLock, the worker sees the values stored here.
        synchronized (mLock) {
            this.mContext = context;

            this.mToken = token;
            this.callbackHandler = cbHandler;
            this.callback = cb;
            this.callbackNg = cbNg;
        }
    }

    /**
     * バックグラウンドで実行される。
     */
    @Override
    protected Void doInBackground(Void... params) {
        // createAppletData is called before the static AppletDataModel fields are read for the
        // request, so the send uses the data just generated for this context.
        synchronized (mLock) {
            // データを生成する
            AppletDataModel.createAppletData(mContext);

            // リクエスト送信
            WebApiResult result = WebApiUtil.sendAppletPostData(AppletDataModel.mAppletUrl, AppletDataModel.appletlist, mToken);

            // A null result is handled as a failure, the same as a non-200 status, so the caller
            // gets callbackNg in both cases.
            if(result == null) {
                Logger.d("WebApiUtil.sendAppletPostData result is null");

                // 失敗時のコールバック実行
                if (callbackHandler != null && callbackNg != null) {
                    callbackHandler.post(callbackNg);
                }
            }
            else {
                Logger.d("WebApiUtil.sendAppletPostData result: statusCode: " + result.statusCode + " response: " + result.responseJson);

                // Only exactly 200 counts as success; a 201 or 204, for example, still takes the
                // failure branch. The posted Runnables run on the Handler's thread, not on this
                // worker thread.
                if(result.statusCode == HttpURLConnection.HTTP_OK) {
                    // 成功時のコールバック実行
                    if (callbackHandler != null && callback != null) {
                        callbackHandler.post(callback);
                    }
                }
                else {
                    // 失敗時のコールバック実行
                    if (callbackHandler != null && callbackNg != null) {
                        callbackHandler.post(callbackNg);
                    }
                }
            }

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
