/*
 * The agent's name card, fetched for the profile screen: the counts dealNum and inspecTimes, plus
 * a nested UserInfo with a display name and point scores. Gson fills every field, and both types
 * are Serializable, so the card fits in an intent extra.
 */
package com.ixvito.mtho2o.model.agent;

import java.io.Serializable;

/**
 * 经纪人名片
 */
public class AgentNamecard implements Serializable {
	private UserInfo userInfo;
	private int dealNum;
	private int inspecTimes;

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public int getDealNum() {
		return dealNum;
	}

	public int getInspecTimes() {
		return inspecTimes;
	}

	public static class UserInfo implements Serializable {
		private String displayName;
		private double overallPt;
		private double abilityPt;
		private double attitudePt;
		private double satisfactPt;

		public String getDisplayName() {
			return displayName;
		}

		public double getOverallPt() {
			return overallPt;
		}

		public double getAbilityPt() {
			return abilityPt;
		}

		public double getAttitudePt() {
			return attitudePt;
		}

		public double getSatisfactPt() {
			return satisfactPt;
		}
	}
}
