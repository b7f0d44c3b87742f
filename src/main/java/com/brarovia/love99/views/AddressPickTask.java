/*
 * An AsyncTask that reads the raw "address" JSON resource into provinces and their cities on a
 * background thread. On the main thread it then opens an AddressPicker with the starting province
 * and city passed to execute(). Setters must be called before execute, because onPostExecute reads
 * the hide flags and the callback. An empty result, from a failed read or from a file with no
 * provinces, goes to onAddressInitFailed. A pick goes to onAddressPicked.
 */
package com.brarovia.love99.views;

import android.app.Activity;
import android.os.AsyncTask;

import com.brarovia.love99.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Scanner;

import cn.qqtheme.framework.entity.City;
import cn.qqtheme.framework.entity.County;
import cn.qqtheme.framework.entity.Province;
import cn.qqtheme.framework.picker.AddressPicker;

/**
 * Loads the provinces and their cities from raw/address in the background, then shows the address
 * picker on the province and city given to execute(). The pick, or a failed load, goes to the callback.
 */
public class AddressPickTask extends AsyncTask<String, Void, ArrayList<Province>> {
    private Activity mActivity;
    private Callback mCallback;
    private boolean mHideProvince;
    private boolean mHideCounty;
    /**
     * Stays empty unless execute gets at least two params. It is passed to setSelectedItem as the
     * starting selection.
     */
    private String mProvince = "";
    private String mCity = "";

    public interface Callback {
        void onAddressInitFailed();

        void onAddressPicked(Province province, City city, County county);
    }

    public AddressPickTask(Activity activity) {
        mActivity = activity;
    }

    public void setHideProvince(boolean hideProvince) {
        mHideProvince = hideProvince;
    }

    public void setHideCounty(boolean hideCounty) {
        mHideCounty = hideCounty;
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    // params: the province and city selected at first.
    @Override
    protected ArrayList<Province> doInBackground(String... params) {
        // With fewer than two params both stay empty. Params after the second are ignored.
        if (params.length > 1) {
            mProvince = params[0];
            mCity = params[1];
        }
        ArrayList<Province> data = new ArrayList<Province>();
        try {
            Scanner scanner = new Scanner(mActivity.getResources().openRawResource(R.raw.address), "UTF-8");
            // "\\A" only matches at the start of the input, so next() returns the whole resource
            // as one token.
            JSONArray provinces = new JSONArray(scanner.useDelimiter("\\A").next());
            scanner.close();
            for (int i = 0; i < provinces.length(); i++) {
                JSONObject p = provinces.getJSONObject(i);
                Province province = new Province();
                province.setAreaName(p.getString("areaName"));
                ArrayList<City> cities = new ArrayList<City>();
                JSONArray c = p.getJSONArray("cities");
                // Only each city's areaName is read. No counties are attached to any city.
                for (int j = 0; j < c.length(); j++) {
                    City city = new City();
                    city.setAreaName(c.getJSONObject(j).getString("areaName"));
                    cities.add(city);
                }
                province.setCities(cities);
                data.add(province);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure clears what was parsed so far, so a partial list is never shown. The
            // empty list is the failure signal onPostExecute checks.
            data.clear();
        }
        return data;
    }

    @Override
    protected void onPostExecute(ArrayList<Province> result) {
        // Runs on the main thread after doInBackground. mCallback must be set by now, because both
        // branches call it.
        if (result.isEmpty()) {
            mCallback.onAddressInitFailed();
            return;
        }
        AddressPicker picker = new AddressPicker(mActivity, result);
        picker.setHideProvince(mHideProvince);
        picker.setHideCounty(mHideCounty);
        // The county is "" because no county data was loaded.
        picker.setSelectedItem(mProvince, mCity, "");
        picker.setOnAddressPickListener(new AddressPicker.OnAddressPickListener() {
            @Override
            public void onAddressPicked(Province province, City city, County county) {
                mCallback.onAddressPicked(province, city, county);
            }
        });
        picker.show();
    }
}
