/*
 * Stand-in for the SCT payment library: the base of its screens (SCTMainFragment,
 * SCTWebViewFragment, SCTResultFragment). SCTPaymentActivity asks the shown screen first when Back
 * is pressed.
 */
package net.brivevia.sctlib;

import android.support.v4.app.Fragment;

public abstract class SCTFragment extends Fragment {

    /**
     * Called by SCTPaymentActivity on Back. true lets the activity go back as usual; false means
     * the screen has dealt with it.
     */
    public abstract Boolean onBackPressed();
}
