/*
 * Exercises the catalogue screens against the backend's seed data: CategoryActivity,
 * ProductListActivity with paging, grid toggle, sort and filter, and SearchActivity. Lists are
 * opened directly with the extras those screens pass on: a Gson FilterApply under filterApply and
 * a title under titile. Counts such as "6 styles" and "11 styles", and the expected names, all
 * come from the seed. filter() makes a full round trip to FilterActivity and hands its result
 * back. Several tests swap the server with answerEveryCallWith or reseed to reach failures,
 * undated products and price bands.
 */
package com.mellerix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.evnoza.common.model.Category;
import com.evnoza.common.model.Common;
import com.evnoza.common.model.FilterApply;
import com.evnoza.common.model.Product;
import com.evnoza.common.util.HttpInvoker;
import com.evnoza.common.util.PreferenceUtil;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Category screen, product list, sort, filter and search against the backend stand-in. */
public class CatalogJobsTest extends AppTestBase {

    /** The product list as CategoryActivity opens it for a leaf. */
    private ProductListActivity listOf(String categoryId) {
        // Only the category is set; every other FilterApply field keeps its default.
        FilterApply apply = new FilterApply();
        apply.setCategory(categoryId);
        // titile is used exactly as spelled, the same key the leaf click is checked for in the
        // category test.
        return launch(ProductListActivity.class, new Intent(context, ProductListActivity.class)
                .putExtra("filterApply", new Gson().toJson(apply)).putExtra("titile", "Men"));
    }

    /** The product list as SearchActivity opens it for a query. */
    private ProductListActivity searchFor(String query) {
        FilterApply apply = new FilterApply();
        apply.setSearchKey(query);
        return launch(ProductListActivity.class, new Intent(context, ProductListActivity.class)
                .putExtra("filterApply", new Gson().toJson(apply)).putExtra("titile", query));
    }

