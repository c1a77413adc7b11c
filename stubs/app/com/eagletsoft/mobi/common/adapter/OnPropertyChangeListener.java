// Stand-in for the eagletsoft mobile common library (not served by any registry): property change callback.
package com.eagletsoft.mobi.common.adapter;

public interface OnPropertyChangeListener {
	void onChange(String tag, Object source, Object data);
}
