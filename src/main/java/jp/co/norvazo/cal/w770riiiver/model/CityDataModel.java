/*
 * Describes one city with ID, level, names, coordinates and time zone ID, and builds the full city
 * list from CityDB.csv in the app's files directory. getList parses each line by column position
 * through WatchAppApplication.csvSplit and fills the fields directly; the getters and setters only
 * expose them afterwards.
 */
package jp.co.norvazo.cal.w770riiiver.model;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import jp.co.norvazo.cal.w770riiiver.WatchAppApplication;

public class CityDataModel {

    /** city ID*/
    int cityId;

    /** city level*/
    int cityLevel;

    /** city name */
    String cityName;

    /** Country Name */
    String countryName;

    /** Latitude */
    double latitude;

    /** longitude */
    double longitude;

    /** time zone ID */
    String timeZoneId;

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public int getCityLevel() {
        return cityLevel;
    }

    public void setCityLevel(int cityLevel) {
        this.cityLevel = cityLevel;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public double getLatitude() {
        return latitude;
    }

    /**
     * Takes a float and widens it into the double field, so values set here carry only float
     * precision, while getList writes the field directly with full double precision.
     */
    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Same float-to-double widening as setLatitude.
     */
    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    public String getTimeZoneId() {
        return timeZoneId;
    }

    public void setTimeZoneId(String timeZoneId) {
        this.timeZoneId = timeZoneId;
    }

    public static ArrayList<CityDataModel> getList(Context context) {
        ArrayList<CityDataModel> cityList = new ArrayList<>();
        FileInputStream stream = null;
        InputStreamReader inputReader = null;
        BufferedReader reader = null;
        try {
            // A missing or unreadable file is caught below and yields an empty list, or the cities
            // read before the failure.
            stream = new FileInputStream(context.getFilesDir() + "/CityDB.csv");
            inputReader = new InputStreamReader(stream);
            reader = new BufferedReader(inputReader);

            String text;
            while ((text = reader.readLine()) != null) {
                // Lines starting with '#' are comments; every other line is expected to hold at
                // least seven columns.
                if (text.startsWith("#")) continue;
                CityDataModel cityDataModel = new CityDataModel();

                // Column order: 0 ID, 1 city name, 2 time zone ID, 3 latitude, 4 longitude, 5
                // country name, 6 level; ID and level must parse as integers and the coordinates
                // as decimals.
                List<String> cityData = WatchAppApplication.csvSplit(text);
                cityDataModel.cityId = Integer.parseInt(cityData.get(0));
                cityDataModel.cityName = cityData.get(1);
                cityDataModel.timeZoneId = cityData.get(2);
                cityDataModel.latitude = Double.parseDouble(cityData.get(3));
                cityDataModel.longitude = Double.parseDouble(cityData.get(4));
                cityDataModel.countryName = cityData.get(5);
                cityDataModel.cityLevel = Integer.parseInt(cityData.get(6));
                cityList.add(cityDataModel);

            }

            reader.close();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Each layer is closed separately so the file is released even when reading fails
            // partway.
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

        return cityList;
    }
}
