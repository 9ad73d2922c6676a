/*
 * Gives data binding a layout-to-binding mapper for this package that binds no layouts itself and
 * passes other lookups on to the base adapters mapper it returns from collectDependencies. Its two
 * lookup tables are static nested holders with fixed contents: the layout tag map is empty and the
 * variable-id map holds only id 0.
 */
package com.obdanex.sdk;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Created with no entries, so get() returns its default 0 for every layoutId and the tag
     * checks in both getDataBinder overloads never throw.
     */
    private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(0);

    public DataBinderMapperImpl() {
    }

    /**
     * Data binding also asks the mapper returned here, so bindings from the base adapters module
     * are found even though this class returns none.
     */
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> result = new ArrayList(1);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        if(INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId) > 0 && view.getTag() == null) {
            throw new RuntimeException("view must have a tag");
        }

        return null;
    }

    /**
     * A null or empty array returns null before view[0] is read, which would otherwise throw.
     */
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] view, int layoutId) {
        if(view == null || view.length == 0) {
            return null;
        }

        if(INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId) > 0 && view[0].getTag() == null) {
            throw new RuntimeException("view must have a tag");
        }

        return null;
    }

    /**
     * Returns 0 both for a null tag and for a tag missing from the map.
     */
    public int getLayoutId(String tag) {
        if(tag == null) {
            return 0;
        }

        Integer tmpVal = (Integer)InnerLayoutIdLookup.sKeys.get(tag);
        return tmpVal == null?0:tmpVal.intValue();
    }

    /**
     * Only id 0 maps to "_all"; any other id is absent from the SparseArray, whose get() then
     * returns null.
     */
    public String convertBrIdToString(int id) {
        return (String)InnerBrLookup.sKeys.get(id);
    }

    private static class InnerBrLookup {
        static final SparseArray<String> sKeys = new SparseArray(1);

        private InnerBrLookup() {
        }

        static {
            sKeys.put(0, "_all");
        }
    }

    private static class InnerLayoutIdLookup {
        static final HashMap<String, Integer> sKeys = new HashMap(0);

        private InnerLayoutIdLookup() {
        }
    }
}
