// Stand-in for AndroidPicker's cn.qqtheme.framework.picker.AddressPicker: province, city and county
// wheels over the given data (province or county wheel hidden on request); 确定 calls the listener with
// the chosen province, city and county (county null when hidden or when the city has none).
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

import cn.qqtheme.framework.entity.Area;
import cn.qqtheme.framework.entity.City;
import cn.qqtheme.framework.entity.County;
import cn.qqtheme.framework.entity.Province;

public class AddressPicker extends WheelPicker {
	private final ArrayList<Province> provinces;
	private boolean hideProvince, hideCounty;
	private int provinceIndex, cityIndex, countyIndex;
	private OnAddressPickListener listener;
	private NumberPicker cityWheel, countyWheel;

	public AddressPicker(Activity activity, ArrayList<Province> provinces) {
		super(activity);
		this.provinces = provinces;
	}

	public void setHideProvince(boolean hideProvince) {
		this.hideProvince = hideProvince;
	}

	public void setHideCounty(boolean hideCounty) {
		this.hideCounty = hideCounty;
	}

	/** Selects the first areas whose names start with the given ones (e.g. "广东" finds "广东省"). */
	public void setSelectedItem(String province, String city, String county) {
		provinceIndex = indexOf(provinces, province);
		List<City> cities = provinces.get(provinceIndex).getCities();
		cityIndex = indexOf(cities, city);
		countyIndex = cities.isEmpty() ? 0 : indexOf(cities.get(cityIndex).getCounties(), county);
	}

	public void setOnAddressPickListener(OnAddressPickListener listener) {
		this.listener = listener;
	}

	@Override
	protected void makeWheels(LinearLayout layout) {
		NumberPicker provinceWheel = addWheel(layout);
		cityWheel = addWheel(layout);
		countyWheel = addWheel(layout);
		provinceWheel.setVisibility(hideProvince ? View.GONE : View.VISIBLE);
		countyWheel.setVisibility(hideCounty ? View.GONE : View.VISIBLE);
		setItems(provinceWheel, names(provinces), provinceIndex);
		update();
		provinceWheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				provinceIndex = newVal;
				cityIndex = countyIndex = 0;
				update();
			}
		});
		cityWheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				cityIndex = newVal;
				countyIndex = 0;
				update();
			}
		});
		countyWheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				countyIndex = newVal;
			}
		});
	}

	private void update() {
		List<City> cities = provinces.get(provinceIndex).getCities();
		setItems(cityWheel, names(cities), cityIndex);
		setItems(countyWheel, names(cities.isEmpty() ? new ArrayList<County>() : cities.get(cityIndex).getCounties()),
				countyIndex);
	}

	@Override
	protected void onSubmit() {
		if (listener == null) {
			return;
		}
		Province province = provinces.get(provinceIndex);
		City city = cityIndex < province.getCities().size() ? province.getCities().get(cityIndex) : null;
		County county = hideCounty || city == null || countyIndex >= city.getCounties().size() ? null
				: city.getCounties().get(countyIndex);
		listener.onAddressPicked(province, city, county);
	}

	private static int indexOf(List<? extends Area> areas, String name) {
		for (int i = 0; name != null && i < areas.size(); i++) {
			if (areas.get(i).getAreaName().startsWith(name)) {
				return i;
			}
		}
		return 0;
	}

	private static String[] names(List<? extends Area> areas) {
		String[] names = new String[areas.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = areas.get(i).getAreaName();
		}
		return names;
	}

	public interface OnAddressPickListener {
		void onAddressPicked(Province province, City city, County county);
	}
}
