/*
 * Shows a count in tv_didi_count, taken from ThisApp.ddService's counter when the service is
 * bound.
 */
package com.ixvito.mtho2o.agent.fragment;

import android.widget.TextView;

import com.eagletsoft.mobi.common.fragment.GeneralFragment;
import com.ixvito.mtho2o.agent.R;
import com.ixvito.mtho2o.agent.ThisApp;

/**
 * 首页：抢单机会数；房源列表按钮调用 MainActivity.goPropertyList
 */
public class HomeTabFragment extends GeneralFragment {

	private TextView tvDidiCount;
	/**
	 * The last value passed to updateDidiCount. initViews falls back to it when ddService is null,
	 * so a count set before the view existed is still shown.
	 */
	private int didiCount;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_home;
	}

	@Override
	protected void initViews() {
		super.initViews();
		tvDidiCount = (TextView) getView().findViewById(R.id.tv_didi_count);
		updateDidiCount(ThisApp.ddService != null ? ThisApp.ddService.getCounter() : didiCount);
	}

	public void updateDidiCount(int count) {
		didiCount = count;
		// Null until initViews runs; until then only the number is kept.
		if (tvDidiCount != null) {
			tvDidiCount.setText(getString(R.string.didi_count, count));
		}
	}
}
