/*
 * Push content whose parameters hold one url.
 */
package com.ixvito.mtho2o.model.push;

public class UrlContent extends PushContent<UrlContent.Paramdt> {
	public static class Paramdt {
		private String url;

		public String getUrl() {
			return url;
		}
	}
}
