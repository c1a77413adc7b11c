/*
 * Push content whose parameters hold one saleId.
 */
package com.ixvito.mtho2o.model.push;

public class SaleContent extends PushContent<SaleContent.Paramdt> {
	public static class Paramdt {
		private String saleId;

		public String getSaleId() {
			return saleId;
		}
	}
}
