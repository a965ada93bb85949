package com.mellerix.android.khaltipayment;

import android.content.Context;
import android.util.Log;

import com.evnoza.common.helper.ApplicationHelper;
import com.evnoza.common.helper.HelperInterface;
import com.evnoza.common.model.Common;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Verifies a wallet payment token: POSTs token and amount (form encoded) to the verify address on
 * the server the setting "ip" points at (http(s):// + ip + VERIFY_PATH) and returns the reply as
 * the response of a Common; PaymentActivity reads "idx" from it. null when the reply is empty.
 */
public class KhaltiHttpInvoker implements HelperInterface {

    private static final String VERIFY_PATH = "/khalti/verify/";
    private String TAG = "appdebug";

    public Common loadFromNetwork(Context context, String token, String amount) throws IOException {
        InputStream stream = null;
        String result = "";

        try {
            stream = downloadUrl(context, token, amount);
            result = readIt(stream);
        } finally {
            if (stream != null) {
                stream.close();
            }
        }

        if (result != null && result.trim().length() > 0) {
            if (!getHelper().getAppDetails().isLive(context)) {
                Log.i(TAG, "Result : " + result);
            }
            Common response = new Common();
            response.setResponse(result);
            return response;
        }
        Log.e(TAG, "Result : Connection error empty response");
        return null;
    }

    private InputStream downloadUrl(Context context, String token, String amount) throws IOException {
        String http = "http://";
        if (getHelper().getAppDetails().isSsl(context)) {
            http = "https://";
        }
        String postUrl = http + getHelper().getAppDetails().getIp(context) + VERIFY_PATH;
        String data = "token=" + URLEncoder.encode(token, "UTF-8") + "&amount=" + URLEncoder.encode(amount, "UTF-8");

        URL url = new URL(postUrl);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setReadTimeout(60000 /* milliseconds */);
        conn.setConnectTimeout(60000 /* milliseconds */);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

        conn.setDoInput(true);
        conn.setDoOutput(true);

        OutputStream os = conn.getOutputStream();
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
        writer.write(data);
        writer.flush();
        writer.close();
        os.close();

        if (!getHelper().getAppDetails().isLive(context)) {
            Log.d(TAG, "Connecting : " + postUrl);
        }

        conn.connect();
        return conn.getInputStream();
    }

    private String readIt(InputStream stream) throws IOException {
        if (stream != null) {
            StringBuilder sb = new StringBuilder();
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                return sb.toString();
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            } finally {
                stream.close();
            }
        }
        return "";
    }

    @Override
    public ApplicationHelper getHelper() {
        return ApplicationHelper.getInstance();
    }
}
