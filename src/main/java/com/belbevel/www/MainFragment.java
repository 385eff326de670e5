/*
 * Holds the shipping form on the main page: start and stop cities, date, goods name, heavy or
 * light type, and amount, with search leading to ChooseDriverActivity. initForm seeds the route
 * from the logged-in account's most recent HistoryOrderLineBean and the goods fields from the
 * "public_path" preferences. search saves the route and goods information before starting the next
 * screen. Provinces and cities come from CityBean rows, and the wheel indexes are kept alongside
 * the names so the picker reopens at the same place. The host can also set the start place through
 * setCurruntProvinceAndCity.
 */
package com.belbevel.www;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belbevel.Util.PCDUtils;
import com.cylelio.www.datepicker.DatePickerDialog;
import com.cylelio.www.widget.OnWheelChangedListener;
import com.cylelio.www.widget.WheelView;
import com.cylelio.www.widgetadapter.ArrayWheelAdapter;
import com.elrolix.www.api.DBApi;
import com.garvito.www.bean.CityBean;
import com.garvito.www.bean.HistoryOrderLineBean;
import com.garvito.www.db.DBUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 主页面的发货表单：出发地、目的地(省市滚轮)、发货日期、货物名称、重货/轻货与数量，查找车辆
 */
public class MainFragment extends Fragment implements View.OnClickListener {

	private TextView mStartCityText, mStopCityText, mStartDateText, mHeavyText, mLightText, mUnitText;
	private EditText mGoodsNameEdit, mGoodsWeightEdit;

