package com.evnoza.common.model;

import android.content.Context;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.evnoza.common.R;
import com.evnoza.common.constant.AppConstants;
import com.evnoza.common.constant.ParamConstants;
import com.evnoza.common.util.PreferenceUtil;

/**
 * The app's settings and the details HttpInvoker puts on every call. Each setting that has a
 * preference key is read from it; when the key is absent its default comes from
 * res/values/settings.xml. The rest are fixed for this app.
 */
public class AppDetails {

    private static final String ORG_ID = "1";
    private static final String COUNTRY = "Nepal";
    private static final String CURRENCY = "NPR";
    private static final String LANGUAGE = "en";

    public boolean isLogin(Context context) {
        if (PreferenceManager.getDefaultSharedPreferences(context).contains(ParamConstants.PARAM_LOGIN)) {
            return PreferenceUtil.getLogin(context);
        }
        return context.getResources().getBoolean(R.bool.login);
    }

    public void setLogin(Context context, boolean login) {
        PreferenceUtil.setLogin(context, login);
    }

    public boolean isLive(Context context) {
        if (PreferenceManager.getDefaultSharedPreferences(context).contains(ParamConstants.PARAM_LIVE)) {
            return PreferenceUtil.getLive(context);
        }
        return context.getResources().getBoolean(R.bool.live);
    }

    public boolean isSsl(Context context) {
        if (PreferenceManager.getDefaultSharedPreferences(context).contains(ParamConstants.PARAM_SSL)) {
            return PreferenceUtil.getSSL(context);
        }
        return context.getResources().getBoolean(R.bool.ssl);
    }

    /**
     * Host and port of the backend, e.g. 127.0.0.1:8080.
     */
    public String getIp(Context context) {
        String ip = PreferenceUtil.getIP(context);
        if (ip != null) {
            return ip;
        }
        return context.getString(R.string.ip);
    }

    /**
     * Path of the backend's single endpoint, appended to the ip.
     */
    public String getApiRoot(Context context) {
        String apiRoot = PreferenceUtil.getApiRoot(context);
        if (apiRoot != null) {
            return apiRoot;
        }
        return context.getString(R.string.api_root);
    }

    public String getAuthUser(Context context) {
        String authUser = PreferenceUtil.getAuthUser(context);
        if (authUser != null) {
            return authUser;
        }
        return context.getString(R.string.auth_user);
    }

    public String getAuthPassword(Context context) {
        String authPassword = PreferenceUtil.getAuthPassword(context);
        if (authPassword != null) {
            return authPassword;
        }
        return context.getString(R.string.auth_password);
    }

    public String getOrgId() {
        return ORG_ID;
    }

    public String getCountry() {
        return COUNTRY;
    }

    public String getCurrency() {
        return CURRENCY;
    }

    public String getLanguage() {
        return LANGUAGE;
    }

    public String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String getDeviceSource() {
        return AppConstants.SOURCE_ANDROID;
    }

    /**
     * The installed versionName, or null when the package info cannot be read.
     */
    public String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
