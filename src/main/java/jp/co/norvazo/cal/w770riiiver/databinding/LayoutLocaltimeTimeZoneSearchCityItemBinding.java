/*
 * Binds the layout_localtime_time_zone_search_city_item layout, exposing two WatchTextView
 * children, city_name and country_name, under a RelativeLayout root. Callers either inflate the
 * layout here or pass an existing root to bind. bind looks up both ids in order and returns a
 * binding only when both are present.
 */
package jp.co.norvazo.cal.w770riiiver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.norvazo.cal.w770riiiver.R;
import jp.co.norvazo.cal.w770riiiver.view.WatchTextView;

/**
 * Binding for layout layout_localtime_time_zone_search_city_item.xml.
 */
public final class LayoutLocaltimeTimeZoneSearchCityItemBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    /**
     * Looked up first in bind, so if both views are absent, the error names city_name.
     */
    @NonNull
    public final WatchTextView cityName;

    @NonNull
    public final WatchTextView countryName;

    private LayoutLocaltimeTimeZoneSearchCityItemBinding(@NonNull RelativeLayout rootView, @NonNull WatchTextView cityName, @NonNull WatchTextView countryName) {
        this.rootView = rootView;
        this.cityName = cityName;
        this.countryName = countryName;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutLocaltimeTimeZoneSearchCityItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LayoutLocaltimeTimeZoneSearchCityItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates without attaching, so the returned view is the layout's root and not the
        // parent. Attaching, if requested, happens on the next lines.
        View root = inflater.inflate(R.layout.layout_localtime_time_zone_search_city_item, parent, false);
        if (attachToParent) {
            // Requires a non-null parent whenever attachToParent is true.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LayoutLocaltimeTimeZoneSearchCityItemBinding bind(@NonNull View rootView) {
        // Holds the id of the lookup in progress, so that a break leaves the failing id available
        // to the throw.
        int id;
        missingId: {
            id = R.id.city_name;
            WatchTextView cityName = ViewBindings.findChildViewById(rootView, id);
            if (cityName == null) {
                break missingId;
            }

            // Reached only if city_name was found. A missing country_name therefore means only
            // this id gets reported.
            id = R.id.country_name;
            WatchTextView countryName = ViewBindings.findChildViewById(rootView, id);
            if (countryName == null) {
                break missingId;
            }

            // Both children were found. The root is cast to RelativeLayout, which throws a
            // ClassCastException if the layout's root is some other type.
            return new LayoutLocaltimeTimeZoneSearchCityItemBinding((RelativeLayout) rootView, cityName, countryName);
        }
        // Reached only through a break. getResourceName expands the recorded id into its full name
        // for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
