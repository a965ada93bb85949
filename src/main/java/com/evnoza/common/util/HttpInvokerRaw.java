/*
 * Posts form-encoded name=value pairs to a caller-supplied URL and returns the raw reply body as a
 * string. Unlike HttpInvoker, it does no request stamping or JSON checks. loadFromNetwork calls
 * downloadUrl to send the body and get the response stream, reads it with readIt, and logs the
 * result only when the app details report a non-live setting.
 */
package com.evnoza.common.util;

import android.content.Context;
import android.util.Log;

import com.evnoza.common.constant.AppConstants;
import com.evnoza.common.helper.ApplicationHelper;
import com.evnoza.common.helper.HelperInterface;
import com.evnoza.common.model.NameValuePair;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HttpInvokerRaw implements HelperInterface {

    private String TAG = "appdebug";

    /**
     * Returns whatever body was read, or "" for an empty body or a read failure. Connection errors
     * and HTTP error statuses surface as IOException.
     */
    public String loadFromNetwork(Context context, String postUrl, List<NameValuePair> parameters) throws IOException {
        InputStream stream = null;
        String response = "";

        try {
            stream = downloadUrl(context, postUrl, parameters);
            response = readIt(stream);
        } finally {
            if (stream != null) {
                stream.close();
            }
        }

        if (!getHelper().getAppDetails().isLive(context)) {
            if (response != null && response.trim().length() > 0) {
                Log.i(TAG, "Result : " + response);
            } else {
                Log.e(TAG, "Result : Connection error");
            }
        }

        return response;
    }

    private InputStream downloadUrl(Context context, String postUrl, List<NameValuePair> parameters) throws IOException {
        // Null parameters become an empty list, so the request still posts, with an empty body.
        if (parameters == null) {
            parameters = new ArrayList<>();
        }

        // Send the post body
        HttpURLConnection conn = null;
        InputStream stream = null;
        OutputStream os = null;

        URL url = new URL(postUrl);
        conn = (HttpURLConnection) url.openConnection();
        conn.setReadTimeout(AppConstants.READ_TIME_OUT);
        conn.setConnectTimeout(AppConstants.CONNECTION_TIME_OUT);
        conn.setRequestMethod("POST");

        conn.setDoInput(true);
        conn.setDoOutput(true);

        // The body is the encoded query string; getOutputStream connects implicitly, so the later
        // connect() has no further effect.
        os = conn.getOutputStream();
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
        writer.write(getQuery(parameters));
        writer.flush();
        writer.close();
        os.close();

        if (!getHelper().getAppDetails().isLive(context)) {
            // getQuery is built again for this log line and yields the same string that was sent
            // as the body.
            Log.d(TAG, "Connectiong : " + postUrl + "?" + getQuery(parameters));
        }

        conn.connect();
        stream = conn.getInputStream();

        return stream;
    }

    /**
     * Concatenates lines with no separators. Read errors are logged and return "", and a null
     * stream returns "".
     */
    private String readIt(InputStream stream) throws IOException {
        if (stream != null) {
            BufferedReader reader = null;
            StringBuilder sb = new StringBuilder();

            try {
                reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));

                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }

                return sb.toString();
            } catch (Exception e) {
                Log.e(TAG, String.valueOf(e.getMessage()));
            } finally {
                stream.close();
            }

            return "";
        } else {
            return "";
        }
    }

    /**
     * Joins pairs with "&" and URL-encodes each name and value as UTF-8. For example, [("q","a
     * b"), ("n","1&2")] gives "q=a+b&n=1%262", and an empty list gives "".
     */
    private String getQuery(List<NameValuePair> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;

        for (NameValuePair pair : params) {
            if (first) {
                first = false;
            } else {
                result.append("&");
            }

            result.append(URLEncoder.encode(pair.getName(), "UTF-8")).append("=").append(URLEncoder.encode(pair.getValue(), "UTF-8"));
        }

        return result.toString();
    }

    @Override
    public ApplicationHelper getHelper() {
        return ApplicationHelper.getInstance();
    }

    public String executeUrl(Map<String, String> params, String response) {
        return null;
    }

}
