/*
 * Stand-in for the wallet checkout library's result listener (package khalti.checkOut.api), with
 * the two callbacks PaymentActivity implements. The stand-in checkout only ever calls onError.
 */
package khalti.checkOut.api;

import java.util.HashMap;

public interface OnCheckOutListener {

    void onSuccess(HashMap<String, Object> data);

    void onError(String action, String message);
}
