/*
 * Stand-in for the SCT payment library: its image button view (the e-banking and card choices of
 * sctlib_main_fragment). A plain ImageView; the stand-in draws no rounded corners.
 */
package net.brivevia.sctlib.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SCTRoundedImageView extends ImageView {

    public SCTRoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
