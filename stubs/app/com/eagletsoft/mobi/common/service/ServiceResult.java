// Stand-in for the eagletsoft mobile common library (not served by any registry): the answer of a
// service call, either its data or an error message.
package com.eagletsoft.mobi.common.service;

public class ServiceResult {
	private final boolean error;
	private final String message;
	private final Object data;

	private ServiceResult(boolean error, String message, Object data) {
		this.error = error;
		this.message = message;
		this.data = data;
	}

	public static ServiceResult success(Object data) {
		return new ServiceResult(false, null, data);
	}

	public static ServiceResult error(String message) {
		return new ServiceResult(true, message, null);
	}

	public boolean isError() {
		return error;
	}

	public String getMessage() {
		return message;
	}

	public Object getData() {
		return data;
	}
}
