// Stand-in for the eagletsoft mobile common library (not served by any registry): turns a sort
// list's catalog key into the label shown; the base conversion shows the key itself.
package com.eagletsoft.mobi.common.fragment.sortlist;

public class CatalogConverter {
	public String convert(String value) {
		return value;
	}
}
