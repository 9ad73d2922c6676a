/*
 * Lets the user pick a place for the watch's local time, either a city from the world-time list or
 * a bare UTC offset, and sends it to the watch. At start it selects the city nearest to the stored
 * place, or falls back to the device zone's offset. selectCity and selectUTC keep the two choices
 * exclusive, set selectedTimeZone and then call updateTime to redraw. sendLocalTime raises sendFlg
 * before writing cpc0C. The write listener registered in onResume clears sendFlg and stops the
 * spinner only for results carrying 0x0C, so the two must stay paired.
 */
package jp.co.norvazo.cal.w770riiiver.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import jp.co.norvazo.cal.w770riiiver.R;
import jp.co.norvazo.cal.w770riiiver.WatchAppApplication;
import jp.co.norvazo.cal.w770riiiver.ble.BleGattClientCentral;
import jp.co.norvazo.cal.w770riiiver.databinding.ActivityLocalTimeBinding;
import jp.co.norvazo.cal.w770riiiver.databinding.LayoutLocaltimeTimeZoneSearchCityItemBinding;
import jp.co.norvazo.cal.w770riiiver.model.CityDataModel;
import jp.co.norvazo.cal.w770riiiver.model.UTCTimeModel;
import jp.co.norvazo.cal.w770riiiver.util.CmdMTSS;
import jp.co.norvazo.cal.w770riiiver.util.SharedPrefs;
import jp.co.norvazo.cal.w770riiiver.view.LocalTimeUTCLayout;
import jp.co.norvazo.cal.w770riiiver.view.RingAnimationImageView;

/**
 * ローカルタイム 画面
 * A city (CityDB.csv of the world-time download) or a UTC offset is chosen; its time and summer
 * time are shown. The sync button stores a chosen city's place and sends the zone to the watch
 * as the local time (cpc0C with LOCAL_TIME_ID).
 */
public class LocalTimeActivity extends BaseActivity {

    /** cpc0C の時刻種別: 0 = ホームタイム, 1 = ローカルタイム */
    private static final int LOCAL_TIME_ID = 1;

    private ActivityLocalTimeBinding binding;
    /**
     * Loaded once in onCreate and never filtered in place; the search dialog filters its own copy,
     * so this always holds every city.
     */
    private List<CityDataModel> cityList;

    /** chosen city; null while a UTC offset is chosen */
    private CityDataModel selectedCity;
    /** chosen offset; null while a city is chosen */
    private UTCTimeModel selectedUTC;
    private TimeZone selectedTimeZone;
    /**
     * Set just before the cpc0C write and cleared by the first 0x0C success or failure callback,
     * so results of other screens' writes do not stop this screen's spinner.
     */
    private boolean sendFlg = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityLocalTimeBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setNavigationBlack(getString(R.string.main_menu_local_time));

        // Must be filled before findNearestCity and the find-position button run, since both only
        // scan this list.
        cityList = CityDataModel.getList(this);

        // 保存済みの地点に最も近い都市から始める
        CityDataModel city = findNearestCity(SharedPrefs.getLocalTimeLatLng(this));
        // An empty city list makes findNearestCity return null, so the screen starts on the UTC
        // offset of the device's default zone instead.
        if (city != null) {
            selectCity(city);
        } else {
            selectUTC(UTCTimeModel.getUTCTimeWithTimeZoneId(TimeZone.getDefault().getID()));
        }