	/**
	 * A null city means it has not been chosen: showRoute shows a placeholder and search refuses
	 * to continue.
	 */
	private String startProvince, startCity, stopProvince, stopCity;
	/**
	 * These are indexes into the getProvinces and getCities lists; they stay 0 when there is no
	 * history.
	 */
	private int startProvinceIndex, startCityIndex, stopProvinceIndex, stopCityIndex;
	private boolean isHeavy = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_main, container, false);
		mStartCityText = (TextView) view.findViewById(R.id.tv_start_city);
		mStopCityText = (TextView) view.findViewById(R.id.tv_stop_city);
		mStartDateText = (TextView) view.findViewById(R.id.tv_start_date);
		mHeavyText = (TextView) view.findViewById(R.id.tv_heavy);
		mLightText = (TextView) view.findViewById(R.id.tv_light);
		mUnitText = (TextView) view.findViewById(R.id.tv_unit);
		mGoodsNameEdit = (EditText) view.findViewById(R.id.ed_goods_name);
		mGoodsWeightEdit = (EditText) view.findViewById(R.id.ed_goods_weight);
		for (int id : new int[] { R.id.tv_start_city, R.id.tv_stop_city, R.id.tv_start_date, R.id.tv_heavy,
				R.id.tv_light, R.id.tv_search }) {
			view.findViewById(id).setOnClickListener(this);
		}
		PCDUtils.init(getActivity().getApplicationContext());
		initForm();
		return view;
	}

	/**
	 * 上次的路线来自历史记录，货物信息来自上次查找时保存的内容
	 */
	private void initForm() {
		Context context = getActivity().getApplicationContext();
		// Sorted by lastUserTime DESC so that element 0 is the last route used; an empty list
		// leaves the defaults in place.
		List<HistoryOrderLineBean> history = DBUtils.getInstance().getListByOrder(HistoryOrderLineBean.class,
				"userCode=?", "lastUserTime DESC", DBApi.getInstance().getLoginAccount(context));
		if (history.size() > 0) {
			HistoryOrderLineBean line = history.get(0);
			startProvince = line.getStartProvince();
			startCity = line.getStartCity();
			startProvinceIndex = line.getStartProvinceIndex();
			startCityIndex = line.getStartCityIndex();
			stopProvince = line.getStopProvince();
			stopCity = line.getStopCity();
			stopProvinceIndex = line.getStopProvinceIndex();
			stopCityIndex = line.getStopCityIndex();
		}
		SharedPreferences sp = context.getSharedPreferences("public_path", Context.MODE_PRIVATE);
		// Only "VOLUME" selects light goods; a missing value or any other value selects heavy,
		// which matches the WEIGHT or VOLUME value that search saves.
		isHeavy = !"VOLUME".equals(sp.getString("GOOD_TYPE", ""));
		mGoodsNameEdit.setText(sp.getString("GOOD_NAME", ""));
		mGoodsWeightEdit.setText(sp.getString("GOOD_WEIGHT", ""));
		Calendar calendar = Calendar.getInstance();
		// The date always starts at today and is not restored from earlier input.
		setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		showRoute();
		showGoodsType();
	}

	private void showRoute() {
		mStartCityText.setText(startCity == null ? "选择出发地" : startProvince + " " + startCity);
		mStopCityText.setText(stopCity == null ? "选择目的地" : stopProvince + " " + stopCity);
	}

	private void showGoodsType() {
		mHeavyText.setSelected(isHeavy);
		mLightText.setSelected(!isHeavy);
		mUnitText.setText(isHeavy ? "吨" : "m³");
	}

	private void setDate(int year, int month, int day) {
		// Calendar months are 0-based, so month 0 is shown as 1; there is no zero padding, so the
		// fifth day shows as 5.
		mStartDateText.setText(year + "." + (month + 1) + "." + day);
	}

	/**
	 * When this is called before onCreateView, the views are null and only the fields are set;
	 * initForm then overwrites them if any history exists.
	 */
	public void setCurruntProvinceAndCity(String province, String city) {
		startProvince = province;
		startCity = city;
		List<String> provinces = getProvinces();
		// indexOf returns -1 for an unknown name, and max clamps that to 0 so the picker opens at
		// its first entry.
		startProvinceIndex = Math.max(0, provinces.indexOf(province));
		startCityIndex = Math.max(0, getCities(province).indexOf(city));
		if (mStartCityText != null) {
			showRoute();
		}
	}

	public boolean isHeavy() {
		return isHeavy;
	}

	public String getGoodsWeight() {
		return mGoodsWeightEdit.getText().toString().trim();
	}

	public String getGoodsName() {
		return mGoodsNameEdit.getText().toString().trim();
	}

	/**
	 * Returns the displayed "year.month.day" text exactly as setDate wrote it.
	 */
	public String getStartDate() {
		return mStartDateText.getText().toString();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_start_city:
				chooseCity(true);
				break;
			case R.id.tv_stop_city:
				chooseCity(false);
				break;
			case R.id.tv_start_date:
				chooseDate();
				break;
			case R.id.tv_heavy:
			case R.id.tv_light:
				// Both buttons share one case, and the clicked id decides the type.
				isHeavy = v.getId() == R.id.tv_heavy;
				showGoodsType();
				break;
			case R.id.tv_search:
				search();
				break;
			default:
				break;
		}
	}

	private List<String> getProvinces() {
		List<String> provinces = new ArrayList<String>();
		// Keeps each province once, in the order of its first row, so indexes stay stable as long
		// as the table does.
		for (CityBean bean : DBUtils.getInstance().getList(CityBean.class, "")) {
			if (!provinces.contains(bean.province)) {
				provinces.add(bean.province);
			}
		}
		return provinces;
	}

	private List<String> getCities(String province) {
		List<String> cities = new ArrayList<String>();
		// Cities are listed in query order, and the stored city indexes rely on that order not
		// changing between calls.
		for (CityBean bean : DBUtils.getInstance().getList(CityBean.class, "province=?", province)) {
			cities.add(bean.city);
		}
		return cities;
	}

	/**
	 * 省市两个滚轮，省份改变时城市随之改变
	 */
	private void chooseCity(final boolean isStart) {
		final List<String> provinces = getProvinces();
		// With an empty city table the user sees a loading toast and no dialog opens.
		if (provinces.isEmpty()) {
			Toast.makeText(getActivity(), "城市数据加载中,请稍候", Toast.LENGTH_SHORT).show();
			return;
		}
		final Dialog dialog = new Dialog(getActivity(), R.style.dialog_style);
		View view = getLayoutInflater().inflate(R.layout.dialog_choose_city, null);
		final WheelView provinceWheel = (WheelView) view.findViewById(R.id.id_province);
		final WheelView cityWheel = (WheelView) view.findViewById(R.id.id_city);
		provinceWheel.setViewAdapter(new ArrayWheelAdapter<String>(getActivity(), provinces.toArray(new String[0])));
		provinceWheel.setVisibleItems(5);
		cityWheel.setVisibleItems(5);
		// The stored index is clamped to the current list; for example, an index of 40 with 34
		// provinces opens at 33.
		int provinceIndex = Math.min(isStart ? startProvinceIndex : stopProvinceIndex, provinces.size() - 1);
		provinceWheel.setCurrentItem(provinceIndex);
		// A mutable copy is captured by both the wheel listener and the commit handler, so both
		// always see the cities of the selected province.
		final List<String> cities = new ArrayList<String>(getCities(provinces.get(provinceIndex)));
		cityWheel.setViewAdapter(new ArrayWheelAdapter<String>(getActivity(), cities.toArray(new String[0])));
		cityWheel.setCurrentItem(Math.min(isStart ? startCityIndex : stopCityIndex, cities.size() - 1));
		provinceWheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Changing the province refills the same list in place and resets the city wheel
				// to its first entry.
				cities.clear();
				cities.addAll(getCities(provinces.get(newValue)));
				cityWheel.setViewAdapter(new ArrayWheelAdapter<String>(getActivity(), cities.toArray(new String[0])));
				cityWheel.setCurrentItem(0);
			}
		});
		view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		view.findViewById(R.id.tv_commit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The names are looked up from the wheel positions at commit time, and the indexes
				// are kept too so the picker can reopen at them.
				int p = provinceWheel.getCurrentItem();
				int c = cityWheel.getCurrentItem();
				if (isStart) {
					startProvinceIndex = p;
					startCityIndex = c;
					startProvince = provinces.get(p);
					startCity = cities.get(c);
				} else {
					stopProvinceIndex = p;
					stopCityIndex = c;
					stopProvince = provinces.get(p);
					stopCity = cities.get(c);
				}
				showRoute();
				dialog.dismiss();
			}
		});
		dialog.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	private void chooseDate() {
		Calendar calendar = Calendar.getInstance();
		DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
				setDate(year, month, day);
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), false);
		datePickerDialog.setNormalDateNumTextColor(Color.parseColor("#0084ff"));
		datePickerDialog.setPassDateNumTextColorRes(R.color.light_text_color);
		datePickerDialog.setPreventMode(35);
		datePickerDialog.setPreventEnable(true);
		datePickerDialog.show(getFragmentManager(), "datepicker");
	}

	private void search() {
		if (startCity == null) {
			Toast.makeText(getActivity(), "请选择出发地", Toast.LENGTH_SHORT).show();
			return;
		}
		if (stopCity == null) {
			Toast.makeText(getActivity(), "请选择目的地", Toast.LENGTH_SHORT).show();
			return;
		}
		// Only the amount is required; the goods name may be empty.
		if (TextUtils.isEmpty(getGoodsWeight())) {
			Toast.makeText(getActivity(), "请填写货物数量", Toast.LENGTH_SHORT).show();
			return;
		}
		Context context = getActivity().getApplicationContext();
		String userCode = DBApi.getInstance().getLoginAccount(context);
		// The route is stored as a history line stamped with the current time, so initForm picks
		// it first on the next visit.
		new HistoryOrderLineBean(startProvinceIndex, startCityIndex, startProvince, startCity, stopProvinceIndex,
				stopCityIndex, stopProvince, stopCity, 1, System.currentTimeMillis(), userCode).replace();
		// The goods type is written as "WEIGHT" or "VOLUME", and initForm treats only "VOLUME" as
		// light.
		DBApi.getInstance().saveMainActivityInfo(context, startCity, stopCity, getStartDate(),
				isHeavy ? "WEIGHT" : "VOLUME", getGoodsName(), getGoodsWeight());
		DBApi.getInstance().saveStartCity(context, startCity);
		startActivity(new Intent(getActivity(), ChooseDriverActivity.class)
				.putExtra("start_city", startCity).putExtra("stop_city", stopCity)
				.putExtra("start_province", startProvince).putExtra("stop_province", stopProvince)
				.putExtra("start_date", getStartDate()).putExtra("goods_weight_info", getGoodsWeight())
				.putExtra("goods_name", getGoodsName()).putExtra("is_heavy_goods", isHeavy));
	}
}
