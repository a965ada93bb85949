package com.evnoza.common.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class RectangularImageView extends AppCompatImageView {

	public RectangularImageView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
	}

	public RectangularImageView(Context context) {
		super(context);
	}

	public RectangularImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Height is measured from half the width spec's size, in the width spec's mode. The
		// parent's height spec is ignored.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec) / 2, MeasureSpec.getMode(widthMeasureSpec)));
	}
}
