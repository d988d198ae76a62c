/*
 * Text view that fades the right end of its first line to transparent when that line is wider than
 * the view. The fade size comes once from the fadeWidth styled attribute, which defaults to 0.
 * onDraw rebuilds the gradient shader on the paint before each draw.
 */
package com.dc.busvancity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

public class FadedTextView extends TextView {

	private int mFadeWidth;

	public FadedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.com_dc_vancouvertransit_FadedTextView);
		mFadeWidth = a.getDimensionPixelSize(
				R.styleable.com_dc_vancouvertransit_FadedTextView_fadeWidth, 0);
		a.recycle();
	}

	@SuppressLint("DrawAllocation")
	@Override
	public void onDraw(Canvas canvas) {
		int width = getMeasuredWidth();
		float textSize = getLayout().getLineWidth(0);
		if (textSize > width) {
			int col = getCurrentTextColor();
			// The gradient runs from half the width to the full width, with start as a fraction of
			// that span: width 200 and fadeWidth 40 give start 0.8, solid colour up to x 180 and a
			// fade over 180–200.
			float start = (float) (width - mFadeWidth) / width;
			float end = (width / 2);
			// fade the overflowing text out to transparent
			Shader shader = new LinearGradient(end, 0.0f, width, 0.0f,
					new int[] { col, col, 0 }, new float[] { 0.0f,
							start, 1.0f }, Shader.TileMode.CLAMP);
			getPaint().setShader(shader);
		} else {
			// Cleared whenever the line fits, because the paint keeps its last shader across
			// draws.
			getPaint().setShader(null);
		}
		super.onDraw(canvas);
	}
}
