/*
 * Holds URL scheme prefixes and service endpoint names as interface constants. Both scheme strings
 * end in "://", while each SERVICE_ value is a single CamelCase word with no scheme or slash.
 * Constant names do not always match their values, so copy the constant rather than rebuilding the
 * string from its name.
 */
package com.evnoza.common.constant;

public interface ServiceUrls {

    String PATH_HTTPS = "https://";
    String PATH_HTTP = "http://";

    String SERVICE_LOGIN = "Login";
    String SERVICE_SIGN_UP = "SignUp";
    String SERVICE_SOCIAL_SIGN_UP = "SocialMediaSignUp";
    String SERVICE_FORGOT_PASSWORD = "ForgotPassword";
    String SERVICE_RESEND_OTP = "ResendOTP";
    String SERVICE_CHANGE_PASSWORD = "ChangePassword";
    String SERVICE_UPDATE_PROFILE = "UpdateProfile";
    String SERVICE_ADD_ADDRESS = "AddAddress";
    String SERVICE_GET_ADDRESS_LIST = "GetAddressList";
    String SERVICE_GET_PRODUCT_LIST = "GetProductList";
    /**
     * The _NEW constant names a different endpoint, GetFilterProductList, not a variant spelling
     * of GetProductList.
     */
    String SERVICE_GET_PRODUCT_LIST_NEW = "GetFilterProductList";
    String SERVICE_GET_ENTITY = "GetEntity";
    String SERVICE_GET_CATEGORY = "GetCategory";
    String SERVICE_GET_BRAND = "GetBrand";
    String SERVICE_GET_FEATURE_CATEGORY = "GetFeatureCategory";
    String SERVICE_ADD_REVIEW_RATING = "AddReviewRating";
    /**
     * The value here is "ReviewAndRating", with no Get prefix, even though the constant name has
     * one.
     */
    String SERVICE_GET_REVIEW_RATING = "ReviewAndRating";
    String SERVICE_SET_REVIEW_HELPFUL = "SetReviewHelpful";
    String SERVICE_GET_PINCODE_ADDRESS_DETAIL = "GetPincodeAddressDetail";
    String SERVICE_GET_PINCODE_SERVICEABILITY = "GetPincodeServiceability";
    String SERVICE_GET_PAYMENT_OPTION = "GetPaymentOption";
    /**
     * This is "GetPayment", a separate endpoint from "GetPaymentOption" above.
     */
    String SERVICE_GET_PAYMENT_OPTION_NEW = "GetPayment";

    String SERVICE_GET_PRODUCT_DETAIL = "GetProductDetail";
    String SERVICE_PLACE_ORDER = "PlaceOrder";
    String SERVICE_GET_ORDER_LIST = "GetOrderList";
    String SERVICE_GET_ORDER_DETAIL = "GetOrderDetail";
    String SERVICE_GET_FAVOURITE_LIST = "GetFavouriteList";
    String SERVICE_GET_TOP_CATEGORY = "GetTopCategory";
    /**
     * The constant says LIST, but the value is the singular "GetTestimonial".
     */
    String SERVICE_GET_TESTIMONIAL_LIST = "GetTestimonial";
    String SERVICE_ADD_TESTIMONIAL = "AddTestimonial";
    String SERVICE_GET_YOU_MAY_ALSO_LIKE = "GetYouMayAlsoLike";
    String SERVICE_ADD_FCM_ID = "AddFcmId";
    String SERVICE_GET_SEARCH_RESULT = "GetSearchResult";
    String SERVICE_GET_DELIVERY_TIME = "GetDeliveryTime";
    /**
     * The value is "SellerReview", with no Get prefix.
     */
    String SERVICE_GET_SELLER_REVIEW = "SellerReview";
    String SERVICE_GET_STORE_LIST = "GetStoreList";
    String SERVICE_GET_DELIVERY_MODE = "GetDeliveryMode";
    /**
     * The value is "TrendsDetail", with no Get prefix and a singular Detail.
     */
    String SERVICE_GET_TRENDS_DETAILS = "TrendsDetail";
    String SERVICE_GET_PROMOTION = "GetPromotion";
    String SERVICE_CHECK_CONNECTION = "CheckConnection";
    String SERVICE_PROCESS_SUB_ORDER = "ProcessSubOrder";
    String SERVICE_TRACK_ORDER = "TrackOrder";
    /**
     * The value spells "Suborder" with a lowercase o, unlike "ProcessSubOrder"; keep each value
     * exactly as written.
     */
    String SERVICE_UPDATE_SUB_ORDER_STATUS = "UpdateSuborder";
    String SERVICE_UPDATE_ORDER_STATUS = "UpdateOrder";
    String SERVICE_REDEEM_COUPON = "RedeemCoupon";
}
