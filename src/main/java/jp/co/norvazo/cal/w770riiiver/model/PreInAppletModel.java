/*
 * readCsv reads appletId.csv from the app's files directory. The first line becomes url, the
 * second lists active applet ids and the third lists inactive ones. Ids from both lists go into
 * appletList in file order, only the active ids go into activateList, and all of them are joined
 * into a string of the form {"appletId": ["a","b"]}. The getters return whatever the last call
 * left, and each call appends to the lists rather than replacing them.
 */
package jp.co.norvazo.cal.w770riiiver.model;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import jp.co.norvazo.cal.w770riiiver.WatchAppApplication;

public class PreInAppletModel {

    /**
     * Stays "" if the file cannot be opened, and becomes null if the file is empty, because
     * readLine returns null at end of input.
     */
    private String url = "";
    private List<String> appletList = new ArrayList<>();
    private List<String> activateList = new ArrayList<>();
    /**
     * Set only after both applet lines are parsed. If an IOException happens partway, the lists
     * may already hold ids while this keeps its earlier value.
     */
    private String appletJsonList = "";

    public String getUrl() {
        return url;
    }

    public List<String> getList() {
        return appletList;
    }

    public List<String> getActivateList() {
        return activateList;
    }

    public String getJsonList() {
        return appletJsonList;
    }

    public void readCsv(Context context) {

        InputStream inputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;

        try {
            // A missing file raises FileNotFoundException, an IOException. The catch below prints
            // it and every field keeps its prior value.
            inputStream = new FileInputStream(context.getFilesDir() + "/" + "appletId.csv");
            inputStreamReader = new InputStreamReader(inputStream);
            bufferedReader = new BufferedReader(inputStreamReader);

            StringBuilder strBuilder = new StringBuilder();

            String str = "{";
            strBuilder.append(str);
            str = "\"appletId\": ";
            strBuilder.append(str);
            String line;
            List<String> csvSplit;

            str = "[";
            strBuilder.append(str);

            // With an empty file, both applet lines are null too, and the result is {"appletId":
            // []}.
            url = bufferedReader.readLine();

            // read first Active and Inactive applets
            // Read first line (Active Applets)
            line = bufferedReader.readLine();
            if (line != null) {
                csvSplit = WatchAppApplication.csvSplit(line);      // split it up comma separted
                for (String r : csvSplit) {                    // take each column after splitting it up

                    // trim space
                    if (r.startsWith(" ")) {
                        r = r.substring(1);
                    }
                    // Empty entries are skipped, so they add nothing to the lists or the JSON.
                    if (r.isEmpty()) {
                        continue;
                    }

                    appletList.add(r);
                    activateList.add(r);

                    // Each quoted id is followed by a comma. The last comma is removed only after
                    // both lines have been read.
                    str = "\"" + r + "\"";
                    strBuilder.append(str);
                    str = ",";
                    strBuilder.append(str);
                }
            }

            // Read Second line (Inactive Applets)
            line = bufferedReader.readLine();
            if (line != null) {
                csvSplit = WatchAppApplication.csvSplit(line);      // split it up comma separted
                for (String r : csvSplit) {                    // take each column after splitting it up

                    // trim space
                    if (r.startsWith(" ")) {
                        r = r.substring(1);
                    }
                    if (r.isEmpty()) {
                        continue;
                    }

                    // Inactive ids are added to appletList only, not to activateList.
                    appletList.add(r);

                    str = "\"" + r + "\"";
                    strBuilder.append(str);
                    str = ",";
                    strBuilder.append(str);
                }

            }
            // drop the trailing comma
            if (strBuilder.charAt(strBuilder.length() - 1) == ',') {
                strBuilder.setLength(strBuilder.length() - 1);
            }

            str = "]";
            strBuilder.append(str);
            str = "}";
            strBuilder.append(str);
            appletJsonList = strBuilder.toString();

            bufferedReader.close();
        } catch (final IOException e) {
            e.printStackTrace();
        } finally {
            // Each close has its own try, so a failure closing one object still lets the others be
            // closed.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            try {
                if (inputStreamReader != null) {
                    inputStreamReader.close();
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }
}
