/*
 * Lets the user pick product filters across six facets (categories, size, color, brands, discount,
 * price) and hands the choices back to the calling screen as JSON string lists. The caller passes
 * the available filters and the current selections as JSON extras, and onCreate parses them,
 * highlights the categories tab and shows its FilterFragment. Each tab tap recolors the tabs
 * through updateFilterUI and swaps in a fragment for the matching filter type, which
 * getFilterByName finds. The six public selection lists are the shared state: applyFilter,
 * clearFilter and onBackPressed serialize them into the result Intent, and updateFilterCount shows
 * their sizes beside each tab.
 */
package com.mellerix.android;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evnoza.common.model.Filter;
import com.evnoza.common.model.FilterValue;
import com.mellerix.android.fragment.filter.FilterFragment;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class FilterActivity extends AppCompatActivity implements View.OnClickListener {

    //Declare UI variable
    private LinearLayout layoutSize, layoutColor, layoutBrand, layoutPrice, layoutDiscounts, layoutCategories;
    private TextView txtSize, txtColor, txtBrand, txtPrice, txtDiscount, txtCategories;
    /**
     * Count labels beside each tab: updateFilterCount writes the selection size or an empty
     * string, and updateFilterUI colors them accent on inactive tabs and white on the active one.
     */
    private TextView txtSizeCount, txtColorCount, txtBrandCount, txtPriceCount, txtDiscountCount, txtCategoriesCount;

    //Declare Data variable.
    public List<String> sizes = new ArrayList<>();
    /**
     * One selection list per facet, each holding strings decoded from JSON; onCreate replaces
     * these initial empty lists with the lists parsed from the launching Intent.
     */
    public List<String> colors = new ArrayList<>();
    public List<String> brands = new ArrayList<>();
    public List<String> prices = new ArrayList<>();
    public List<String> categories = new ArrayList<>();
    public List<String> discounts = new ArrayList<>();
    /**
     * applyFilter fills parentId from the first filter's nested value and returns it as
     * "pcategory"; onCreate reads catId once, and applyFilter returns it unchanged as
     * "categoryid".
     */
    private String parentId, catId;
    /**
     * Available filters decoded from the "filters" extra; getFilterByName looks up each facet in
     * this list by its type.
     */
    private List<Filter> filters;
    /**
     * These flags choose what onBackPressed returns: with filterApply set it sends the current
     * selections, with clearFilter set it sends empty lists, and with neither set it echoes back
     * the original extras.
     */
    private boolean filterApply = false, clearFilter = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The "filters" extra is a JSON array of Filter objects and each selection extra is a JSON
        // array of strings, so two TypeTokens carry the generic element types that Gson needs to
        // build typed lists.
        String filterString = getIntent().getStringExtra("filters");
        Type type = new TypeToken<List<Filter>>() {
        }.getType();
        Type listType = new TypeToken<List<String>>() {
        }.getType();
        Gson gson = new Gson();
        filters = new Gson().fromJson(filterString, type);
        catId = getIntent().getStringExtra("catId");

        String strSizes = getIntent().getStringExtra("sizes");
        String strColors = getIntent().getStringExtra("colors");
        String strBrands = getIntent().getStringExtra("brands");
        String strPrices = getIntent().getStringExtra("prices");
        String strCategories = getIntent().getStringExtra("categories");
        String strDiscounts = getIntent().getStringExtra("discounts");

        // These assignments replace the empty lists from the field initializers, so the selections
        // start from what the caller sent.
        sizes = gson.fromJson(strSizes, listType);
        colors = gson.fromJson(strColors, listType);
        brands = gson.fromJson(strBrands, listType);
        prices = gson.fromJson(strPrices, listType);
        categories = gson.fromJson(strCategories, listType);
        discounts = gson.fromJson(strDiscounts, listType);

        layoutSize = (LinearLayout) findViewById(R.id.layout_size);
        // Every tab layout uses this activity as its click listener, so onClick dispatches on the
        // view id.
        layoutSize.setOnClickListener(this);
        layoutBrand = (LinearLayout) findViewById(R.id.layout_brand);
        layoutBrand.setOnClickListener(this);
        layoutColor = (LinearLayout) findViewById(R.id.layout_color);
        layoutColor.setOnClickListener(this);
        layoutPrice = (LinearLayout) findViewById(R.id.layout_price);
        layoutPrice.setOnClickListener(this);
        layoutCategories = (LinearLayout) findViewById(R.id.layout_categories);
        layoutCategories.setOnClickListener(this);
        layoutDiscounts = (LinearLayout) findViewById(R.id.layout_discount);
        layoutDiscounts.setOnClickListener(this);

        txtSize = (TextView) findViewById(R.id.txt_size);
        txtBrand = (TextView) findViewById(R.id.txt_brand);
        txtColor = (TextView) findViewById(R.id.txt_color);
        txtPrice = (TextView) findViewById(R.id.txt_price);
        txtCategories = (TextView) findViewById(R.id.txt_categories);
        txtDiscount = (TextView) findViewById(R.id.txt_discount);

        txtSizeCount = (TextView) findViewById(R.id.txt_size_count);
        txtBrandCount = (TextView) findViewById(R.id.txt_brand_count);
        txtColorCount = (TextView) findViewById(R.id.txt_color_count);
        txtPriceCount = (TextView) findViewById(R.id.txt_price_count);
        txtCategoriesCount = (TextView) findViewById(R.id.txt_category_count);
        txtDiscountCount = (TextView) findViewById(R.id.txt_discount_count);

        // Flag 0 highlights the categories tab, which matches the categories fragment shown below
        // as the default.
        updateFilterUI(0);

        Filter filterdFilter = getFilterByName(filters, "categories");

        // The categories fragment gets the first value's sub-value list only when that list is
        // non-empty and its first entry has its own non-null sub-values; otherwise the fragment is
        // created with null values.
        if (filterdFilter != null && filterdFilter.getFilterValues() != null && filterdFilter.getFilterValues().size() > 0 && filterdFilter.getFilterValues().get(0) != null && filterdFilter.getFilterValues().get(0).getSubFV() != null && filterdFilter.getFilterValues().get(0).getSubFV().size() > 0 && filterdFilter.getFilterValues().get(0).getSubFV().get(0) != null && filterdFilter.getFilterValues().get(0).getSubFV().get(0).getSubFV() != null) {
            addFilter(filterdFilter.getFilterValues().get(0).getSubFV(), "categories");
        } else {
            addFilter(null, "categories");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.filter, menu);
        // Returning true makes the items inflated from the filter menu, apply and clear, appear.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // After a handled item the method still returns the result of super.
        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                break;

            case R.id.action_apply:
                applyFilter();
                break;

            case R.id.action_clear:
                clearFilter();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    private void applyFilter() {

        // Setting filterApply before any exit means that when nothing is selected and
        // onBackPressed is reached below, it returns the current empty selections instead of the
        // original extras.
        filterApply = true;
        clearFilter = false;

        // parentId comes from the first filter in the list, whatever its type, and only when that
        // filter's first value has at least one sub-value; otherwise parentId keeps its previous
        // value, which starts as null.
        if (filters != null && filters.size() > 0 && filters.get(0).getFilterValues() != null && filters.get(0).getFilterValues().size() > 0
                && filters.get(0).getFilterValues().get(0).getSubFV() != null && filters.get(0).getFilterValues().get(0).getSubFV().size() > 0) {
            parentId = filters.get(0).getFilterValues().get(0).getSubFV().get(0).getValue();
        }

        // With every facet empty there is nothing to apply, so the activity finishes through
        // onBackPressed with result code 102 instead of RESULT_OK.
        if (sizes.size() <= 0 && brands.size() <= 0 && colors.size() <= 0 && prices.size() <= 0 && categories.size() <= 0 && discounts.size() <= 0) {
            onBackPressed();
            return;
        }

        Intent intent = new Intent();
        Gson gson = new Gson();

        // Each list is serialized as a JSON array of strings under the same keys that onCreate
        // read the selections from.
        String strSizes = gson.toJson(sizes);
        String strColors = gson.toJson(colors);
        String strPrices = gson.toJson(prices);
        String strBrands = gson.toJson(brands);
        String strDiscounts = gson.toJson(discounts);
        String strCategories = gson.toJson(categories);

        intent.putExtra("sizes", strSizes);
        intent.putExtra("colors", strColors);
        intent.putExtra("prices", strPrices);
        intent.putExtra("brands", strBrands);
        intent.putExtra("discounts", strDiscounts);
        // parentId may still be null here when the first filter had no sub-values.
        intent.putExtra("pcategory", parentId);
        intent.putExtra("categories", strCategories);
        intent.putExtra("categoryid", catId);

        // RESULT_OK marks an applied filter, so this exit returns a different result code from the
        // 102 that onBackPressed sets.
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View v) {

        // Each case highlights its tab, looks up the filter by its type key and shows a fragment
        // for that filter's values, or a fragment with null values when the type or its values are
        // absent.
        switch (v.getId()) {

            case R.id.layout_size:
                updateFilterUI(1);
                Filter fSzie = getFilterByName(filters, "size");
                if (fSzie != null && fSzie.getFilterValues() != null) {
                    addFilter(fSzie.getFilterValues(), "size");
                } else {
                    addFilter(null, "size");
                }
                break;

            case R.id.layout_color:
                updateFilterUI(2);
                Filter fColor = getFilterByName(filters, "color");
                if (fColor != null && fColor.getFilterValues() != null) {
                    addFilter(fColor.getFilterValues(), "color");
                } else {
                    addFilter(null, "color");
                }
                break;

            case R.id.layout_brand:
                updateFilterUI(3);
                Filter fBrand = getFilterByName(filters, "brands");
                if (fBrand != null && fBrand.getFilterValues() != null) {
                    addFilter(fBrand.getFilterValues(), "brands");
                } else {
                    addFilter(null, "brands");
                }
                break;

            case R.id.layout_discount:
                updateFilterUI(4);
                Filter fDiscount = getFilterByName(filters, "discount");
                if (fDiscount != null && fDiscount.getFilterValues() != null) {
                    addFilter(fDiscount.getFilterValues(), "discount");
                } else {
                    addFilter(null, "discount");
                }
                break;

            case R.id.layout_price:
                updateFilterUI(5);
                Filter priceFilter = getFilterByName(filters, "price");
                if (priceFilter != null) {
                    if (priceFilter.getFilterValues() != null && priceFilter.getFilterValues().size() > 0) {
                        // The first price value holds the range as "min_max", and each side is
                        // parsed as a double and then truncated to a long. Example: "100.5_999.9"
                        // gives 100 and 999, an increment of 179, and the bands "100_279",
                        // "280_458", "459_637", "638_816" and "817_999".
                        String[] minMax = priceFilter.getFilterValues().get(0).getValue().split("_");
                        addFilter(generatePriceList((long) Double.parseDouble(minMax[0]), (long) Double.parseDouble(minMax[1])), "price");
                    }
                } else {
                    addFilter(null, "price");
                }
                break;

            case R.id.layout_categories:
                updateFilterUI(0);
                Filter fCategory = getFilterByName(filters, "categories");

                // This is the same nested check as in onCreate, so returning to the categories tab
                // shows the same fragment as at start.
                if (fCategory != null && fCategory.getFilterValues() != null && fCategory.getFilterValues().size() > 0 && fCategory.getFilterValues().get(0) != null && fCategory.getFilterValues().get(0).getSubFV() != null && fCategory.getFilterValues().get(0).getSubFV().size() > 0 && fCategory.getFilterValues().get(0).getSubFV().get(0) != null && fCategory.getFilterValues().get(0).getSubFV().get(0).getSubFV() != null) {
                    addFilter(fCategory.getFilterValues().get(0).getSubFV(), "categories");
                } else {
                    addFilter(null, "categories");
                }
                break;
        }
    }

    /**
     * Builds five consecutive "min_max" bands. Example: 0 and 1000 give increment 200 and the
     * bands "0_200", "201_400", "401_600", "601_800", "801_1000". Integer division drops the
     * remainder, and the last band ends at maximum, so 0 and 1003 end with "801_1003". The
     * increment is at least 1, so a range narrower than five gives fewer bands.
     */
    public static List<FilterValue> generatePriceList(Long minimum, Long maximum) {
        List<FilterValue> result = new ArrayList<>();
        Long increment = 0L;
        String priceRange = "";
        // Equal bounds give a single band, so 500 and 500 give "500_500", and two nulls give
        // "null_null"; the Long values are compared with equals because == would compare boxed
        // references.
        if (minimum == null ? maximum == null : minimum.equals(maximum)) {
            priceRange = minimum + "_" + maximum;
            FilterValue filterValue = new FilterValue();
            filterValue.setValue(priceRange);
            result.add(filterValue);
        } else {
            // Split the range into five consecutive price bands
            increment = Math.max((maximum - minimum) / 5, 1);
            // max is the end of the first band; each pass moves the start to one past the previous
            // end and raises the end by one increment.
            Long max = minimum + increment;
            // The minimum <= maximum check stops early on narrow ranges: 0 and 3 give an increment
            // of 1 and only the bands "0_1", "2_2" and "3_3".
            for (int i = 0; i < 5 && minimum <= maximum; i++) {
                priceRange = minimum + "_" + (i == 4 ? maximum : max);
                FilterValue filterValue = new FilterValue();
                filterValue.setValue(priceRange);
                result.add(filterValue);
                minimum = max + 1;
                max = max + increment;
            }
        }
        return result;
    }

    /**
     * replace keeps a single FilterFragment in frame_filter, so each tab switch discards the
     * previous fragment and builds a new one from the given values and option key.
     */
    private void addFilter(List<FilterValue> filterValues, String option) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.frame_filter, FilterFragment.newInstance(filterValues, option));
        ft.commit();
    }

    /**
     * Resets all six tabs to no background and to the default label and count colors, then
     * highlights one: 0 categories, 1 size, 2 color, 3 brands, 4 discount, 5 price. Any other flag
     * leaves every tab unhighlighted.
     */
    private void updateFilterUI(int flag) {
        layoutCategories.setBackgroundResource(0);
        layoutSize.setBackgroundResource(0);
        layoutBrand.setBackgroundResource(0);
        layoutColor.setBackgroundResource(0);
        layoutPrice.setBackgroundResource(0);
        layoutDiscounts.setBackgroundResource(0);

        // Labels default to the primary text color and counts to the accent color; the branch
        // below then turns the active tab's label and count white.
        txtSize.setTextColor(getResources().getColor(R.color.text_color_primary));
        txtBrand.setTextColor(getResources().getColor(R.color.text_color_primary));
        txtColor.setTextColor(getResources().getColor(R.color.text_color_primary));
        txtPrice.setTextColor(getResources().getColor(R.color.text_color_primary));
        txtCategories.setTextColor(getResources().getColor(R.color.text_color_primary));
        txtDiscount.setTextColor(getResources().getColor(R.color.text_color_primary));

        txtSizeCount.setTextColor(getResources().getColor(R.color.color_accent));
        txtBrandCount.setTextColor(getResources().getColor(R.color.color_accent));
        txtColorCount.setTextColor(getResources().getColor(R.color.color_accent));
        txtPriceCount.setTextColor(getResources().getColor(R.color.color_accent));
        txtCategoriesCount.setTextColor(getResources().getColor(R.color.color_accent));
        txtDiscountCount.setTextColor(getResources().getColor(R.color.color_accent));

        if (flag == 0) {
            layoutCategories.setBackgroundResource(R.color.color_accent);
            txtCategories.setTextColor(getResources().getColor(R.color.color_white));
            txtCategoriesCount.setTextColor(getResources().getColor(R.color.color_white));
        } else if (flag == 1) {
            layoutSize.setBackgroundResource(R.color.color_accent);
            txtSize.setTextColor(getResources().getColor(R.color.color_white));
            txtSizeCount.setTextColor(getResources().getColor(R.color.color_white));
        } else if (flag == 3) {
            layoutBrand.setBackgroundResource(R.color.color_accent);
            txtBrand.setTextColor(getResources().getColor(R.color.color_white));
            txtBrandCount.setTextColor(getResources().getColor(R.color.color_white));
        } else if (flag == 2) {
            layoutColor.setBackgroundResource(R.color.color_accent);
            txtColor.setTextColor(getResources().getColor(R.color.color_white));
            txtColorCount.setTextColor(getResources().getColor(R.color.color_white));
        } else if (flag == 4) {
            layoutDiscounts.setBackgroundResource(R.color.color_accent);
            txtDiscount.setTextColor(getResources().getColor(R.color.color_white));
            txtDiscountCount.setTextColor(getResources().getColor(R.color.color_white));
        } else if (flag == 5) {
            layoutPrice.setBackgroundResource(R.color.color_accent);
            txtPrice.setTextColor(getResources().getColor(R.color.color_white));
            txtPriceCount.setTextColor(getResources().getColor(R.color.color_white));
        }
    }

    /**
     * Clears all six selections in place, redraws the tabs and counts, and shows the size
     * fragment. The applyFilter call at the end then sets filterApply, finds every list empty and
     * finishes through onBackPressed, which returns the empty lists with result code 102.
     */
    private void clearFilter() {

        filterApply = false;
        clearFilter = true;

        sizes.clear();
        brands.clear();
        colors.clear();
        prices.clear();
        categories.clear();
        discounts.clear();

        updateFilterUI(0);
        updateFilterCount();
        Filter fSzie = getFilterByName(filters, "size");
        if (fSzie != null && fSzie.getFilterValues() != null) {
            addFilter(fSzie.getFilterValues(), "size");
        } else {
            addFilter(null, "size");
        }

        applyFilter();
    }

    @Override
    public void onBackPressed() {

        // This exit always finishes with result code 102; only the extras depend on the flags.
        Intent intent = new Intent();
        if (filterApply) {
            Gson gson = new Gson();
            intent.putExtra("sizes", gson.toJson(sizes));
            intent.putExtra("brands", gson.toJson(brands));
            intent.putExtra("colors", gson.toJson(colors));
            intent.putExtra("prices", gson.toJson(prices));
            intent.putExtra("categories", gson.toJson(categories));
            intent.putExtra("discounts", gson.toJson(discounts));
        } else if (clearFilter) {
            Gson gson = new Gson();
            intent.putExtra("sizes", gson.toJson(new ArrayList<String>()));
            intent.putExtra("brands", gson.toJson(new ArrayList<String>()));
            intent.putExtra("colors", gson.toJson(new ArrayList<String>()));
            intent.putExtra("prices", gson.toJson(new ArrayList<String>()));
            intent.putExtra("categories", gson.toJson(new ArrayList<String>()));
            intent.putExtra("discounts", gson.toJson(new ArrayList<String>()));
        } else {
            // With neither flag set, the original selection extras go back unchanged, so edits to
            // the lists that were never applied are dropped.
            intent.putExtra("sizes", getIntent().getStringExtra("sizes"));
            intent.putExtra("brands", getIntent().getStringExtra("brands"));
            intent.putExtra("colors", getIntent().getStringExtra("colors"));
            intent.putExtra("prices", getIntent().getStringExtra("prices"));
            intent.putExtra("categories", getIntent().getStringExtra("categories"));
            intent.putExtra("discounts", getIntent().getStringExtra("discounts"));
        }

        setResult(102, intent);
        finish();
    }

    /**
     * Shows each facet's selection count beside its tab, or blank text when nothing is selected
     * for that facet; clearFilter calls this after emptying the lists, so every count goes blank.
     */
    public void updateFilterCount() {
        if (sizes.size() > 0) {
            txtSizeCount.setText(String.valueOf(sizes.size()));
        } else {
            txtSizeCount.setText("");
        }

        if (brands.size() > 0) {
            txtBrandCount.setText(String.valueOf(brands.size()));
        } else {
            txtBrandCount.setText("");
        }

        if (colors.size() > 0) {
            txtColorCount.setText(String.valueOf(colors.size()));
        } else {
            txtColorCount.setText("");
        }

        if (prices.size() > 0) {
            txtPriceCount.setText(String.valueOf(prices.size()));
        } else {
            txtPriceCount.setText("");
        }

        if (categories.size() > 0) {
            txtCategoriesCount.setText(String.valueOf(categories.size()));
        } else {
            txtCategoriesCount.setText("");
        }

        if (discounts.size() > 0) {
            txtDiscountCount.setText(String.valueOf(discounts.size()));
        } else {
            txtDiscountCount.setText("");
        }
    }

    /**
     * Returns the first filter whose type equals key while ignoring case, skipping null or blank
     * types, and returns null when nothing matches. Example: the key "brands" matches the type
     * "Brands".
     */
    private Filter getFilterByName(List<Filter> filterList, String key) {
        for (Filter filter : filterList) {
            if (filter.getType() != null && filter.getType().trim().length() > 0 && filter.getType().equalsIgnoreCase(key)) {
                return filter;
            }
        }
        return null;
    }
}
