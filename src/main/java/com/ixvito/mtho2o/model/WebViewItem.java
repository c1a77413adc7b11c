/*
 * Title and address of a web page, with no accessors here.
 */
package com.ixvito.mtho2o.model;

import java.io.Serializable;

/**
 * 网页入口
 */
public class WebViewItem implements Serializable {
	private String title;
	private String url;
}
