/*
 * Maps the star symbol to a localized star-friend label and passes every other value to the parent
 * CatalogConverter.
 */
package com.ixvito.mtho2o.agent.fragment;

import android.content.Context;

import com.eagletsoft.mobi.common.fragment.sortlist.CatalogConverter;
import com.ixvito.mtho2o.agent.R;

public class StarCatalogConverter extends CatalogConverter {
    private Context context;
    
    public StarCatalogConverter(Context context) {
        this.context = context;
    }
    
    @Override
    public String convert(String value) {
        // Only an exact match of the star character is localized, so any other value, including
        // null, goes to the parent conversion.
        if ("☆".equals(value)) {
            return context.getString(R.string.star_friend);
        }
        
        return super.convert(value);
    }

}
