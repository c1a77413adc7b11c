/*
 * City details parsed by Gson, with property types as Option entries; CityData carries one as the
 * agent's city.
 */
package com.ixvito.mtho2o.model;

import java.io.Serializable;
import java.util.List;

/**
 * 城市信息
 */
public class City implements Serializable {
	private String cityId;
	private String cityName;
	private List<Option> propertyType;

	public String getCityId() {
		return cityId;
	}

	public String getCityName() {
		return cityName;
	}

	public List<Option> getPropertyType() {
		return propertyType;
	}
}
