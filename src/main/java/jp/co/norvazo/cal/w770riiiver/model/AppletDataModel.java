/*
 * Loads appletId.csv from the app's files directory: the first line is kept as mAppletUrl, the
 * second is a comma list of pre-installed applet IDs and the third a list of further IDs. Both
 * lists feed a JSON string of the form {"appletId": [...]} stored in appletlist, while only the
 * second line also refills preInstallArrayList. All state is static, so the values hold until
 * createAppletData runs again.
 */
package jp.co.norvazo.cal.w770riiiver.model;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import jp.co.norvazo.cal.w770riiiver.WatchAppApplication;

public class AppletDataModel {

    /** pre-installed applet IDs */
    private static List<String> preInstallArrayList = new ArrayList<String>();

    /**
     * Returns the shared static list itself, which createAppletData clears and refills in place.
     */
    public static List<String> getActiveIiideaList() {
        return preInstallArrayList;
    }

    /** applet URL */
    public static String mAppletUrl = null;
    public static String appletlist = null;

    /**
     * applet data generator
     * @param context
     */
    public static void createAppletData(Context context) {

        FileInputStream stream = null;
        InputStreamReader inputReader = null;
        BufferedReader reader = null;
        try {
            List<String> list = new ArrayList<>();
            StringBuilder JsonBuilder = new StringBuilder();
            // If the file is missing the exception is caught below, leaving mAppletUrl, appletlist
            // and the pre-installed list as they were.
            stream = new FileInputStream(context.getFilesDir() + "/appletId.csv");
            inputReader = new InputStreamReader(stream);
            reader = new BufferedReader(inputReader);
            JsonBuilder.append("{").append("\"appletId\": [");
            mAppletUrl = reader.readLine();
            String text = reader.readLine(); // pre-installed applet IDs
            preInstallArrayList.clear();
            if(text != null){
                for(String str: WatchAppApplication.csvSplit(text)){
                    // Strips one leading space only. An empty entry is skipped.
                    if(str.startsWith(" ")){
                        str = str.substring(1);
                    }
                    if(str.isEmpty()){
                        continue;
                    }
                    preInstallArrayList.add(str);
                    JsonBuilder.append("\"").append(str).append("\",");
                }
            }
            text = reader.readLine(); // further applet IDs
            if(text != null) {
                for (String str : WatchAppApplication.csvSplit(text)) {
                    if (str.startsWith(" ")) {
                        str = str.substring(1);
                    }
                    if (str.isEmpty()) {
                        continue;
                    }
                    JsonBuilder.append("\"").append(str).append("\",");
                }
            }
            //Json処理
            if (JsonBuilder.charAt(JsonBuilder.length() - 1) == ',') {
                JsonBuilder.setLength(JsonBuilder.length() - 1);
            }
            JsonBuilder.append("]}");
            appletlist = JsonBuilder.toString();
            reader.close();
        } catch (IOException e) {
            // 例外発生時処理
            e.printStackTrace();
        } finally {
            // These closes run even after an error mid-read; closing a reader already closed above
            // has no further effect.
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (inputReader != null) {
                try {
                    inputReader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
