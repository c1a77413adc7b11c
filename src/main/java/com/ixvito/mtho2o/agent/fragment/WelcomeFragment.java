/*
 * Runs two looping cloud animations on a welcome fragment's top corner images while it is visible.
 * The animations start in onResume and are cleared in onStop. Both calls use the views that
 * initViews finds.
 */
package com.ixvito.mtho2o.agent.fragment;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.eagletsoft.mobi.common.fragment.GeneralFragment;
import com.ixvito.mtho2o.agent.R;

public class WelcomeFragment extends GeneralFragment {
	
	private ImageView animationTopRightView;
	private ImageView animationTopLeftView;
	
	@Override
	protected void initViews() {
		super.initViews();
		// Both views are assigned only here, so onResume and onStop rely on initViews having run
		// first.
		animationTopRightView = (ImageView) getView().findViewById(R.id.animation_top_right);
		animationTopLeftView = (ImageView) getView().findViewById(R.id.animation_top_left);
	}


	@Override
	public void onStop() {
		super.onStop();
		// Clearing in onStop matches the start in onResume, so each return to the foreground
		// starts the animations fresh.
		animationTopRightView.clearAnimation();
		animationTopLeftView.clearAnimation();
	}


	@Override
	public void onResume() {
		super.onResume();
		// One linear interpolator is shared by both animations so each moves at constant speed.
		LinearInterpolator lir = new LinearInterpolator();
		Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.cloud1);
		anim.setInterpolator(lir);
		animationTopRightView.startAnimation(anim);
		
		anim = AnimationUtils.loadAnimation(getActivity(), R.anim.cloud2);
		anim.setInterpolator(lir);
		animationTopLeftView.startAnimation(anim);
	}
	
}
