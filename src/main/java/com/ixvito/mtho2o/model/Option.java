/*
 * A value and description pair; the field names match the JSON keys Gson reads them from.
 */
package com.ixvito.mtho2o.model;

import java.io.Serializable;

/**
 * 字典选项
 */
public class Option implements Serializable {
	private String option_VALUE;
	private String option_DESC;

	public String getOption_VALUE() {
		return option_VALUE;
	}

	public String getOption_DESC() {
		return option_DESC;
	}
}
