/*
 * Compound view built in code: a label followed by a small five-star RatingBar that moves in
 * whole-star steps.
 */
package com.ixvito.mtho2o.fragment.score;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

/**
 * 评分：标签加五星评分；setEnabled(false) 时只读
 */
public class ScoreView extends LinearLayout {
	private TextView label;
	private RatingBar rating;

	public ScoreView(Context context, AttributeSet attrs) {
		super(context, attrs);
		label = new TextView(context);
		rating = new RatingBar(context, null, android.R.attr.ratingBarStyleSmall);
		rating.setNumStars(5);
		rating.setStepSize(1);
		addView(label);
		addView(rating);
	}

	public void setScore(String label, int score) {
		this.label.setText(label);
		rating.setRating(score);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// An indicator RatingBar ignores touches, so a disabled view only displays the score.
		rating.setIsIndicator(!enabled);
	}
}
