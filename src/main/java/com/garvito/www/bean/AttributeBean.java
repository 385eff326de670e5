/*
 * ActiveAndroid row that pairs a province and city with one attribute string. The three-argument
 * constructor fills all fields, and the empty one leaves them null.
 */
package com.garvito.www.bean;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "AttributeBean")
public class AttributeBean extends Model{
	@Column
	public String province;
	@Column
	public String city;
	@Column
	public String attribute;
	
	public AttributeBean() {
		super();
	}

	public AttributeBean(String province, String city, String attribute) {
		super();
		this.province = province;
		this.city = city;
		this.attribute = attribute;
	}
}
