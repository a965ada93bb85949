package com.mellerix.android.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.view.View;

import com.google.gson.Gson;
import com.evnoza.common.helper.ApplicationHelper;
import com.evnoza.common.model.Entity;
import com.evnoza.common.model.FilterApply;
import com.evnoza.common.model.Product;
import com.evnoza.common.model.Promotion;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Static helpers the screens share: picking promotions and entities out of a list, turning a
 * promotion link into a product list filter, formatting amounts, showing errors, and mapping the
 * profile codes to the labels of the spinners (res/values/arrays.xml).
 */
public class ActivityHelper {

    /** Codes as the User stores them; the labels at the same index as the spinner shows them. */
    private static final String[] RELATIONSHIP_STATUS_CODES = {"S", "M", "D", "W"};
    private static final String[] RELATIONSHIP_STATUS_LABELS = {"Single", "Married", "Divorced", "Widowed"};
    private static final String[] OCCUPATION_CODES = {"ST", "SA", "SE", "BU", "HM", "RE", "OT"};
    private static final String[] OCCUPATION_LABELS = {"Student", "Salaried", "Self Employed", "Business", "Homemaker", "Retired", "Other"};

    private static final String CURRENCY_NPR = "NPR";
    private static final String SIGN_NPR = "\u0930\u0942";

    private static final String PREF_TEMP_SUBORDER = "temp_suborder";

    /**
     * Runs first at launch: makes the shared ApplicationHelper that every screen reads.
     */
    public static void prepareActivityHelper(Activity activity) {
        ApplicationHelper.getInstance();
    }

    /**
     * The promotions of one group (the promotion's id is its group on the home screen), in the
     * order they came.
     */
    public static List<Promotion> getPromotionById(List<Promotion> promotions, String id) {
        List<Promotion> result = new ArrayList<>();
        if (promotions != null) {
            for (Promotion promotion : promotions) {
                if (promotion != null && id != null && id.equals(promotion.getId())) {
                    result.add(promotion);
                }
            }
        }
        return result;
    }

    /**
     * The entities shown on one level of the home screen, in the order they came.
     */
    public static List<Entity> getEntityByLevel(List<Entity> entities, String level) {
        List<Entity> result = new ArrayList<>();
        if (entities != null) {
            for (Entity entity : entities) {
                if (entity != null && level != null && level.equals(entity.getLevel())) {
                    result.add(entity);
                }
            }
        }
        return result;
    }

