/*
 * Holds one vote update as four getter-only strings, named like the keys the /vote/attendUpdate
 * answer carries.
 */
package com.ixvito.mtho2o.model.vote;

/**
 * 抢单机会或结果
 */
public class VoteOpportunity {
	private String type;
	private String substatus;
	private String witId;
	private String content;

	public String getType() {
		return type;
	}

	public String getSubstatus() {
		return substatus;
	}

	public String getWitId() {
		return witId;
	}

	public String getContent() {
		return content;
	}
}
