/*
 * Holds shared constants: the HTTP method and timeouts for URL connections, a source tag, a
 * delimiter for OTP values, response status words and codes, order status values, and fragment
 * tags. As interface fields, each one is implicitly public static final.
 */
package com.evnoza.common.constant;

public interface AppConstants {

    String REQUEST_METHOD_POST = "POST";

    /*URL CONNECTION*/
    //The time, in milliseconds, until a connection is established.
    int CONNECTION_TIME_OUT = 60000;
    //The time, in milliseconds, until waiting to receive data.
    int READ_TIME_OUT = 60000;


    String SOURCE_ANDROID = "android";

    String OTP_DELIMITER = ":";


    /*RESPONSE STATUS*/
    String STATUS_SUCCESS = "success";
    String STATUS_FAIL = "fail";
    /**
     * The status codes are the strings "1" and "0", not ints, so they must be compared with String
     * equality.
     */
    String STATUS_CODE_OK = "1";
    String STATUS_CODE_FAIL = "0";

    /**
     * These are whole human-readable phrases, so any match against them must use the exact text,
     * spaces included.
     */
    String STATUS_NOT_CONNECTED = "not connected";
    String STATUS_CONNECTED = "connected";
    String STATUS_INVALID_LOGIN = "invalid user login and password";
    String STATUS_LOGIN_SUCCESS = "login success";
    String STATUS_INVALID_USER = "invalid user";
    String STATUS_USER_ALREADY_EXIST = "user already exist";
    String STATUS_PASSWORD_CHANGED = "password successfully changed";
    String STATUS_CODE_SENT = "code sent";

    String STATUS_USER_SUCCESSFULLY_REGISTERED = "user successfully registered";
    String STATUS_USER_SUCCESSFULLY_UPDATED = "user successfully updated";
    String STATUS_ERROR_IN_SENDING_CODE = "error in sending code";
    String STATUS_EMAIL_SENT = "email successfully sent";


    /*ORDER STATUS*/
    String STATUS_PAYMENT_SUCCESS = "payment_success";
    String STATUS_REFUND_ORDER = "refund_order";
    String STATUS_CANCEL_ORDER = "cancel_order";


    //Fragment Tag
    String FRAGMENT_LOG_IN = "log_in";
    String FRAGMENT_SIGN_UP = "sign_up";
    String FRAGMENT_PROFILE = "profile";
    String FRAGMENT_EDIT_PROFILE = "edit_profile";
    String FRAGMENT_CHANGE_PASSWORD = "change_password";
    String FRAGMENT_ADDRESS_LIST = "address_list";
    String FRAGMENT_ADD_ADDRESS = "add_address";
    String FRAGMENT_FORGOT_PASSWORD = "forgot_password";
    String FRAGMENT_VERIFY_OTP = "verify_otp";
}
