/*
 * One city list entry with a key and a display title, parsed by Gson.
 */
package com.ixvito.mtho2o.model.city;

import java.io.Serializable;

/**
 * 城市列表项
 */
public class CityItem implements Serializable {
	private String key;
	private String title;

	public String getKey() {
		return key;
	}

	public String getTitle() {
		return title;
	}
}