    /**
     * The parameters of a link's query string ("...?category=12&brand=3", or just
     * "category=12&brand=3"), URL-decoded. Parameters without a name or a value are left out, so a
     * link without any gives an empty map.
     */
    public static HashMap<String, String> getQueryString(String link) {
        HashMap<String, String> params = new HashMap<>();
        if (link == null) {
            return params;
        }
        String query = link;
        int start = link.indexOf('?');
        if (start >= 0) {
            query = link.substring(start + 1);
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            String name = decode(pair.substring(0, eq)).trim();
            String value = decode(pair.substring(eq + 1)).trim();
            if (name.length() > 0 && value.length() > 0) {
                params.put(name, value);
            }
        }
        return params;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return text;
        }
    }

    /**
     * The product list filter a link's parameters stand for. Each parameter is named as the
     * FilterApply field it fills: category, pcategory, brand, entity and searchKey take one value;
     * categories, brands, searches, sizes, colors, prices ("min_max") and discounts take a
     * comma-separated list. Other parameters are ignored.
     */
    public static FilterApply getFilterApply(HashMap<String, String> queryString) {
        FilterApply filterApply = new FilterApply();
        for (Map.Entry<String, String> param : queryString.entrySet()) {
            String value = param.getValue();
            switch (param.getKey()) {
                case "category":
                    filterApply.setCategory(value);
                    break;
                case "pcategory":
                    filterApply.setPcategory(value);
                    break;
                case "brand":
                    filterApply.setBrand(value);
                    break;
                case "entity":
                    filterApply.setEntity(value);
                    break;
                case "searchKey":
                    filterApply.setSearchKey(value);
                    break;
                case "categories":
                    filterApply.setCategories(split(value));
                    break;
                case "brands":
                    filterApply.setBrands(split(value));
                    break;
                case "searches":
                    filterApply.setSearches(split(value));
                    break;
                case "sizes":
                    filterApply.setSizes(split(value));
                    break;
                case "colors":
                    filterApply.setColors(split(value));
                    break;
                case "prices":
                    filterApply.setPrices(split(value));
                    break;
                case "discounts":
                    filterApply.setDiscounts(split(value));
                    break;
            }
        }
        return filterApply;
    }

    private static List<String> split(String value) {
        List<String> values = new ArrayList<>();
        for (String item : value.split(",")) {
            if (item.trim().length() > 0) {
                values.add(item.trim());
            }
        }
        return values;
    }

    /**
     * An amount with the app's currency sign: "रू 1,250", "रू 99.50". Whole amounts show no
     * decimals, others two; a null amount shows as 0.
     */
    public static String getCurrencyString(Double amount) {
        double value = amount != null ? amount : 0d;
        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(Locale.US);
        String pattern = value == Math.rint(value) ? "#,##0" : "#,##0.00";
        return getCurrencySign() + " " + new DecimalFormat(pattern, symbols).format(value);
    }

    private static String getCurrencySign() {
        String currency = ApplicationHelper.getInstance().getAppDetails().getCurrency();
        if (CURRENCY_NPR.equals(currency)) {
            return SIGN_NPR;
        }
        return currency;
    }

    /**
     * Shows the message in a Snackbar on the view's screen.
     */
    public static void showError(View view, String message) {
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Tells that there is no connection, with an action that opens the network settings.
     */
    public static void showErrorNoConnection(View view, final Activity activity) {
        Snackbar.make(view, "No internet connection", Snackbar.LENGTH_LONG)
                .setAction("Settings", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                    }
                }).show();
    }

    /** The spinner label of a relationship status code, or null for an unknown code. */
    public static String getRelationshipStatus(String code) {
        return lookup(RELATIONSHIP_STATUS_CODES, RELATIONSHIP_STATUS_LABELS, code);
    }

    /** The spinner position of a relationship status label; 0 (the prompt) for an unknown one. */
    public static int getRelationshipStatusPosition(String label) {
        return Arrays.asList(RELATIONSHIP_STATUS_LABELS).indexOf(label) + 1;
    }

    /** The code of a relationship status label, or null for an unknown label. */
    public static String getRelationshipStatusCode(String label) {
        return lookup(RELATIONSHIP_STATUS_LABELS, RELATIONSHIP_STATUS_CODES, label);
    }

    /** The spinner label of an occupation code, or null for an unknown code. */
    public static String getOccupation(String code) {
        return lookup(OCCUPATION_CODES, OCCUPATION_LABELS, code);
    }

    /** The spinner position of an occupation label; 0 (the prompt) for an unknown one. */
    public static int getOccupationPosition(String label) {
        return Arrays.asList(OCCUPATION_LABELS).indexOf(label) + 1;
    }

    /** The code of an occupation label, or null for an unknown label. */
    public static String getOccupationCode(String label) {
        return lookup(OCCUPATION_LABELS, OCCUPATION_CODES, label);
    }

    private static String lookup(String[] from, String[] to, String value) {
        int index = Arrays.asList(from).indexOf(value);
        return index >= 0 ? to[index] : null;
    }

    /**
     * The product kept aside by setTempSuborder (its delivery modes decide an express delivery),
     * or null when there is none.
     */
    public static Product getTempSuborder(Context context) {
        String json = PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_TEMP_SUBORDER, null);
        if (json == null) {
            return null;
        }
        return new Gson().fromJson(json, Product.class);
    }

    public static void setTempSuborder(Context context, Product product) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(PREF_TEMP_SUBORDER, new Gson().toJson(product)).commit();
    }
}
