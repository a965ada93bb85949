/*
 * Holds parameter key names as implicit public static final strings. Some values differ from their
 * constant names: PARAM_NOTIFICATIONS is "notification" and PARAM_IS_FIRST_VISIT is "first_visit".
 */
package com.evnoza.common.constant;

public interface ParamConstants {

    String PARAM_REQUEST = "request";
    String PARAM_USER = "user";
    String PARAM_PINCODE = "pincode";
    String PARAM_CATALOG = "catalog";
    String PARAM_LOGIN = "login";
    String PARAM_NOTIFICATIONS = "notification";
    String PARAM_UNREAD_NOTIFICATIONS = "unread";
    String PARAM_API_ROOT = "api_root";
    String PARAM_LIVE = "live";
    String PARAM_SSL = "ssl";
    String PARAM_ACTION_PROMOTION = "promotion";
    String PARAM_AUTH_USER = "auth_user";
    String PARAM_AUTH_PASSWORD = "auth_password";
    String PARAM_CACHE_INTERVAL = "cache_interval";
    String PARAM_IP = "ip";
    String PARAM_IS_FIRST_VISIT = "first_visit";

}
