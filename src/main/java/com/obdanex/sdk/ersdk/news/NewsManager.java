/*
 * Tracks whether the news page has changed since the user last opened it, and shows that page in a
 * WebView. A lazily created singleton reads the base URL and app name from configuration, and uses
 * the base URL to choose the staging or production host for the renewal date. It fetches the
 * renewal-date JSON through Retrofit on a worker thread and delivers the result on the main
 * thread. checkNewsRead compares the fetched date with the stored read date and publishes Updated
 * or NotUpdated. openNews fetches the date again, stores it as the new read date, and loads the
 * news URL with numbered query parameters.
 */
package com.obdanex.sdk.ersdk.news;

import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.gms.common.internal.Asserts;
import com.obdanex.auth.internal.Configuration;
import com.obdanex.sdk.ersdk.Completion1;
import com.obdanex.sdk.ersdk.ERError;
import com.obdanex.sdk.ersdk.core.ERPrefs;
import com.obdanex.sdk.ersdk.util.Utils;

import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.processors.BehaviorProcessor;
import io.reactivex.schedulers.Schedulers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import timber.log.Timber;

/**
 * @name おしらせ の管理を行う
 * @description おしらせ修正日時の取得、ロード実装、既読処理を提供する
 */
public class NewsManager {
    /**
     * @name WebView表示のインターフェイス定義
     */
    private interface ILoadWeb {
        /** 読み込み */
        void load(String url);

        /** 読み込みエラー */
        void loadError();
    }

    /**
     * @name WebView読み込み処理のインターフェイス定義
     */
    private interface ILoader {
        /** WebView読み込み */
        void load();
    }

    /**
     * @name WebView表示を行う
     */
    private class LoadNews implements ILoadWeb {
        /**
         * Every URL load and every error page made through this loader goes to this one WebView.
         */
        private WebView webView_ = null;

        public LoadNews(WebView webView) {
            this.webView_ = webView;
        }

        public void load(String url) {
            webView_.loadUrl(url);
        }

        /**
         * Shows the bundled error page in place of the remote URL.
         */
        public void loadError() {
            loadErrorHtml(webView_);
        }
    }

    /**
     * @name 状態一覧
     */
    private enum News {
        /**
         * Updated means the fetched renewal date differs from the stored read date. NotUpdated
         * covers an exact match, a failed or unparsable fetch, and the processor's initial value.
         */
        Updated, NotUpdated
    }

    /**
     * @name APIから取得する最終更新日のURL（環境毎）
     */
    private enum updatedDateRscUrl {
        /**
         * Host roots for the renewal-date JSON. getUpdatedDateUrl picks stg only for a base URL
         * that looks like staging, and prod otherwise.
         */
        stg("https://st-obdanex-common-news.s3.ap-northeast-1.amazonaws.com/")
        , prod("https://prod-obdanex-common-news.s3.ap-northeast-1.amazonaws.com/")
        ;

        final String url;

        updatedDateRscUrl(String url) {
            this.url = url;
        }
    }

    /**
     * The quoted 'Z' is matched as a literal letter, so times are read and written in the device's
     * default time zone. The same formatter parses the fetched date and writes the stored read
     * date, so the two compare consistently.
     */
    private static final SimpleDateFormat DateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");

    /** おしらせ更新状態 */
    private BehaviorProcessor<News> isUpdated = BehaviorProcessor.createDefault(News.NotUpdated);
    /** シングルトンのインスタンス */
    private static NewsManager sInstance = null;
    /** おしらせURL */
    private String baseUrl;
    /* おしらせ修正日時API参照URL */
    private String updatedDateUrl;
    /** applicationのid */
    public String appName;

