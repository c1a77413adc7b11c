// Stand-in for the eagletsoft mobile common library (not served by any registry): tab selection callback.
package com.eagletsoft.mobi.common.fragment.tab;

public interface MenuSelectionListener {
	void onItemSelected(Object tag);
}
