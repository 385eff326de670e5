/*
 * Builds the province tree while the SAX parser streams the asset. Each opening tag either starts
 * a new model or adds one under the latest open parent, and getDataList returns the result after
 * parsing.
 */
package com.cylelio.www.location;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * SAX handler for the province asset:
 * &lt;root&gt;&lt;province name=".."&gt;&lt;city name=".."&gt;&lt;district name=".." zipcode=".."/&gt;
 * &lt;/city&gt;&lt;/province&gt;&lt;/root&gt;, giving provinces in document order.
 */
public class XmlParserHandler extends DefaultHandler {

	private List<ProvinceModel> provinceList = new ArrayList<ProvinceModel>();
	/**
	 * These hold the most recent province and city, so each city attaches to the province opened
	 * last, and each district to the city opened last.
	 */
	private ProvinceModel province;
	private CityModel city;

	public List<ProvinceModel> getDataList() {
		return provinceList;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		// Matching is on the raw tag name; any other tag, such as the root, is ignored.
		if (qName.equals("province")) {
			province = new ProvinceModel(attributes.getValue("name"));
			provinceList.add(province);
		} else if (qName.equals("city")) {
			city = new CityModel(attributes.getValue("name"));
			province.getCityList().add(city);
		} else if (qName.equals("district")) {
			// The zipcode is stored exactly as the attribute gives it, and is null when the
			// attribute is absent.
			city.getDistrictList().add(new DistrictModel(attributes.getValue("name"),
					attributes.getValue("zipcode")));
		}
	}
}
