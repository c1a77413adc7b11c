// Stand-in for the eagletsoft mobile common library (not served by any registry): a tab bar whose
// tagged children are the tabs. A tap selects the tab and tells the listener its tag.
package com.eagletsoft.mobi.common.fragment.tab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class NewMenuHost extends LinearLayout {
	private MenuSelectionListener listener;

	public NewMenuHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setCurrentItem(v.getTag().toString());
					if (listener != null) {
						listener.onItemSelected(v.getTag());
					}
				}
			});
		}
	}

	public void setListener(MenuSelectionListener listener) {
		this.listener = listener;
	}

	public void setCurrentItem(String tag) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.setSelected(tag.equals(child.getTag()));
		}
	}
}
