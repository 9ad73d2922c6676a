/*
 * Collects the static HTTP and file helpers for the web API calls. Every request goes through
 * open, which applies resolve to the URL and sets the connect and read timeouts from WebApiConst.
 * Each caller disconnects in finally. getVersion and sendAppletPostData read whole bodies with
 * readAll, downloadFile streams to a temporary file, and uncompress unpacks a zip already on disk
 * into the app's files directory. Failures are logged through Logger and turned into null, false
 * or an early stop instead of being thrown.
 */
package jp.co.norvazo.cal.w770riiiver.webapi;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import jp.co.norvazo.cal.w770riiiver.util.Logger;

/**
 * WebAPI：共通処理（HTTP通信、ファイルのダウンロードと解凍）
 */
public class WebApiUtil {

    // ダウンロードサーバ。システムプロパティ w770riiiver.downloads (例 http://127.0.0.1:18080) があればそちらに向ける
    private static final String DOWNLOADS_HOST = "https://downloads.example";
    private static final String DOWNLOADS_PROPERTY = "w770riiiver.downloads";

    /**
     * A URL is rewritten only when the property is set and not empty and the URL starts with
     * DOWNLOADS_HOST. In that case the host part is replaced by the property value and the rest of
     * the URL is kept. All other URLs pass through unchanged.
     */
    private static String resolve(String url) {
        String base = System.getProperty(DOWNLOADS_PROPERTY);
        if (base != null && !base.isEmpty() && url.startsWith(DOWNLOADS_HOST)) {
            return base + url.substring(DOWNLOADS_HOST.length());
        }
        return url;
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(resolve(url)).openConnection();
        connection.setConnectTimeout(WebApiConst.CONNECT_TIMEOUT);
        connection.setReadTimeout(WebApiConst.READ_TIMEOUT);
        return connection;
    }

    /**
     * Reads until the stream ends, collecting everything in a growing byte buffer, so the whole
     * body is held in memory.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * アプリのバージョン名（取得できない場合は空文字）
     */
    public static String getAppVersion(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // A null versionName becomes an empty string, so callers get a non-null value in every
            // case.
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.printStackTrace(e);
            return "";
        }
    }

    /**
     * バージョンファイルの内容（失敗時はnull）
     */
    public static String getVersion(String url) {
        HttpURLConnection connection = null;
        try {
            connection = open(url);
            // Any status other than 200 gives null without reading a body.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                // The body is decoded as UTF-8 and trimmed, so a trailing newline in the file is
                // not part of the returned string.
                return new String(readAll(in), StandardCharsets.UTF_8).trim();
            }
        } catch (IOException e) {
            Logger.printStackTrace(e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * urlの内容をpathに保存する
     */
    public static boolean downloadFile(String url, String path) {
        HttpURLConnection connection = null;
        File file = new File(path);
        // Data goes to path plus .tmp first. Path is replaced only by the rename after the whole
        // body has been written and the stream closed.
        File temp = new File(path + ".tmp");
        try {
            connection = open(url);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            try (InputStream in = new BufferedInputStream(connection.getInputStream());
                 OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            }
            return temp.renameTo(file);
        } catch (IOException e) {
            Logger.printStackTrace(e);
            // A partial temp file is removed after a read or write error.
            temp.delete();
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Zipファイルをファイル領域に解凍する
     */
    public static void uncompress(Context context, String zipPath) {
        File dir = context.getFilesDir();
        try (ZipInputStream zip = new ZipInputStream(new java.io.FileInputStream(zipPath))) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                if (entry.isDirectory()) {
                    continue;
                }
                // フォルダ構成は無視してファイル名だけで保存する
                File out = new File(dir, new File(entry.getName()).getName());
                // Only the last name segment is kept, so two entries with the same file name in
                // different folders write to the same file, and the later entry wins.
                try (OutputStream os = new FileOutputStream(out)) {
                    byte[] buffer = new byte[4096];
                    int n;
                    while ((n = zip.read(buffer)) > 0) {
                        os.write(buffer, 0, n);
                    }
                }
            }
        } catch (IOException e) {
            // An error stops the unpacking. Files already written stay in place, and the caller
            // gets no signal.
            Logger.printStackTrace(e);
        }
    }

    /**
     * アプレットIDの一覧をJSONでPOSTする（失敗時はnull）
     */
    public static WebApiResult sendAppletPostData(String url, String json, String token) {
        // A null url or json returns null without any network access.
        if (url == null || json == null) {
            return null;
        }
        HttpURLConnection connection = null;
        try {
            connection = open(url);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            if (token != null) {
                // The token is sent as a bearer credential only when one is given; otherwise no
                // Authorization header is set.
                connection.setRequestProperty("Authorization", "Bearer " + token);
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            // Below 400 the normal body is read. At 400 and above the error stream is read, which
            // may be null, in which case the response stays empty.
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            String response = "";
            if (in != null) {
                try {
                    response = new String(readAll(in), StandardCharsets.UTF_8);
                } finally {
                    in.close();
                }
            }
            // An HTTP error still returns a result carrying its status. Null means the request
            // could not be made or its reply could not be read.
            return new WebApiResult(status, response);
        } catch (IOException e) {
            Logger.printStackTrace(e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
