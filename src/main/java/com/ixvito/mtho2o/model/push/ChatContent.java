/*
 * Push content whose paramdt carries isMsgShow and fuid, both as strings.
 */
package com.ixvito.mtho2o.model.push;

public class ChatContent extends PushContent<ChatContent.Paramdt> {
	public static class Paramdt {
		private String isMsgShow;
		private String fuid;

		public String getIsMsgShow() {
			return isMsgShow;
		}

		public String getFuid() {
			return fuid;
		}
	}
}
