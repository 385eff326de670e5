/*
 * ActiveAndroid row holding a province and city pair, built either empty or with both values
 * through the two-argument constructor.
 */
package com.garvito.www.bean;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "CityBean")
public class CityBean extends Model{
	@Column
	public String province;
	@Column
	public String city;
	public CityBean() {
		super();
	}
	public CityBean(String province, String city) {
		super();
		this.province = province;
		this.city = city;
	}
	
}
