/*
 * Draws a pill-shaped on/off switch itself and flips it on tap when enable mode is on.
 * setSwitchStatus changes the state from code without calling the listener; only a tap in enable
 * mode reports a change.
 */
package com.ixvito.mtho2o.fragment.toggle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.ixvito.mtho2o.R;

/**
 * 开关：红色为开，灰色为关。A tap flips it only in enable mode, then tells the listener.
 */
public class SwitchView extends View {

	public interface OnSwitchChangeListener {
		void onSwitchChanged(boolean isOpen);
	}

	private boolean open;
	/**
	 * False by default, so taps do nothing until setEnableMode(true).
	 */
	private boolean enableMode;
	private OnSwitchChangeListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public void setOnSwitchChangeListener(OnSwitchChangeListener listener) {
		this.listener = listener;
	}

	public void setEnableMode(boolean enableMode) {
		this.enableMode = enableMode;
	}

	public void setSwitchStatus(boolean open) {
		this.open = open;
		invalidate();
	}

	@Override
	public boolean performClick() {
		// Called first so ordinary click listeners and accessibility still run.
		super.performClick();
		if (enableMode) {
			setSwitchStatus(!open);
			if (listener != null) {
				listener.onSwitchChanged(open);
			}
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = getHeight(), w = getWidth();
		paint.setColor(getResources().getColor(open ? R.color.red_common : R.color.gray_text));
		canvas.drawRoundRect(new RectF(0, 0, w, h), h / 2, h / 2, paint);
		paint.setColor(Color.WHITE);
		// The knob's radius is 3 px less than half the height. With w 100 and h 40 it sits at (80,
		// 20) when open and (20, 20) when closed, with radius 17.
		canvas.drawCircle(open ? w - h / 2 : h / 2, h / 2, h / 2 - 3, paint);
	}
}
