/*
 * Generic push wrapper; subclasses fix T so Gson knows paramdt's concrete type.
 */
package com.ixvito.mtho2o.model.push;

/**
 * 推送内容，参数在 paramdt 中
 */
public class PushContent<T> {
	private T paramdt;

	public T getParamdt() {
		return paramdt;
	}
}
