package com.evnoza.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * Draws a horizontal rule under each text line. Only the XML-inflation constructor is declared.
 */
public class LinedTextView extends AppCompatTextView {

	private Rect mRect;
	private Paint mPaint;

	public LinedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRect = new Rect();
		mPaint = new Paint();
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(2.0f);// lineShadowWidth
		mPaint.setColor(Color.GRAY);// lineShadowColor
	}

	@Override
	protected void onDraw(Canvas canvas) {

		int count = getLineCount();
		Rect r = mRect;
		Paint paint = mPaint;

		for (int i = 0; i < count; i++) {
			// Fills r with the line's bounds and returns its baseline. The rule is drawn at 3 +
			// baseline, just under the line's text, e.g. baseline 41 gives y = 44.
			int baseline = getLineBounds(i, r);
			canvas.drawLine(r.left, 3 + baseline, r.right, 3 + baseline,
					paint);
		}
		// Rules are drawn first so the text paints over them.
		super.onDraw(canvas);
	}
}
