/*
 * One-time import of province, city and district names from the province_data_without_pcd.xml
 * asset into ActiveAndroid tables. init skips the import when any CityBean row exists. Otherwise a
 * background thread parses the XML with SAX into a province name array, a province-to-cities map
 * and a city-to-districts map. save then writes one CityBean per province and city and one
 * AttributeBean per province, city and district, all in a single transaction.
 */
package com.belbevel.Util;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.activeandroid.ActiveAndroid;
import com.cylelio.www.location.CityModel;
import com.cylelio.www.location.DistrictModel;
import com.cylelio.www.location.ProvinceModel;
import com.cylelio.www.location.XmlParserHandler;
import com.garvito.www.bean.AttributeBean;
import com.garvito.www.bean.CityBean;
import com.garvito.www.db.DBUtils;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * 提供了访问或持久化省市区的相关方法的工具
 */
public final class PCDUtils {

	private PCDUtils() {

	}

	/**
	 * 初始化省市区数据
	 * 
	 * @param contxt
	 *            上下文
	 */
	public static void init(final Context contxt) {
		// The existence query runs on the caller's thread; only parsing and saving run on the new
		// thread.
		if (!isPCDDataExist()) {
			new Thread() {
				@Override
				public void run() {
					String[] mProvinceDatas = null;
					// Both maps are keyed by name. If one city name occurs under two provinces,
					// the district list put last wins, and save writes that list under both.
					Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();
					Map<String, String[]> mDistrictDatasMap = new HashMap<String, String[]>();
					// 解析xml文件，得到所有的省市区数据
					AssetManager asset = contxt.getAssets();
					try {
						InputStream input = asset
								.open("province_data_without_pcd.xml");
						// 创建一个解析xml的工厂对象
						SAXParserFactory spf = SAXParserFactory.newInstance();
						// 解析xml
						SAXParser parser;
						parser = spf.newSAXParser();
						XmlParserHandler handler = new XmlParserHandler();
						parser.parse(input, handler);
						input.close();
						// 获取解析出来的数据
						List<ProvinceModel> provinceList = handler
								.getDataList();
						// Allocating this array is what later lets the finally block call save.
						mProvinceDatas = new String[provinceList.size()];
						for (int i = 0; i < provinceList.size(); i++) {
							// 遍历所有省的数据
							mProvinceDatas[i] = provinceList.get(i).getName();
							List<CityModel> cityList = provinceList.get(i)
									.getCityList();
							String[] cityNames = new String[cityList.size()];
							for (int j = 0; j < cityList.size(); j++) {
								// 遍历省下面的所有市的数据
								cityNames[j] = cityList.get(j).getName();
								List<DistrictModel> districtList = cityList
										.get(j).getDistrictList();
								String[] distrinctNameArray = new String[districtList
										.size()];
								DistrictModel[] distrinctArray = new DistrictModel[districtList
										.size()];
								for (int k = 0; k < districtList.size(); k++) {
									// 遍历市下面所有区的数据
									DistrictModel districtModel = new DistrictModel(
											districtList.get(k).getName(),
											districtList.get(k).getZipcode());
									distrinctArray[k] = districtModel;
									distrinctNameArray[k] = districtModel
											.getName();
								}
								// 市-区的数据，保存到mDistrictDatasMap
								mDistrictDatasMap.put(cityNames[j],
										distrinctNameArray);
							}
							// 省-市的数据，保存到mCitisDatasMap
							mCitisDatasMap.put(provinceList.get(i).getName(),
									cityNames);
						}
					} catch (Throwable e) {
						// Any failure, including a missing asset or malformed XML, ends parsing
						// here.
						e.printStackTrace();
					} finally {
						// Runs whenever the array was allocated, even if parsing stopped midway.
						// The remaining entries are then null, the lookup in save throws, and the
						// whole transaction rolls back.
						if (mProvinceDatas != null) {
							save(mProvinceDatas, mCitisDatasMap,
									mDistrictDatasMap);
						}
					}
				};
			}.start();
		}

	}

	private static void save(String[] mProvinceDatas,
			Map<String, String[]> mCitisDatasMap,
			Map<String, String[]> mDistrictDatasMap) {
		long start = System.currentTimeMillis();
		// All inserts commit together. An exception skips setTransactionSuccessful, so
		// endTransaction rolls back every row written so far.
		ActiveAndroid.beginTransaction();
		try {
			for (int i = 0; i < mProvinceDatas.length; i++) {
				// 遍历所有省的数据
				String province = mProvinceDatas[i];
				String[] citys = mCitisDatasMap.get(province);
				// Every province needs a city entry and every city a district entry; a missing key
				// throws here and the import rolls back.
				for (int j = 0; j < citys.length; j++) {
					// 遍历省下面的所有市的数据
					String city = citys[j];
					CityBean cb = new CityBean(province, citys[j]);
					cb.save();
					String[] distris = mDistrictDatasMap.get(city);
					for (int k = 0; k < distris.length; k++) {
						// 遍历市下面所有区的数据
						String dis = distris[k];
						AttributeBean ab = new AttributeBean(province, city,
								dis);
						ab.save();
					}
				}
			}
			ActiveAndroid.setTransactionSuccessful();
		} catch (Exception e) {

		} finally {
			ActiveAndroid.endTransaction();
			// Logs the elapsed time in milliseconds at error level, whether the import committed
			// or not.
			Log.e("init_pcd_data", (System.currentTimeMillis() - start) + "ms "
					+ " durations");
		}
	}

	private static boolean isPCDDataExist() {
		// Any CityBean row at all counts as data already imported.
		return DBUtils.getInstance().getList(CityBean.class, "", "").size() > 0;
	}
}
