/*
 * Sends a Common request as a JSON POST to the backend set in ApplicationHelper's app details and
 * returns the decoded Common reply. downloadUrl stamps user, organisation, locale, device and
 * version fields onto the request, serialises it with Gson, installs a process-wide Authenticator
 * for the backend host and returns the response stream. readIt drains that stream into one string.
 * loadFromNetwork then accepts the reply only if it is a JSON object with status "success", status
 * code "1" and a non-blank response, and returns null otherwise. Request and reply details are
 * logged only when the app details report a non-live setting.
 */
package com.evnoza.common.util;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.evnoza.common.constant.AppConstants;
import com.evnoza.common.helper.ApplicationHelper;
import com.evnoza.common.helper.HelperInterface;
import com.evnoza.common.model.Common;
import com.evnoza.common.model.NameValuePair;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class HttpInvoker implements HelperInterface {

    private String TAG = "appdebug";

    /**
     * Returns the decoded reply only when every check passes, and null for any empty, malformed or
     * unsuccessful reply. Failures while connecting or sending propagate as IOException. postData
     * is modified in place before it is sent.
     */
    public Common loadFromNetwork(final Context context, Common postData) throws IOException {
        InputStream stream = null;
        Common response = null;
        String result = "";

        try {
            // readIt closes the stream on its own paths; the finally block also closes it if
            // readIt throws.
            stream = downloadUrl(context, postData);
            result = readIt(stream);
        } finally {
            if (stream != null) {
                stream.close();
            }
        }

        // isValidJSON accepts only objects, so an array reply is rejected here before Gson sees
        // it.
        if (result != null && result.trim().length() > 0 && ApplicationUtil.isValidJSON(result)) {

            if (!getHelper().getAppDetails().isLive(context)) {
                Log.i(TAG, "Result : " + result);
            }

            Gson gson = new Gson();
            response = gson.fromJson(result, Common.class);
            // The checks need exact strings: status must equal "success" case-sensitively and
            // statusCode must equal "1". A reply with "SUCCESS" or "01" falls through and returns
            // null.
            if (response.getStatus() != null && response.getStatus().trim().length() > 0 && response.getStatus().equals("success")) {
                if (response.getStatusCode() != null && response.getStatusCode().trim().length() > 0 && response.getStatusCode().equals("1")) {
                    if (response.getResponse() != null && response.getResponse().trim().length() > 0) {
                        return response;
                    } else {
                        Log.e(TAG, "Result : Connection error empty or invalid response");
                    }

                } else {
                    Log.e(TAG, "Result : Connection error empty or invalid status");
                }
            } else {
                Log.e(TAG, "Result : Connection error empty or invalid status");
            }
        } else {
            Log.e(TAG, "Result : Connection error empty response or invalid json");
        }
        return null;
    }

    /**
     * Copies each available value from the user and app details onto postData, skipping nulls so
     * any value already on postData stays. It then serialises the request and posts it.
     */
    private InputStream downloadUrl(final Context context, Common postData) throws IOException {
        if (getHelper().getUser(context) != null && getHelper().getUser(context).getId() != null) {
            postData.setUserId(getHelper().getUser(context).getId());
        }
        if (getHelper().getAppDetails() != null) {
            if (getHelper().getAppDetails().getOrgId() != null) {
                postData.setOrgId(getHelper().getAppDetails().getOrgId());
            }
            if (getHelper().getAppDetails().getCountry() != null) {
                postData.setCountry(getHelper().getAppDetails().getCountry());
            }
            if (getHelper().getAppDetails().getCurrency() != null) {
                postData.setCurrency(getHelper().getAppDetails().getCurrency());
            }
            if (getHelper().getAppDetails().getLanguage() != null) {
                postData.setLanguage(getHelper().getAppDetails().getLanguage());
            }
            if (getHelper().getAppDetails().getDeviceId(context) != null) {
                postData.setDeviceId(getHelper().getAppDetails().getDeviceId(context));
            }
            if (getHelper().getAppDetails().getDeviceSource() != null) {
                postData.setSource(getHelper().getAppDetails().getDeviceSource());
            }
            if (getHelper().getAppDetails().getAppVersion(context) != null) {
                postData.setAppVersion(getHelper().getAppDetails().getAppVersion(context));
            }
        }
        // The timestamp uses Date.toString in the default locale and time zone, not the
        // SimpleDateFormat pattern further down.
        postData.setTimeStamp(String.valueOf(new Date(System.currentTimeMillis())));

        Gson gson = new Gson();
        String data = gson.toJson(postData);

        // Send the post body
        HttpURLConnection conn = null;
        InputStream stream = null;
        OutputStream os = null;

        // setDefault is JVM-wide and is replaced on every call, so this Authenticator also answers
        // challenges from any other HttpURLConnection in the process; the host check below limits
        // which ones get credentials.
        Authenticator.setDefault(new Authenticator() {
            @Override
            protected PasswordAuthentication getPasswordAuthentication() {
                // Only the backend itself, the host (or host:port) of the ip setting, is answered.
                String ip = getHelper().getAppDetails().getIp(context);
                if (!ip.equalsIgnoreCase(getRequestingHost()) && !ip.equalsIgnoreCase(getRequestingHost() + ":" + getRequestingPort())) {
                    return null;
                }
                // Credentials are read when the challenge arrives, so stored changes apply to the
                // next challenge without rebuilding the request.
                return new PasswordAuthentication(getHelper().getAppDetails().getAuthUser(context), getHelper().getAppDetails().getAuthPassword(context).toCharArray());
            }
        });

        // The URL is the scheme, ip setting and api root joined with no separator. The api root
        // therefore needs its own leading "/"; otherwise the path runs into the host name.
        String http = "http://";
        if (getHelper().getAppDetails().isSsl(context)) {
            http = "https://";
        }

        // This format is used only for the debug timing logs.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
        long start = System.currentTimeMillis();

        if (!getHelper().getAppDetails().isLive(context)) {
            // The JSON after "?" is shown only for reading; the body is actually sent in the
            // request body, not the URL.
            Log.d(TAG, "Connecting : " + http + getHelper().getAppDetails().getIp(context) + getHelper().getAppDetails().getApiRoot(context) + "?" + data);
            Log.d(TAG, "Connection start time : " + dateFormat.format(new Date(start)));
        }

        URL url = new URL(http + getHelper().getAppDetails().getIp(context) + getHelper().getAppDetails().getApiRoot(context));
        conn = (HttpURLConnection) url.openConnection();
        conn.setReadTimeout(AppConstants.READ_TIME_OUT);
        conn.setConnectTimeout(AppConstants.CONNECTION_TIME_OUT);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "application/json");

        conn.setDoInput(true);
        conn.setDoOutput(true);

        // getOutputStream already connects, which is why the body can be written before connect();
        // the later connect() call then has no effect.
        os = conn.getOutputStream();
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
        writer.write(data);
        writer.flush();
        writer.close();
        os.close();

        // Start the query
        conn.connect();
        // getInputStream throws IOException for HTTP error statuses, so those replies surface as
        // exceptions rather than null. The response code is read afterwards only for logging.
        stream = conn.getInputStream();
        int response = conn.getResponseCode();
        long end = System.currentTimeMillis();
        if (!getHelper().getAppDetails().isLive(context)) {
            Log.d(TAG, "Response code : " + response);
            Log.d(TAG, "Connection end time : " + dateFormat.format(new Date(end)));
            Log.d(TAG, "Total time required in query : " + (end - start) + " milliseconds");
        }

        return stream;
    }

    /**
     * Joins lines without separators, so newlines in the body are dropped, which leaves JSON
     * meaning unchanged. A read error is logged and gives "" instead of throwing, and a null
     * stream also gives "".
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

    @SuppressWarnings("unused")
    private String getQuery(List<NameValuePair> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;

        for (NameValuePair pair : params) {
            if (first) {
                first = false;
            } else {
                result.append("&");
            }

            result.append(URLEncoder.encode(pair.getName(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
        }

        return result.toString();
    }

    /**
     * Every settings access goes through the shared ApplicationHelper instance, so each request
     * reads the current values.
     */
    @Override
    public ApplicationHelper getHelper() {
        return ApplicationHelper.getInstance();
    }
}
