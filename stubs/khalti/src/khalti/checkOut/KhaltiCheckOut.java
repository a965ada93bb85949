/*
 * Stand-in for the wallet checkout library (package khalti.checkOut): it takes no payment. show()
 * answers unpaid at once, through the listener's onError, so the caller goes down its fail path.
 */
package khalti.checkOut;

import android.content.Context;
import android.util.Log;

import khalti.checkOut.api.Config;

public class KhaltiCheckOut {

    private Context context;
    private Config config;

    public KhaltiCheckOut(Context context, Config config) {
        this.context = context;
        this.config = config;
    }

    public void show() {
        Log.i("KhaltiCheckOut", "checkout not available: answering unpaid");
        config.getOnCheckOutListener().onError("checkout", "Payment is not available.");
    }
}