    private static List<String> names(RecyclerView list) {
        // Idling first lets pending adapter changes reach the laid-out rows before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> names = new ArrayList<>();
        // Reads only attached rows, which are the ones laid out on screen, not every item in the
        // adapter.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.txt_product_name)).getText().toString());
        }
        return names;
    }

    @Test
    public void categoryScreenShowsSubcategoriesPromotionsAndOpensALeaf() throws Exception {
        Common request = new Common();
        request.setApiName("GetCategory");
        // Fetches the category tree directly with a synchronous call, and its first entry becomes
        // CategoryActivity's extra.
        List<Category> catalog = new Gson().fromJson(new HttpInvoker().loadFromNetwork(context, request).getResponse(),
                new TypeToken<List<Category>>() {}.getType());
        CategoryActivity screen = launch(CategoryActivity.class, new Intent(context, CategoryActivity.class)
                .putExtra("category", new Gson().toJson(catalog.get(0))));
        RecyclerView promotions = screen.findViewById(R.id.recycler_view_promotions);
        // The seed gives this category four promotions, so the wait ends once all four rows are
        // laid out.
        waitUntil(() -> promotions.getAdapter() != null && promotions.getChildCount() == 4);
        assertTrue(texts(screen.getWindow().getDecorView()).containsAll(Arrays.asList("Men", "Clothing", "Footwear")));

        // The first promotion opens a list filtered to category c1.
        promotions.getChildAt(0).findViewById(R.id.card_view).performClick();
        Intent promotion = shadowOf(screen).getNextStartedActivity();
        assertEquals("c1", new Gson().fromJson(promotion.getStringExtra("filterApply"), FilterApply.class).getCategory());

        ExpandableListView subcategories = screen.findViewById(R.id.expandable_list_view);
        subcategories.expandGroup(0);
        shadowOf(Looper.getMainLooper()).idle();
        // Packs group 0, child 0 and converts it to a flat row: with group 0 expanded, the group
        // header is row 0 and its first child is row 1, which is also the child-view index while
        // the list sits at the top.
        int leaf = subcategories.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0));
        subcategories.performItemClick(subcategories.getChildAt(leaf), leaf, 0);
        ProductListActivity list = follow(screen, ProductListActivity.class);
        assertEquals("T-Shirts", list.getIntent().getStringExtra("titile"));
        waitUntil(() -> texts(list.getWindow().getDecorView()).contains("2 styles"));

        // This test never signs in, so the cart item starts SignInActivity with option cart
        // instead of the cart.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_cart));
        Intent signIn = shadowOf(screen).getNextStartedActivity();
        assertEquals(SignInActivity.class.getName(), signIn.getComponent().getClassName());
        assertEquals("cart", signIn.getStringExtra("option"));
    }

    @Test
    public void productListPagesToTheEndTogglesGridAndOpensADetail() {
        // The seed has 11 products matching men, and the first page holds 10 of them.
        ProductListActivity screen = searchFor("men");
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        SwipeRefreshLayout refresh = screen.findViewById(R.id.layout_refresh);
        waitUntil(() -> texts(screen.getWindow().getDecorView()).contains("11 styles") && list.getChildCount() > 0);
        assertEquals(10, list.getAdapter().getItemCount());

        // Scrolling far past the end triggers the next page, which adds the last product for 10 +
        // 1 = 11.
        list.scrollBy(0, 100000);
        waitUntil(() -> list.getAdapter().getItemCount() == 11 && !refresh.isRefreshing());
        // A second scroll at the end must start no load, because all 11 of the 11 in total are
        // already in the list.
        list.scrollBy(0, 100000);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("no page after the last", refresh.isRefreshing());
        assertEquals(11, list.getAdapter().getItemCount());

        // The cast assumes a GridLayoutManager; img_list_view switches its span from 2 to 1 and
        // back.
        GridLayoutManager grid = (GridLayoutManager) list.getLayoutManager();
        screen.findViewById(R.id.img_list_view).performClick();
        assertEquals(1, grid.getSpanCount());
        screen.findViewById(R.id.img_list_view).performClick();
        assertEquals(2, grid.getSpanCount());

        // The name is read before the click so that it can be compared with the product JSON in
        // the detail intent.
        String first = names(list).get(0);
        list.getChildAt(0).findViewById(R.id.card_view).performClick();
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(first, new Gson().fromJson(detail.getStringExtra("product"), Product.class).getName());
    }

    @Test
    public void aLaterPageThatFailsOrFindsNoNetworkKeepsTheListAndALaterScrollLoadsIt() throws Exception {
        ProductListActivity screen = searchFor("men");
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        SwipeRefreshLayout refresh = screen.findViewById(R.id.layout_refresh);
        waitUntil(() -> texts(screen.getWindow().getDecorView()).contains("11 styles") && list.getChildCount() > 0);

        // From here every call succeeds with an empty response, so page two brings nothing; the
        // list stays at 10 and the total stays visible.
        answerEveryCallWith("");
        list.scrollBy(0, 100000);
        waitUntil(() -> !refresh.isRefreshing());
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.txt_total_styles).getVisibility());

        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The connected network is kept so it can be restored after the no-network step.
        NetworkInfo connected = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(null);
        // Scrolling up and down again crosses the end once more so that the list tries another
        // load, this time with no active network.
        list.scrollBy(0, -100000);
        list.scrollBy(0, 100000);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(manager).setActiveNetworkInfo(connected);
        // The fixed-reply server is still running, so the IP is pointed back at the backend before
        // the final scroll.
        PreferenceUtil.setIP(context, "127.0.0.1:" + backend.getPort());
        list.scrollBy(0, -100000);
        list.scrollBy(0, 100000);
        // With the network and the backend back, the retried page brings the 11th product.
        waitUntil(() -> list.getAdapter().getItemCount() == 11);
    }

    @Test
    public void productListWithNothingFoundSaysSo() {
        // No seed product matches umbrella.
        ProductListActivity screen = searchFor("umbrella");
        TextView empty = screen.findViewById(R.id.txt_empty);
        waitUntil(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals("No styles to show!!", empty.getText().toString());
        // The total styles count is hidden while the list is empty.
        assertEquals(View.GONE, screen.findViewById(R.id.txt_total_styles).getVisibility());
    }

    @Test
    public void eachSortReordersTheList() {
        ProductListActivity screen = listOf("c1");
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        waitUntil(() -> texts(screen.getWindow().getDecorView()).contains("6 styles"));
        // price high to low, low to high, highest discount, latest (by the date in brand, newest first)
        String[][] firstTwo = {
                {"Northpeak Trail Runner Sneakers", "Tempo Everyday Canvas Sneakers"},
                {"Urbanloom Graphic Print T-Shirt", "Northpeak Classic Crew T-Shirt"},
                {"Urbanloom Slim Fit Denim Jeans", "Urbanloom Graphic Print T-Shirt"},
                {"Northpeak Trail Runner Sneakers", "Urbanloom Graphic Print T-Shirt"}};
        // Each pass reopens the sort dialog and picks the row with this index, passing it as both
        // position and id, then compares only the first two names.
        for (int sort = 0; sort < 4; sort++) {
            screen.findViewById(R.id.action_sort).performClick();
            // getLatestDialog returns the sort dialog that the click just opened.
            ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
            choices.performItemClick(choices.getChildAt(sort), sort, sort);
            assertEquals(Arrays.asList(firstTwo[sort]), names(list).subList(0, 2));
        }
    }

    @Test
    public void latestPutsAProductWithoutADateLast() throws Exception {
        // Three products whose brand field carries the date that latest sorts by: Undated carries
        // none, and the other two are months apart, so newest first gives Newer, Older, Undated.
        answerEveryCallWith("{\"totalProduct\":3,\"products\":[{\"id\":\"p1\",\"name\":\"Undated\",\"brand\":\"\"},"
                + "{\"id\":\"p2\",\"name\":\"Older\",\"brand\":\"2024-01-08\"},{\"id\":\"p3\",\"name\":\"Newer\",\"brand\":\"2024-06-15\"}]}");
        ProductListActivity screen = listOf("c1");
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        waitUntil(() -> texts(screen.getWindow().getDecorView()).contains("3 styles"));
        screen.findViewById(R.id.action_sort).performClick();
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Row 3 of the sort dialog is latest.
        choices.performItemClick(choices.getChildAt(3), 3, 3);
        assertEquals(Arrays.asList("Newer", "Older", "Undated"), names(list));
    }

    /** Opens the filter screen from the list's bottom bar, runs the given step there, hands its result back. */
    private FilterActivity filter(ProductListActivity list, int facet, String value, int menuItem) {
        list.findViewById(R.id.action_filter).performClick();
        // The intent is captured from the for-result queue because receiveResult below matches
        // this same intent to find the request code.
        Intent started = shadowOf(list).getNextStartedActivityForResult().intent;
        FilterActivity filter = launch(FilterActivity.class, started);
        // A null value means the filter screen is opened and left without ticking anything.
        if (value != null) {
            filter.findViewById(facet).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Category values sit inside an expandable list, and only shown views can be found, so
            // group 1 is expanded before the search.
            if (facet == R.id.layout_categories) {
                ((ExpandableListView) filter.findViewById(R.id.mainList)).expandGroup(1);
                shadowOf(Looper.getMainLooper()).idle();
            }
            ((View) find(filter.findViewById(R.id.frame_filter), value).getParent()).findViewById(R.id.chk_filter).performClick();
        }
        // A menuItem of 0 means leaving with back instead of a toolbar action.
        if (menuItem != 0) {
            filter.onOptionsItemSelected(new RoboMenuItem(menuItem));
        } else {
            filter.onBackPressed();
        }
        // Hands FilterActivity's result code and data to the list, as the framework would on
        // return.
        shadowOf(list).receiveResult(started, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        return filter;
    }

    private static View find(View view, String text) {
        // Depth-first search that returns the first shown TextView whose whole text equals the
        // label, or null if none matches.
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void filterByEachFacetAppliesAndClearOrBackRestoresTheList() {
        ProductListActivity screen = listOf("c1");
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        waitUntil(() -> texts(screen.getWindow().getDecorView()).contains("6 styles"));
        // Each row holds a facet view id, the value label to tick, then the expected product names
        // in list order.
        Object[][] facets = {
                {R.id.layout_size, "L", "Northpeak Classic Crew T-Shirt", "Urbanloom Graphic Print T-Shirt"},
                {R.id.layout_color, "Brown", "Northpeak Comfort Strap Sandals"},
                {R.id.layout_brand, "Tempo", "Tempo Everyday Canvas Sneakers"},
                {R.id.layout_discount, "40% and above", "Urbanloom Slim Fit Denim Jeans"},
                {R.id.layout_price, "\u0930\u0942 599 to \u0930\u0942 1139", "Northpeak Classic Crew T-Shirt",
                        "Urbanloom Graphic Print T-Shirt", "Northpeak Comfort Strap Sandals"},
                {R.id.layout_categories, "Sneakers", "Northpeak Trail Runner Sneakers", "Tempo Everyday Canvas Sneakers"}};
        for (Object[] facet : facets) {
            FilterActivity filter = filter(screen, (Integer) facet[0], (String) facet[1], R.id.action_apply);
            assertEquals(FilterActivity.RESULT_OK, shadowOf(filter).getResultCode());
            // copyOfRange with String[].class turns the row's tail into strings; the Brown row
            // gives one name, so the wait expects "1 styles".
            List<String> expected = Arrays.asList(Arrays.copyOfRange(facet, 2, facet.length, String[].class));
            waitUntil(() -> texts(screen.getWindow().getDecorView()).contains(expected.size() + " styles"));
            assertEquals(expected, names(list));

            filter = filter(screen, 0, null, R.id.action_clear);
            // Clear returns result code 102, and the list goes back to the category's six
            // products.
            assertEquals(102, shadowOf(filter).getResultCode());
            waitUntil(() -> list.getAdapter().getItemCount() == 6);
        }
        // Back hands the screen's own category back, which is applied again
        filter(screen, 0, null, 0);
        // The screen's own category was handed back and applied again, so the full six return.
        waitUntil(() -> texts(screen.getWindow().getDecorView()).contains("6 styles") && list.getChildCount() > 0);
    }

    @Test
    public void thePriceFacetsLastBandReachesTheDearestProduct() throws Exception {
        // Raising this product's price to 3302 makes it the dearest, so the top price band must
        // end at 3302.
        reseed(seed -> {
            for (JsonElement product : seed.getAsJsonArray("products")) {
                if (product.getAsJsonObject().get("name").getAsString().equals("Northpeak Trail Runner Sneakers")) {
                    product.getAsJsonObject().addProperty("price", 3302);
                }
            }
        });
        ProductListActivity screen = listOf("c1");
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        waitUntil(() -> texts(screen.getWindow().getDecorView()).contains("6 styles"));
        // The label of the top band ends at 3302, and only the repriced product falls inside it.
        filter(screen, R.id.layout_price, "\u0930\u0942 2760 to \u0930\u0942 3302", R.id.action_apply);
        waitUntil(() -> texts(screen.getWindow().getDecorView()).contains("1 styles"));
        assertEquals(Arrays.asList("Northpeak Trail Runner Sneakers"), names(list));
    }

    @Test
    public void clearingAFilterPagesTheWholeListAgain() {
        // Searching for e matches 16 products; the 20% discount filter leaves 13.
        ProductListActivity screen = searchFor("e");
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        waitUntil(() -> texts(screen.getWindow().getDecorView()).contains("16 styles") && list.getChildCount() > 0);
        filter(screen, R.id.layout_discount, "20% and above", R.id.action_apply);
        waitUntil(() -> texts(screen.getWindow().getDecorView()).contains("13 styles"));
        filter(screen, 0, null, R.id.action_clear);
        // Clearing reloads only the first page of 10, so a scroll is needed to page on to all 16.
        list.scrollBy(0, 100000);
        waitUntil(() -> list.getAdapter().getItemCount() == 16);
    }

    @Test
    public void applyingWhenTheListCameWithoutFacetsSendsNoParentCategory() throws Exception {
        Common request = new Common();
        request.setApiName("GetFilterProductList");
        // One real page for category c1 is fetched, and its filters are replaced with an empty
        // array.
        request.setRequest("{\"filterApply\":{\"category\":\"c1\"},\"pageNo\":1,\"pageSize\":10}");
        JsonObject reply = JsonParser.parseString(new HttpInvoker().loadFromNetwork(context, request).getResponse()).getAsJsonObject();
        reply.add("filters", new JsonArray());
        // Every later call, including the list's own load, gets those six products with no facets.
        answerEveryCallWith(reply.toString());
        ProductListActivity screen = listOf("c1");
        waitUntil(() -> texts(screen.getWindow().getDecorView()).contains("6 styles"));
        FilterActivity filter = filter(screen, 0, null, R.id.action_apply);
        assertEquals(FilterActivity.RESULT_OK, shadowOf(filter).getResultCode());
        // Applying with no facets sends no pcategory extra back to the list.
        assertNull(shadowOf(filter).getResultIntent().getStringExtra("pcategory"));
        SwipeRefreshLayout refresh = screen.findViewById(R.id.layout_refresh);
        // The latest dialog must have been dismissed and the refresh must have stopped before the
        // test ends.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing() && !refresh.isRefreshing());
    }

    @Test
    public void searchSuggestsFromThreeLettersAndOpensTheListForASuggestionOrAQuery() {
        SearchActivity search = launch(SearchActivity.class, new Intent(context, SearchActivity.class));
        // Idling lets the toolbar menu be inflated so the search item's action view exists.
        shadowOf(Looper.getMainLooper()).idle();
        SearchView field = (SearchView) ((Toolbar) search.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.action_search).getActionView();
        TextView empty = search.findViewById(R.id.txt_empty);
        RecyclerView suggestions = search.findViewById(R.id.recycler_view);

        // With submit false only the text changes; two letters give the prompt straight away, with
        // no call.
        field.setQuery("ku", false);
        assertEquals("Enter atleast 3 letters to search", empty.getText().toString());
        field.setQuery("umbrella", false);
        // No seed product matches umbrella, so the suggestion list stays empty.
        waitUntil(() -> "No Result Found".equals(empty.getText().toString()));
        field.setQuery("kurta", false);
        waitUntil(() -> texts(suggestions).equals(Arrays.asList("Silkroute Cotton Straight Kurta", "Silkroute Festive Embroidered Kurta")));

        // Picking the second suggestion finishes the search screen and opens a list titled with
        // that product name.
        suggestions.getChildAt(1).findViewById(R.id.card_view).performClick();
        assertTrue(search.isFinishing());
        ProductListActivity chosen = follow(search, ProductListActivity.class);
        assertEquals("Silkroute Festive Embroidered Kurta", chosen.getIntent().getStringExtra("titile"));
        waitUntil(() -> texts(chosen.getWindow().getDecorView()).contains("1 styles"));

        // A submitted query reaches the searchable activity as the system's ACTION_SEARCH intent
        SearchActivity submitted = launch(SearchActivity.class, new Intent(context, SearchActivity.class)
                .setAction(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "kurta"));
        ProductListActivity list = follow(submitted, ProductListActivity.class);
        // Gson leaves out null fields by default, so the query is the only field in the JSON sent
        // to the list.
        assertEquals("{\"searchKey\":\"kurta\"}", list.getIntent().getStringExtra("filterApply"));
        waitUntil(() -> texts(list.getWindow().getDecorView()).contains("2 styles"));
    }
}