    /**
     * おしらせ修正日時を Date に変換する
     * @param updatedDate おしらせ修正日時
     * @return おしらせ最終修正日時
     */
    private Date formatUpdatedDate(NewsUpdatedDate updatedDate) {
        // Returns null when the string does not fit the pattern, so every caller must handle a
        // null date.
        Date d = null;
        try {
            d = DateFormat.parse(updatedDate.getRenewal_date());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return d;
    }

    /**
     * おしらせ修正日時をAPIから取得する
     * @param completion おしらせ修正日時取得後の処理
     */
    private void fetchUpdatedDate(Completion1<NewsUpdatedDate> completion) {
        // Each call builds a new Retrofit client and a new single-thread executor. The request
        // runs on that thread, and both outcomes are delivered on the Android main thread.
        NewsInterface newsClient = getNewsClient();
        Scheduler thread1 = Schedulers.from(Executors.newSingleThreadExecutor()); // シングルスレッド
        // appName fills the path, giving /json/renewal_date_<appName>.json under the chosen host.
        Single<NewsUpdatedDate> observable = newsClient.getRenewalDate(appName);
        observable.subscribeOn(thread1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(responseBody -> {
                    Timber.d("[ERSDK] fetch news updated date.");

                    // On success the error argument is null; on failure the body argument is null.
                    completion.accept(responseBody, null);
                }, throwable -> {
                    Timber.e("[ERSDK] checkUpdated failed: %s", throwable);

                    completion.accept(null, ERError.create(throwable));
                });
    }

    /**
     * インスタンス作成
     * @return おしらせインスタンス
     */
    public static NewsManager getInstance() {
        // The instance is created on the first call, and configuration is read only then. Later
        // configuration changes are not picked up.
        if (sInstance == null) {
            sInstance = new NewsManager();
        }

        return sInstance;
    }

    /**
     * コンストラクタ
     * Configuration のTAG `ERNews` から値を設定する
     */
    private NewsManager() {
        // An empty BaseUrl makes getUpdatedDateUrl choose the production host.
        this.baseUrl = Configuration.getJSONObject("ERNews").optString("BaseUrl");
        this.appName = Configuration.getJSONObject("ERNews").optString("AppName");
        // Worked out once here, so the renewal-date host stays fixed for the singleton's lifetime.
        this.updatedDateUrl = getUpdatedDateUrl(this.baseUrl);
    }

    /**
     * @return おしらせ既読の修正日時
     */
    private String getMarkedAsReadDate() {
        // Null means no read date has been stored yet, and isUpdated then treats any valid fetched
        // date as new.
        if (ERPrefs.markedAsReadDate.getValue() == null) {
            return null;
        }

        return ERPrefs.markedAsReadDate.getValue();
    }

    /**
     * おしらせAPIのRetrofitを生成（OkHttpも）
     * @return NewsInterface
     */
    private NewsInterface getNewsClient() {
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor(message -> Timber.tag("OkHttp").d(message));
        // At level NONE the interceptor logs nothing. Raise the level to see request and response
        // traffic under Timber's OkHttp tag.
        interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        // The connect, read and write timeouts are each 60 seconds.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(interceptor)
                .connectTimeout(60000, TimeUnit.MILLISECONDS)
                .readTimeout(60000, TimeUnit.MILLISECONDS)
                .writeTimeout(60000, TimeUnit.MILLISECONDS)
                .build();

        // Gson from Utils maps the JSON body onto NewsUpdatedDate, and the RxJava2 adapter lets
        // NewsInterface return a Single.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(this.updatedDateUrl)
                .addConverterFactory(GsonConverterFactory.create(Utils.createGson()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(client)
                .build();

        return retrofit.create(NewsInterface.class);
    }

    /**
     * おしらせ修正日時APIのURL生成
     * @param url おしらせURL
     * @return URL
     */
    private String getUpdatedDateUrl(String url) {
        // Production is the result for any base URL that is empty, not https, or has no st- prefix
        // on its host.
        String prodUrl = updatedDateRscUrl.prod.url;

        if (!url.isEmpty() && url.startsWith("https://") && url.substring(8, 11).equals("st-")) {
            prodUrl = updatedDateRscUrl.stg.url;
        }

        return prodUrl;
    }

    /**
     * おしらせ修正日と既読修正日で確認(引数のおしらせ修正日が既読修正日と異なるかを確認)
     * @param updatedDate おしらせ修正日
     * @return true 修正あり / false 修正無し
     */
    private boolean isUpdated(Date updatedDate) {
        // An empty or unparsable stored date leaves previousUpdatedDate null.
        String markedAsReadDate = getMarkedAsReadDate();

        Date previousUpdatedDate = null;

        if (!TextUtils.isEmpty(markedAsReadDate)) {
            try {
                previousUpdatedDate = DateFormat.parse(markedAsReadDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }

        // A missing fetched date, from a failed request or an unparsable body, never counts as an
        // update.
        if(updatedDate==null) {
            return false;
        }
        // When nothing has been read yet, any valid fetched date counts as an update.
        if (previousUpdatedDate==null) {
            return true;
        }

        // Any difference counts as an update: a stored date one second earlier and one second
        // later both return true, and only an exact match returns false.
        return previousUpdatedDate.compareTo(updatedDate)!=0;
    }

    /**
     * 既読修正日と変更し、おしらせUpdate確認解除
     */
    private void setMarkedAsReadDate() {
        // Runs in the background and is not awaited. The read date is written only when the
        // response arrives on the main thread.
        fetchUpdatedDate((responseBody, error) -> {
            String dateString = "";

            // On failure the stored read date becomes an empty string. isUpdated treats that as
            // nothing read, so the next check reports an update for any valid date.
            if (responseBody!=null && error==null) {
                try {
                    // Parsing and then formatting rewrites the fetched string in the shared
                    // pattern. If parsing fails, formatting the null date throws, and the catch
                    // keeps the empty string.
                    dateString = DateFormat.format(formatUpdatedDate(responseBody));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // 既読日時をアップデート
            ERPrefs.markedAsReadDate.onNext(dateString);
        });
    }

    /**
     * おしらせの既読確認
     * @param completion おしらせの既読確認後の処理
     */
    public void checkNewsRead(Completion1<Boolean> completion) {
        // The completion always gets a non-null Boolean and a null error, even when the fetch
        // fails, in which case the result is false.
        fetchUpdatedDate((responseBody, error) -> {
            Date dateObject = null;

            if (responseBody!=null && error==null) {
                try {
                    dateObject = formatUpdatedDate(responseBody);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            Boolean ret;

            // The processor and the completion receive the same answer, so subscribers to
            // isUpdated and this caller agree.
            if (isUpdated(dateObject)) {
                isUpdated.onNext(News.Updated);
                ret = true;
            } else {
                isUpdated.onNext(News.NotUpdated);
                ret = false;
            }

            completion.accept(ret, null);
        });
    }

    /**
     * おしらせ Webの起動
     * @param webView おしらせボタン押下時起動するのWebview
     * @param params　(おしらせのURLに対するパラメータ)
     */
    public void openNews(WebView webView, List<String> params) {
        Asserts.checkNotNull(webView);

        // 既読日時を更新
        setMarkedAsReadDate();

        // The read-date update started above runs in the background, so the page load below does
        // not wait for it.
        StringBuilder stringBuilder = new StringBuilder();

        // Parameters become numbered query keys in list order: [x, y] gives /?d1=x&d2=y appended
        // to baseUrl, with values appended as given. A null or empty list adds nothing, so the
        // bare base URL loads.
        if (params != null && params.size() > 0) {
            stringBuilder.append("/?");
            int i = 1;
            for (String param : params) {
                stringBuilder.append(i == 1 ? "d" + i + "=" : "&" + "d" + i + "=");
                stringBuilder.append(param);
                i++;
            }
        }

        final String loadingPath = stringBuilder.toString();

        // Any exception while building or starting the load is turned into the bundled error page.
        ILoader loader = new ILoader() {
            public void load() {
                try {
                    final String fullUrl = baseUrl + loadingPath;
                    loadStart(new LoadNews(webView), fullUrl);
                } catch (Exception e) {
                    loadErrorHtml(webView);
                }
            }
        };

        // Returning false keeps redirects and link taps inside this WebView.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // リダイレクトされた場合も、WebView内で開く
                return false;
            }
        });
        // These settings are applied before loader.load() runs, so the first page load already
        // uses them.
        webView.getSettings().setJavaScriptEnabled(true);
        //PC幅で表示させる
        webView.getSettings().setUseWideViewPort(true);
        //WebViewをアプリの画面幅にあわせて表示する
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        // LOAD_NO_CACHE makes every open fetch the page from the network rather than from the
        // WebView cache.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        loader.load();
    }

    /**
     * おしらせWebView 読み込み開始
     * @param loadType WebView表示
     * @param path url
     */
    private void loadStart(ILoadWeb loadType, String path) {
        // Calls go through ILoadWeb. LoadNews, the one implementation shown, loads the URL into
        // its WebView.
        loadType.load(path);
    }

    /**
     * おしらせWebView エラー表示
     * HTML Template(assets/error.html)
     */
    private void loadErrorHtml(WebView webView) {
        // The error page ships in the app's assets, so it loads without a network.
        webView.loadUrl("file:///android_asset/error.html");
    }
}
