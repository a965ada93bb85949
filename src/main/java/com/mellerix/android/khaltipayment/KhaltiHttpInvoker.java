package com.mellerix.android.khaltipayment;

import android.content.Context;

import com.evnoza.common.helper.ApplicationHelper;
import com.evnoza.common.helper.HelperInterface;
import com.evnoza.common.model.Common;
import com.evnoza.common.model.NameValuePair;
import com.evnoza.common.util.HttpInvokerRaw;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Verifies a wallet payment token: POSTs token and amount (form encoded) to the verify address on
 * the server the setting "ip" points at (http(s):// + ip + VERIFY_PATH) and returns the reply as
 * the response of a Common; PaymentActivity reads "idx" from it. null when the reply is empty.
 */
public class KhaltiHttpInvoker implements HelperInterface {

    private static final String VERIFY_PATH = "/khalti/verify/";

    public Common loadFromNetwork(Context context, String token, String amount) throws IOException {
        String http = getHelper().getAppDetails().isSsl(context) ? "https://" : "http://";
        List<NameValuePair> parameters = new ArrayList<>();
        parameters.add(new NameValuePair("token", token));
        parameters.add(new NameValuePair("amount", amount));
        String result = new HttpInvokerRaw().loadFromNetwork(context, http + getHelper().getAppDetails().getIp(context) + VERIFY_PATH, parameters);
        if (result == null || result.trim().length() <= 0) {
            return null;
        }
        Common response = new Common();
        response.setResponse(result);
        return response;
    }

    @Override
    public ApplicationHelper getHelper() {
        return ApplicationHelper.getInstance();
    }
}
