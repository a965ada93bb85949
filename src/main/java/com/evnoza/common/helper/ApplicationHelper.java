/*
 * Holds process-wide state in one shared instance: app details, the signed-in user, the current
 * order and the category list. User and categories load lazily from PreferenceUtil on first read
 * and are written through to it on set, while the order lives only in memory. destroy drops the
 * shared instance, so the next getInstance builds an empty one that reloads from preferences.
 */
package com.evnoza.common.helper;

import android.content.Context;
import android.util.Log;

import com.evnoza.common.model.AppDetails;
import com.evnoza.common.model.Category;
import com.evnoza.common.model.Order;
import com.evnoza.common.model.User;
import com.evnoza.common.util.PreferenceUtil;

import java.util.List;

public class ApplicationHelper {

    private static ApplicationHelper _instance;
    private static final Object _lock = new Object();
    private static String TAG = "AppLog";

    private AppDetails appDetails;
    private User user;
    private Order order;
    private List<Category> categories;

    public static synchronized ApplicationHelper getInstance() {
        if (null == _instance) {
            _instance = new ApplicationHelper();
            Log.d(TAG, "instance of ActivityHelper created.") ;
        }
        return _instance;
    }

    public synchronized void destroy() {
        if (null != _instance) {
            _instance = null;
            Log.d(TAG, "ActivityHelper instance destroyed.") ;
        } else {
            Log.d(TAG, "nothing found to destroy.");
        }
    }

    public ApplicationHelper() {

    }

    /**
     * The accessors read and write the static _instance rather than this, so getInstance must have
     * run before any of them is called.
     */
    public AppDetails getAppDetails() {
        if (_instance.appDetails== null) {
            _instance.appDetails = new AppDetails();
        }
        return _instance.appDetails;
    }


    public User getUser(Context context) {
        if (_instance.user == null) {
            _instance.user = PreferenceUtil.getUser(context);
        }
        return _instance.user;
    }
    public void setUser(Context context,User user) {
       PreferenceUtil.setUser(context,user);
        // The lock guards only the field assignment; the preference write above happens outside
        // it.
        synchronized (_lock) {
            _instance.user = user;
        }
    }
    public Order getOrder() {
        return _instance.order;
    }
    /**
     * The order is not persisted, so it is lost when the instance is destroyed or the process
     * ends.
     */
    public void setOrder(Order order) {

        synchronized (_lock) {
            _instance.order = order;
        }
    }


    public List<Category> getCategories(Context context) {
        if (_instance.categories == null) {
            _instance.categories = PreferenceUtil.getCatalog(context);
        }
        return _instance.categories;
    }
    public void setCategories(Context context,List<Category> categories) {
        PreferenceUtil.setCatalog(context,categories);
        synchronized (_lock) {
            _instance.categories = categories;
        }
    }
}
