// Stand-in for the eagletsoft mobile common library (not served by any registry): a fragment that
// inflates its layout (getLayoutId, by default the LAYOUT argument) and then calls initViews.
package com.eagletsoft.mobi.common.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class GeneralFragment extends Fragment {
	public static final String LAYOUT = "layout";

	protected int getLayoutId() {
		return getArguments().getInt(LAYOUT);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(getLayoutId(), container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews();
	}

	protected void initViews() {
	}
}
