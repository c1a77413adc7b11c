/*
 * Holds four text fields read through getters. It does not implement Serializable, so it cannot go
 * into an intent extra as one.
 */
package com.ixvito.mtho2o.model.didi;

/**
 * 看房结果
 */
public class M4GetDidiById {
	private String displayName;
	private String witType;
	private String linkageName;
	private String dicName;

	public String getDisplayName() {
		return displayName;
	}

	public String getWitType() {
		return witType;
	}

	public String getLinkageName() {
		return linkageName;
	}

	public String getDicName() {
		return dicName;
	}
}
