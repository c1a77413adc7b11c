/*
 * Keeps city data and the selected city for the app in a single instance backed by SettingRepo,
 * which stores lists and City objects as Gson data under fixed keys. login stores the selected
 * city id and tells listeners. getCurrent and getCurrentCity load that id and its City lazily and
 * cache them. Helper methods turn property type, sale type, area, layout and price codes into
 * display text, using the current city's options or a built-in table. init must supply a Context
 * before any stored data or string resource is read.
 */
package com.ixvito.mtho2o.local;

import android.content.Context;

import com.eagletsoft.mobi.common.adapter.OnPropertyChangeListener;
import com.eagletsoft.mobi.common.setting.SettingRepo;
import com.google.gson.reflect.TypeToken;
import com.ixvito.mtho2o.R;
import com.ixvito.mtho2o.model.City;
import com.ixvito.mtho2o.model.Option;
import com.ixvito.mtho2o.model.WebViewItem;
import com.ixvito.mtho2o.model.city.CityItem;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class CityLocal {

	public static final String SELECTED_CITY = "selected_city";
	private Context context;
	/**
	 * Created eagerly; every caller shares this instance and its cached fields.
	 */
	private static CityLocal INSTANCE = new CityLocal();
	
	private static String KEY_CITY_LIST = "KEY_CITY_LIST";
	private static String KEY_AA_CITY_LIST = "KEY_AA_CITY_LIST";

	private static String WEB_VIEW_LIST = "WEB_VIEW_LIST";
	private static String KEY_CITY_INFO_ = "KEY_CITY_INFO_";
	private static String KEY_CITY_CURRENT = "KEY_CITY_CURRENT";
	/**
	 * Fallback labels used by getPropertyType only when no current city can be loaded.
	 */
	private static Map<String, String> PROPERTY_TYPES = new HashMap<String, String>();
	private static Map<Integer, String> PROPERTY_STATUS;
	private String current;
	private City currentCity;
	private String currentLocatedName;
	private ArrayList<OnPropertyChangeListener> listeners = new ArrayList<OnPropertyChangeListener>();

	static {
		PROPERTY_TYPES.put("ProType001", "住宅");
		PROPERTY_TYPES.put("ProType002", "写字楼");
		PROPERTY_TYPES.put("ProType003", "商铺");
		PROPERTY_TYPES.put("ProType004", "仓库/厂房");
		PROPERTY_TYPES.put("ProType005", "车库");
		PROPERTY_TYPES.put("ProType006", "商住两用/公寓");
		PROPERTY_TYPES.put("ProType007", "别墅");
		PROPERTY_STATUS = new HashMap<Integer, String>();
		PROPERTY_STATUS.put(0, "待上架");
		PROPERTY_STATUS.put(1, "已上架");
		PROPERTY_STATUS.put(2, "已成交");
		PROPERTY_STATUS.put(3, "已下架");
	}

	private CityLocal() {
	}
	
	public static String getSaleTypeLabel(String s) {
        if ("S".equals(s)) {
            return "出售";
        } else if ("R".equals(s)) {
            return "出租";
        } else if ("B".equals(s)) {
            return "租售皆可";
        }
        return "";
    }

	public static CityLocal getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		// Every SettingRepo call and string lookup uses this context, so init must run first.
		this.context = context;
	}
	
	public String getCurrentLocatedName() {
        return currentLocatedName;
    }

    public void setCurrentLocatedName(String currentLocatedName) {
        // A trailing 市 is removed so the located name matches the city list titles, as 广州市 becomes
        // 广州; a null argument throws.
        this.currentLocatedName = currentLocatedName.endsWith("市") ? currentLocatedName.substring(0, currentLocatedName.length() - 1) : currentLocatedName;
    }
    
    /**
     * Looks the located name up among the enabled cities by title and falls back to the selected
     * city id when there is no name, no list or no match.
     */
    public String getLocatedCityId() {
        if (currentLocatedName != null) {
            List<CityItem> cityList = getCityList();
            if (cityList != null) {
                for (CityItem cityItem : cityList) {
                    if (currentLocatedName.equals(cityItem.getTitle())) {
                        return cityItem.getKey();
                    }
                }
            }
        }
        return getCurrent();
    }
    
    public void putWebView(List<WebViewItem> list) {
        SettingRepo.setGson(context, WEB_VIEW_LIST, list);
    }

    public List<WebViewItem> getWebViewList() {
        Type typeWebView = new TypeToken<List<WebViewItem>>(){}.getType();
        List<WebViewItem> list = SettingRepo.getGson(context, WEB_VIEW_LIST, typeWebView);
        return list;
    }
    
    /**
     * 判断当前城市是否在AA开放城市列表中
     */
    public boolean isInAACity() {
        boolean result = false;
        List<CityItem> aaCityList = getAACityList();
        // False when no city is selected or the open-city list was never stored.
        if (current != null && aaCityList != null) {
            for (CityItem aaCity : aaCityList) {
                if (current.equals(aaCity.getKey())) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }
    
    public void putAACityList(List<CityItem> list) {
        SettingRepo.setGson(context, KEY_AA_CITY_LIST, list);
    }
    
    /**
     * AA开放城市
     */
    public List<CityItem> getAACityList() {
        Type typeCityItem = new TypeToken<List<CityItem>>(){}.getType();
        List<CityItem> list = SettingRepo.getGson(context, KEY_AA_CITY_LIST, typeCityItem);
        return list;
    }
    
    public void putCityList(List<CityItem> list) {
		SettingRepo.setGson(context, KEY_CITY_LIST, list);
    }
    
    /**
     * 启用的所有城市
     */
    public List<CityItem> getCityList() {
    	Type typeCityItem = new TypeToken<List<CityItem>>(){}.getType();
        List<CityItem> list = SettingRepo.getGson(context, KEY_CITY_LIST, typeCityItem);
        return list;
    }

    public void putCityInfo(City city) {
    	// Each city is stored under its own key, the prefix followed by its id, which getCityInfo
    	// rebuilds.
    	SettingRepo.setGson(context, KEY_CITY_INFO_ + city.getCityId(), city);
    }
    
    /**
     * 某个具体城市
     */
    public City getCityInfo(String cityId) {
    	return SettingRepo.getGson(context, KEY_CITY_INFO_ + cityId, City.class);
    }
    
    /**
     * 进入应用
     */
    public void loginIfNotPresent(String defaultCity) {
    	// This local value shadows the field, so only the stored selection decides whether the
    	// default is applied.
    	String current = SettingRepo.getString(context, KEY_CITY_CURRENT, null);
    	if (current == null) {
    		login(defaultCity);
    	}
    }
    
    public void login(String city) {
    	this.current = city;
		// Clearing the cached City makes getCurrentCity load the info for the new id.
		this.currentCity = null;
    	SettingRepo.setString(context, KEY_CITY_CURRENT, city);
		notifyLogin();
    }
    
    public String getCurrent() {
    	if (current == null) {
    		// Loads the stored id on first use; it stays null until some city has been selected.
    		this.current = SettingRepo.getString(context, KEY_CITY_CURRENT, null);
    	}
		
    	return current;
    }

    /**
     * 当前城市
     */
    public City getCurrentCity() {
    	if (currentCity == null) {
    		// When no info is stored for the id, the null result is not cached, so each call tries
    		// again.
    		this.currentCity = getCityInfo(getCurrent());
    	}
    	
    	return currentCity;
    }
    
    /**帖子单位
     */
    public String getPropertyUnit(String proType, String saleType) {
    	boolean isLiveProperty = isLiveProperty(proType);
    	if (isLiveProperty) {
			// Residential, apartment and villa types use the second-hand rent or sale unit
			// depending on the sale type.
			return "R".equals(saleType) ? context.getString(R.string.property_second_rent_unit) : context.getString(R.string.property_second_sale_unit);
		} else {
		    if ("R".equals(saleType)) {
		        // For other types, office rent has its own unit and every other rent shares the
		        // business unit.
		        return "ProType002".equals(proType) ? context.getString(R.string.property_office_rent_unit) : context.getString(R.string.property_business_rent_unit);
		    } else {
		        return context.getString(R.string.property_business_sale_unit);
		    }
			
		}
    }
    
    /**建筑面积
     */
    public String getBuiltArea(String builtArea) {
		// The area is truncated to whole units, so "85.7" shows as 85 and empty shows as 0; text
		// that is not a number throws NumberFormatException.
		int d = (int) Double.parseDouble(StringUtils.isEmpty(builtArea) ? "0" : builtArea);
		return context.getString(R.string.built_area, d + "");
	}
	
    /**户型
     */
    public String getHouseLayout(String houseLayout) {
		String d = StringUtils.isEmpty(houseLayout) ? "0" : houseLayout;
		return context.getString(R.string.house_layout_format, d);
	}
	
    /**价格
     */
    public String getPrice(String proType, String saleType, String price, String builtArea) {
		DecimalFormat numberFormat = new DecimalFormat("#,##0");
		// An empty price counts as 0; text that is not a number throws NumberFormatException.
		double d = Double.parseDouble(com.baidu.navisdk.util.common.StringUtils.isEmpty(price) ? "0" : price);
		String result;
		if ("ProType002".equals(proType) && "R".equals(saleType) && !com.baidu.navisdk.util.common.StringUtils.isEmpty(builtArea)) {
			// Office rent with an area is shown per unit of area, so 12000 over "100" gives 120.
			d = d / Double.parseDouble(builtArea);
			// The pattern rounds to a whole number and groups thousands, so 1234567.8 becomes
			// "1,234,568".
			result = numberFormat.format(d);
		} else {
			result = numberFormat.format(d);
		}
		return result;
	}
	
	
	/**二手物业
	 */
	public boolean isLiveProperty(String key) {
		return "ProType001".equals(key) || "ProType006".equals(key) || "ProType007".equals(key);
	}
	
	
	
	public String getSaletype(String saleType) {
		// Any value other than "R" or "S", including null, gets the combined rent-or-sale label.
		return ("R".equals(saleType)) ? "出租" : ("S".equals(saleType) ? "出售" : "租售");
	}
	
	public String getPropertyType(String propertyType) {
		City city = getCurrentCity();
		if (city != null) {
			// When a city is loaded, only its options are searched and an unknown code yields null
			// without consulting the built-in table.
			for (Option option : city.getPropertyType()) {
				if (option.getOption_VALUE().equals(propertyType)) {
					return option.getOption_DESC();
				}
			}
			
			return null;
		} else {
			return PROPERTY_TYPES.get(propertyType);
		}
	}
	
    private void notifyLogin() {
		for (OnPropertyChangeListener l : listeners) {
			// Each listener receives the new city id with the property name "city.login".
			l.onChange("city.login", this, getCurrent());
		}
	}
	
	public void addListener(OnPropertyChangeListener l) {
		listeners.add(l);
	}
	
	public void removeListener(OnPropertyChangeListener l) {
		listeners.remove(l);
	}

}
