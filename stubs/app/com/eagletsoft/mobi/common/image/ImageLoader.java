// Stand-in for the eagletsoft mobile common library (not served by any registry): shows the
// placeholder, then hands the picture's url on to Picasso.
package com.eagletsoft.mobi.common.image;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

public class ImageLoader {
	public static void load(Context context, String url, ImageView view, int placeholder) {
		view.setImageResource(placeholder);
		if (url != null && url.length() > 0) {
			Picasso.with(context).load(url).placeholder(placeholder).into(view);
		}
	}
}