        // The offset picker starts hidden; it appears only when utcBtn toggles it and hides itself
        // again once an offset is picked.
        binding.utcLayout.setVisibility(View.GONE);
        binding.utcLayout.setListener(new LocalTimeUTCLayout.UTCSelectListener() {
            @Override
            public void onUTCSelected(UTCTimeModel utcTime) {
                binding.utcLayout.setVisibility(View.GONE);
                selectUTC(utcTime);
            }
        });
        binding.utcBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                binding.utcLayout.setVisibility(binding.utcLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
        binding.timeZoneSearchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCitySearch();
            }
        });
        // 端末のタイムゾーンの都市に戻す
        binding.findPositionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selects the first city whose zone id equals the device zone id exactly; when no
                // city matches, the current choice stays as it is.
                String zoneId = TimeZone.getDefault().getID();
                for (CityDataModel c : cityList) {
                    if (zoneId.equals(c.getTimeZoneId())) {
                        selectCity(c);
                        return;
                    }
                }
            }
        });
        binding.syncBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendLocalTime();
            }
        });

        // Records this screen's class name in the app-wide field each time it is created.
        WatchAppApplication.SubActivityName = LocalTimeActivity.class.getName();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_local_time, menu);
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The clock text is computed once per call, so it is refreshed each time the screen comes
        // back to the front.
        updateTime();

        // Registered on every resume so that write results reach this screen while it is in front.
        BleGattClientCentral.getInstance(this).setCharacteristicWriteListener(new BleGattClientCentral.CharacteristicWriteListener() {
            @Override
            public void onWriteSuccess() {
            }

            @Override
            public void onWriteFailed() {
            }

            @Override
            public void onWriteSuccess(int value) {
                // A success carrying 0x0C counts only while a send from this screen is pending;
                // clearing sendFlg first makes a repeated result a no-op.
                if (value == 0x0C && sendFlg) {
                    sendFlg = false;
                    // BLE callbacks may arrive off the main thread, so the animation and loading
                    // views are touched through runOnUiThread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            binding.ringAnimationImageView.stopAnimation();
                            stopLoading();
                        }
                    });
                } else if (value == 8) {
                    if (BleGattClientCentral.getInstance(LocalTimeActivity.this).getConnectionSequenceFlag()
                            && WatchAppApplication.getApp().isForeground(LocalTimeActivity.this)) {
                        checkMustVersion();
                    }
                }
            }

            @Override
            public void onWriteFailed(int value) {
                // Same gate as the success path, but the user also gets the err_200015 dialog
                // after the spinner stops.
                if (value == 0x0C && sendFlg) {
                    sendFlg = false;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            binding.ringAnimationImageView.stopAnimation();
                            stopLoading();
                            showDialogToStay(getString(R.string.err_200015));
                        }
                    });
                }
            }
        });
    }

    /**
     * Picks the city with the smallest squared difference in degrees of latitude and longitude,
     * not a great-circle distance. For a stored place (35.0, 139.0), a city at (35.5, 139.5)
     * scores 0.5 and beats one at (34.0, 139.0), which scores 1.0. Ties keep the earlier city, and
     * an empty list gives null.
     */
    private CityDataModel findNearestCity(LatLng latLng) {
        CityDataModel nearest = null;
        double min = Double.MAX_VALUE;
        for (CityDataModel c : cityList) {
            double dLat = c.getLatitude() - latLng.latitude;
            double dLon = c.getLongitude() - latLng.longitude;
            double d = dLat * dLat + dLon * dLon;
            if (d < min) {
                min = d;
                nearest = c;
            }
        }
        return nearest;
    }

    /**
     * Clearing selectedUTC makes updateTime read the offset from the city's table entry; the Java
     * TimeZone kept here is what sendLocalTime writes.
     */
    private void selectCity(CityDataModel city) {
        selectedCity = city;
        selectedUTC = null;
        selectedTimeZone = TimeZone.getTimeZone(city.getTimeZoneId());
        binding.cityTextView.setText(city.getCityName());
        binding.mapView.setLatLng(new LatLng(city.getLatitude(), city.getLongitude()));
        updateTime();
    }

    /**
     * The zone id is "GMT" followed by the offset text; Java's TimeZone.getTimeZone returns plain
     * GMT for an id it cannot parse. The map gets null because an offset has no place.
     */
    private void selectUTC(UTCTimeModel utcTime) {
        selectedCity = null;
        selectedUTC = utcTime;
        selectedTimeZone = TimeZone.getTimeZone("GMT" + utcTime.getUTCTimeString());
        binding.cityTextView.setText(getString(R.string.local_time_utc) + utcTime.getUTCTimeString());
        binding.mapView.setLatLng(null);
        updateTime();
    }

    /**
     * Shows the time at the chosen place. For a city the offset and summer time come from the
     * world-time table through UTCTimeModel.
     */
    private void updateTime() {
        // Returns early while nothing has been chosen, so the views stay as they are.
        if (selectedTimeZone == null) {
            return;
        }
        // The shown time comes from the model's offset and summer-time flag, not from
        // selectedTimeZone.
        UTCTimeModel utcTime;
        if (selectedCity != null) {
            utcTime = UTCTimeModel.getUTCTimeWithTimeZoneId(selectedCity.getTimeZoneId());
        } else {
            utcTime = selectedUTC;
        }
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.US);
        // Adds the offset, in hours, to the current UTC time as whole minutes. An offset of 5.5
        // adds 330 minutes, so 12:00 UTC is shown as 17:30; -3.5 subtracts 210 minutes.
        calendar.add(Calendar.MINUTE, Math.round(utcTime.getUTCTimeFloat() * 60));
        binding.timeTextView.setText(String.format(Locale.US, "%02d:%02d",
                calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE)));
        binding.utcBtn.setText(getString(R.string.local_time_utc) + utcTime.getUTCTimeString());
        binding.summerTimeView.setVisibility(utcTime.getIsInDaylightTime() ? View.VISIBLE : View.INVISIBLE);
    }

    private void sendLocalTime() {
        // Nothing is stored or sent while the link is not ready; the user only gets the err_100004
        // dialog.
        if (!BleGattClientCentral.getInstance(this).isBluetoothSendReady()) {
            showDialogToStay(getString(R.string.err_100004));
            return;
        }
        // Only a city choice is stored, so the next start opens near that city; sending a bare
        // offset leaves the stored place unchanged.
        if (selectedCity != null) {
            SharedPrefs.storeLocalTimeLatLng(this, new LatLng(selectedCity.getLatitude(), selectedCity.getLongitude()));
        }
        // Raised before the write so that a fast 0x0C callback already finds it set.
        sendFlg = true;
        startLoading();
        binding.ringAnimationImageView.startAnimation(RingAnimationImageView.RingType.BLUE);
        BleGattClientCentral.getInstance(this).writeMTSS(CmdMTSS.cpc0C(LOCAL_TIME_ID, selectedTimeZone));
    }

    /**
     * City search: a text field filters the cities by city or country name.
     */
    private void showCitySearch() {
        // A copy backs the adapter, so filtering clears and refills this list while cityList keeps
        // every entry.
        final List<CityDataModel> shown = new ArrayList<>(cityList);
        final ArrayAdapter<CityDataModel> adapter = new ArrayAdapter<CityDataModel>(this, 0, shown) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Each row is inflated anew from the item layout and filled with the city and
                // country names.
                LayoutLocaltimeTimeZoneSearchCityItemBinding item = LayoutLocaltimeTimeZoneSearchCityItemBinding.inflate(LayoutInflater.from(getContext()), parent, false);
                CityDataModel city = getItem(position);
                item.cityName.setText(city.getCityName());
                item.countryName.setText(city.getCountryName());
                return item.getRoot();
            }
        };

        EditText searchText = new EditText(this);
        searchText.setSingleLine(true);
        searchText.setHint(R.string.local_time_city_search_hint);
        ListView listView = new ListView(this);
        listView.setAdapter(adapter);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(searchText);
        layout.addView(listView);

        // The dialog is built before the listeners so that the item-click handler can dismiss it.
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(layout).create();
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Matching is a case-insensitive substring test on city or country name. Empty
                // text matches every city because any string contains "", so clearing the field
                // restores the full list.
                String word = s.toString().toLowerCase(Locale.US);
                shown.clear();
                for (CityDataModel c : cityList) {
                    if (c.getCityName().toLowerCase(Locale.US).contains(word)
                            || c.getCountryName().toLowerCase(Locale.US).contains(word)) {
                        shown.add(c);
                    }
                }
                // The adapter reads the shared shown list, so one notify after the refill redraws
                // the filtered rows.
                adapter.notifyDataSetChanged();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position refers to the filtered list, so the item is read through the
                // adapter rather than from cityList.
                selectCity(adapter.getItem(position));
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        // Releases the ring animation before the activity tears down its views.
        binding.ringAnimationImageView.release();
        super.onDestroy();
    }
}
