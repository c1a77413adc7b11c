/*
 * Push content whose parameters hold one witId.
 */
package com.ixvito.mtho2o.model.push;

public class WitContent extends PushContent<WitContent.Paramdt> {
	public static class Paramdt {
		private String witId;

		public String getWitId() {
			return witId;
		}
	}
}
