/*
 * Shows a paged product grid loaded from the server's GetFilterProductList call, using a
 * FilterApply request passed as JSON in the launching intent. GetProductListTask fetches pages of
 * ten one at a time. The first fetch starts in onCreate, and later ones start when the user
 * scrolls to the last item. Each page is appended either to the unfiltered products list or to
 * filteredProducts, and whichever list is active goes to the adapter. The filter screen is started
 * for a result with the current selections; ApplyFilterTask turns its answer into changes to the
 * shared filterApply and reloads the filtered list from page one.
 */
package com.mellerix.android;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evnoza.common.helper.ApplicationHelper;
import com.evnoza.common.helper.HelperInterface;
import com.evnoza.common.helper.OrderHelper;
import com.evnoza.common.model.Category;
import com.evnoza.common.model.Common;
import com.evnoza.common.model.Filter;
import com.evnoza.common.model.FilterApply;
import com.evnoza.common.model.Order;
import com.evnoza.common.model.Product;
import com.evnoza.common.model.ProductList;
import com.evnoza.common.util.HttpInvoker;
import com.evnoza.common.util.NetworkUtil;
import com.evnoza.common.util.PreferenceUtil;
import com.mellerix.android.adapter.ProductAdapter;
import com.mellerix.android.helper.BottomNavigationViewBehavior;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ProductListActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener,HelperInterface,BottomNavigationView.OnNavigationItemSelectedListener,View.OnClickListener{
    private GetProductListTask getProductListTask=null;
    private ApplyFilterTask applyFilterTask=null;
    /**
     * Next page number to request for the unfiltered list. It advances only after a page arrives
     * with products, so it still reads 1 while nothing has loaded.
     */
    private long current_page=1;
    /**
     * Same counter for the filtered list. It is reset to 1 whenever a new filter is applied or the
     * filter is dropped through the cancel branch.
     */
    private long current_page_filter=1;
    /**
     * Total reported by the server for the latest request. The scroll listener stops asking for
     * pages once the adapter holds this many items.
     */
    private long total_product=0;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Unfiltered results gathered across pages. They are kept while a filter is on, so dropping
     * the filter shows them again without a reload.
     */
    private List<Product> products=new ArrayList<>();
    private List<Product> filteredProducts=new ArrayList<>();
    private TextView txtCategoryName,txtTotalStyles,txtEmpty;
    private RecyclerView recyclerView;
    private ProductAdapter productAdapter;
    /**
     * Index of the option chosen from array_sort_by. It stays -1 until the user picks one while
     * products are loaded.
     */
    public int sort=-1;
    /**
     * Last parsed server response, overwritten by each fetch. onActivityResult reads its total
     * when a cleared filter returns.
     */
    private ProductList productList;
    private GridLayoutManager gridLayoutManager;
    private Category category;
    private boolean grid=true;
    private ImageView imgListView;
    /**
     * Decides which list the scroll listener and the sort dialog work on.
     */
    private Boolean filterOn=false;
    /**
     * Current filter selections, sent to the filter screen as JSON and replaced by the lists it
     * returns.
     */
    List<String> sizes = new ArrayList<>();
    List<String> colors = new ArrayList<>();
    List<String> brands = new ArrayList<>();
    List<String> prices = new ArrayList<>();
    List<String> categories = new ArrayList<String>();
    List<String> discounts = new ArrayList<>();
    /**
     * Request body for every fetch. It starts from the intent's JSON and ApplyFilterTask changes
     * it in place, so dropping a filter re-parses the intent extra instead of undoing those
     * changes.
     */
    private FilterApply filterApply;
    /**
     * Category from the starting filter. It seeds the category selection and becomes the request's
     * category once any categories are chosen.
     */
    private String catId;
    private int lastVisibleItem;
    /**
     * Set when the scroll listener asks for a page and cleared when the fetch ends or cannot
     * start, so one scroll burst makes one request.
     */
    private boolean isLoading;
    private int totalItemCount;
    /**
     * Filter facets from the latest unfiltered page, passed on to the filter screen.
     */
    private List<Filter> filters;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        // Each extra arrives as a JSON string and is parsed with Gson.
        String filter = getIntent().getStringExtra("filterApply");
        String titile = getIntent().getStringExtra("titile");
        filterApply = new Gson().fromJson(filter,FilterApply.class);
        String strCategory = getIntent().getStringExtra("category");
        category = new Gson().fromJson(strCategory,Category.class);
        // The views are wired and the first page is requested only when the filter extra parsed to
        // an object.
        if(filterApply!=null){
            if(filterApply.getCategory()!=null){
                catId = filterApply.getCategory();
            }
            if(titile!=null && titile.trim().length()>0){
                getSupportActionBar().setTitle(titile);
            }
            else{
                getSupportActionBar().setTitle("Product List");
            }
            txtCategoryName=(TextView)findViewById(R.id.txt_category_name);
            txtTotalStyles=(TextView)findViewById(R.id.txt_total_styles);
            txtEmpty=(TextView)findViewById(R.id.txt_empty);
            imgListView=(ImageView)findViewById(R.id.img_list_view);
            imgListView.setOnClickListener(this);
            refreshLayout=(SwipeRefreshLayout) findViewById(R.id.layout_refresh);
            refreshLayout.setOnRefreshListener(this);
            refreshLayout.setColorSchemeResources(R.color.color_accent);
            recyclerView=(RecyclerView) findViewById(R.id.recycler_view);
            // Two columns by default. onClick switches the span between 1 and 2 without rebuilding
            // the adapter.
            gridLayoutManager= new GridLayoutManager(this, 2);
            recyclerView.setLayoutManager(gridLayoutManager);
            productAdapter=new ProductAdapter(this,txtEmpty);
            recyclerView.setAdapter(productAdapter);
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // Only downward scrolls are checked. Example: with total_product 25 and pages
                    // of 10, requests fire at counts 10 and 20; at 25 the guard returns and no
                    // further request is made.
                    if (dy > 0){
                        totalItemCount = gridLayoutManager.getItemCount();
                        if(!(totalItemCount < total_product)) return;
                        lastVisibleItem = gridLayoutManager.findLastVisibleItemPosition();
                        if (!isLoading) {
                            // The next page is requested only when the very last item is visible.
                            // isLoading blocks repeat calls until the fetch finishes.
                            if (lastVisibleItem == totalItemCount - 1) {
                                //End has been reached, load the next page
                                Log.d("ProductListLog","last : "+lastVisibleItem+" total : "+totalItemCount+" calling page : "+current_page);
                                isLoading = true;
                                // Paging follows whichever list is showing, so scrolling a
                                // filtered list fetches the next filtered page.
                                if(filterOn){
                                    updateProductList("filter");
                                }
                                else{
                                    updateProductList("normal");
                                }
                            }
                        }
                    }
                }
            });
            BottomNavigationView navigation = (BottomNavigationView) findViewById(R.id.bottom_navigation);
            navigation.setOnNavigationItemSelectedListener(this);
            CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) navigation.getLayoutParams();
            layoutParams.setBehavior(new BottomNavigationViewBehavior());
            // Loads page one of the unfiltered list.
            updateProductList("normal");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 111 is the request code used when the filter screen is started from the bottom bar.
        if (requestCode == 111) {

            // RESULT_OK means there are new selections to apply; the task reads them from the
            // returned intent.
            if (resultCode == RESULT_OK) {
                applyFilterTask = new ApplyFilterTask(data);
                applyFilterTask.execute();
            } else {
                // Result code 102 carries selections that may all be empty. When every list is
                // empty the filter is dropped and the unfiltered list is shown; otherwise the
                // selections are applied as with RESULT_OK.
                if (resultCode == 102) {
                    Type listType = new TypeToken<List<String>>() {
                    }.getType();
                    Gson gson = new Gson();
                    String strSizes = data.getStringExtra("sizes");
                    String strColors = data.getStringExtra("colors");
                    String strBrands = data.getStringExtra("brands");
                    String strPrices = data.getStringExtra("prices");
                    String strCategories = data.getStringExtra("categories");
                    String strDiscounts = data.getStringExtra("discounts");
                    sizes = gson.fromJson(strSizes, listType);
                    colors = gson.fromJson(strColors, listType);
                    brands = gson.fromJson(strBrands, listType);
                    prices = gson.fromJson(strPrices, listType);
                    categories = gson.fromJson(strCategories, listType);
                    discounts = gson.fromJson(strDiscounts, listType);
                    if (sizes.size() <= 0 && brands.size() <= 0 && colors.size() <= 0 && prices.size() <= 0 && categories.size() <= 0 && discounts.size() <= 0) {
                        // Shows the count of loaded unfiltered products over the total from the
                        // last response, for example "20/57 styles".
                        txtTotalStyles.setText(String.valueOf(products.size()) + "/" + productList.getTotalProduct() + " styles");
                        filterOn=false;
                        // Re-parsing the intent extra restores the unmodified request, since
                        // ApplyFilterTask changed the old object in place.
                        filterApply=new Gson().fromJson(getIntent().getStringExtra("filterApply"),FilterApply.class);
                        productAdapter.swap(products);
                    } else {
                        applyFilterTask = new ApplyFilterTask(data);
                        applyFilterTask.execute();
                    }
                } else {
                    // Any other result, including a cancelled filter screen, drops the filter:
                    // filtered paging is reset and the unfiltered list returns.
                    current_page_filter=1;
                    filteredProducts.clear();
                    filterOn=false;
                    filterApply=new Gson().fromJson(getIntent().getStringExtra("filterApply"),FilterApply.class);
                    productAdapter.swap(products);
                }
            }
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Makes onPrepareOptionsMenu run again, so the badge counts reflect changes made on other
        // screens.
        ActivityCompat.invalidateOptionsMenu(this);
    }

    @Override
    protected void onDestroy() {
        // A filter still being applied when the screen goes is cancelled, and its dialog goes with
        // the screen's window.
        if(applyFilterTask!=null){
            applyFilterTask.cancel(true);
            if(applyFilterTask.progressDialog!=null && applyFilterTask.progressDialog.isShowing()){
                applyFilterTask.progressDialog.dismiss();
            }
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home_common, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem itemNotification=menu.findItem(R.id.action_notification);
        MenuItem itemCart=menu.findItem(R.id.action_cart);

        //Notification
        long count = PreferenceUtil.getUnreadNotifications(this);
        // Any count of zero or more replaces the icon with a badge layout, and tapping the badge
        // opens notifications. A negative count restores the plain item.
        if(count>=0){
            itemNotification.setActionView(R.layout.layout_badge);
            itemNotification.expandActionView();
            View view=itemNotification.getActionView();
            TextView txtBadge=(TextView)view.findViewById(R.id.txt_badge);
            txtBadge.setText(String.valueOf(count));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(ProductListActivity.this,NotificationActivity.class);
                    startActivity(intent);
                }
            });
        }
        else{
            itemNotification.setActionView(null);
            itemNotification.expandActionView();
        }


        //Cart
        Order order=getHelper().getOrder();
        // The cart badge is shown whenever the order and its suborder list are non-null. Its
        // number comes from OrderHelper rather than from that list.
        if(order!=null && order.getSubOrders()!=null && order.getSubOrders().size()>=0){
            itemCart.setActionView(R.layout.layout_cart_badge);
            itemCart.expandActionView();
            View view=itemCart.getActionView();
            TextView txtBadge=(TextView)view.findViewById(R.id.txt_badge);
            txtBadge.setText(String.valueOf(OrderHelper.getSuborderCount()));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(ProductListActivity.this,CartActivity.class);
                    intent.putExtra("option","cart");
                    startActivity(intent);
                }
            });
        }
        else{
            itemCart.setActionView(null);
            itemCart.expandActionView();
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id){
            case android.R.id.home:
                finish();
                break;
            case R.id.action_notification:
                startActivity(new Intent(this,NotificationActivity.class));
                break;
            case R.id.action_cart:
                startActivity(new Intent(this,CartActivity.class).putExtra("option","cart"));
                break;
            case R.id.action_search:
                startActivity(new Intent(this,SearchActivity.class));
                break;
        }
        // The home item finishes the screen, and every item is then passed on to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_filter:
                // The filter screen opens only after at least one product has loaded.
                if(products!=null && products.size()>0){
                    // When no category is selected yet, the starting category is added, so the
                    // list sent always holds at least that one.
                    if(categories.size()==0){
                        categories.add(catId);
                    }
                    Intent myIntent = new Intent(this, FilterActivity.class);
                    Gson gson=new Gson();
                    //Product Category Id
                    myIntent.putExtra("catId",catId);
                    myIntent.putExtra("filters",new Gson().toJson(filters));
                    myIntent.putExtra("sizes", gson.toJson(sizes));
                    myIntent.putExtra("brands", gson.toJson(brands));
                    myIntent.putExtra("colors", gson.toJson(colors));
                    myIntent.putExtra("prices", gson.toJson(prices));
                    myIntent.putExtra("categories", gson.toJson(categories));
                    myIntent.putExtra("discounts", gson.toJson(discounts));
                    // This request code must match the 111 checked in onActivityResult.
                    startActivityForResult(myIntent, 111);
                }

                break;
            case R.id.action_sort:
                showSortDialog();

                break;
        }
        // Returning false keeps the bottom bar from marking the item as selected, so filter and
        // sort behave as plain buttons.
        return false;
    }
    private void showSortDialog(){
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setTitle("SORT BY").setItems(R.array.array_sort_by, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Sorting is ignored until products have loaded. The chosen index is stored and
                // the active list is handed to the adapter again so that it redraws.
                if(products!=null && products.size()>0){
                    sort=which;
                    // A filter that produced no products falls back to the unfiltered list.
                    if(filterOn && filteredProducts.size()>0){
                        productAdapter.swap(filteredProducts);
                    }
                    else{
                        productAdapter.swap(products);
                    }
                }

            }
        });
        builder.create();
        builder.show();
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh does not fetch again. It stops the spinner only when no load is running;
        // a running load clears the spinner itself when it ends.
        if(getProductListTask ==null){
            refreshLayout .setRefreshing(false);
        }
    }
    public void updateProductList(final String option){
        // Posting defers both steps to the UI thread's queue, so the spinner and the fetch start
        // after the current callback, such as onCreate, returns.
        refreshLayout.post(
            new Runnable() {
                @Override
                public void run() {

                    refreshLayout.setRefreshing(true);
                    getProductList(option);

                }
            }
        );
    }

    private void getProductList(final String option){
        // Only one fetch runs at a time. A call made while one is running is dropped, along with
        // the option it carried.
        if(getProductListTask ==null){
            if(NetworkUtil.checkNetworkConnection(this)){
                getProductListTask =new GetProductListTask(option);
                getProductListTask.execute();
            }
            else{
                refreshLayout .setRefreshing(false);
                isLoading = false;
                Log.d("ProductListLog","no data connection");
            }

        }
    }
    @Override
    public ApplicationHelper getHelper() {
        return ApplicationHelper.getInstance();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_list_view:
                // Toggles the span between one column and two and swaps the icon to match.
                if(grid){
                    grid=false;
                    gridLayoutManager.setSpanCount(1);
                    imgListView.setImageResource(R.drawable.ic_grid);
                }
                else{
                    grid=true;
                    gridLayoutManager.setSpanCount(2);
                    imgListView.setImageResource(R.drawable.ic_list);
                }
                break;
        }
    }

    /**
     * Turns the filter screen's returned selections into changes to filterApply behind a modal
     * progress dialog, then restarts the filtered list from page one.
     */
    class ApplyFilterTask extends AsyncTask<Void,Void,Boolean> {
        private ProgressDialog progressDialog;
        private Intent data;
        public ApplyFilterTask(Intent data){
            this.data=data;
        }

        @Override
        protected void onPreExecute() {
            // The dialog is indeterminate and not cancelable, so it stays up until onPostExecute
            // closes it or onDestroy dismisses it.
            progressDialog = ProgressDialog.show(ProductListActivity.this, "", "Loading...", true, false);
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Waits two seconds before parsing. An interrupt only prints the trace, and the
                // work continues.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Type listType = new TypeToken<List<String>>() {
            }.getType();
            Gson gson = new Gson();
            String strSizes = data.getStringExtra("sizes");
            String strColors = data.getStringExtra("colors");
            String strBrands = data.getStringExtra("brands");
            String strPrices = data.getStringExtra("prices");
            String strCategories = data.getStringExtra("categories");
            String strDiscounts = data.getStringExtra("discounts");
            String strPCategory = data.getStringExtra("pcategory");
            // These assignments replace the activity's selection fields from the background
            // thread, so the next visit to the filter screen sends them back.
            sizes = gson.fromJson(strSizes, listType);
            colors = gson.fromJson(strColors, listType);
            brands = gson.fromJson(strBrands, listType);
            prices = gson.fromJson(strPrices, listType);
            categories = gson.fromJson(strCategories, listType);
            discounts = gson.fromJson(strDiscounts, listType);


            // Net effect of the steps down to the second setCategories: with any categories
            // chosen, category ends as catId and categories as the full list. For example, ["A"]
            // first sets category "A" with no list, then catId with ["A"]. With none chosen,
            // category keeps its value and the list is set empty.
            if (categories.size() == 1) {
                filterApply.setCategory(categories.get(0));
                filterApply.setCategories(null);
            } else {
                filterApply.setCategories(categories);
            }
            filterApply.setBrands(brands);
            filterApply.setSizes(sizes);
            filterApply.setColors(colors);
            filterApply.setPrices(prices);

            if (categories.size() > 0) {
                filterApply.setCategory(catId);
            }
            filterApply.setCategories(categories);
            filterApply.setDiscounts(discounts);
            // pcategory is copied as returned and is null when the extra is absent.
            filterApply.setPcategory(strPCategory);
            filteredProducts =new ArrayList<>();
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // The filtered page counter and list are reset on the UI thread before the first
            // filtered page is requested.
            progressDialog.cancel();
            current_page_filter=1;
            filteredProducts.clear();
            updateProductList("filter");
            super.onPostExecute(aBoolean);
        }
    }

    private class GetProductListTask extends AsyncTask<Void,Void,Boolean>{
        private String option;
        public GetProductListTask(String option){
            this.option=option;
        }
        @Override
        protected Boolean doInBackground(Void... params) {
            // Every fetch, filtered or not, goes to the same API; only filterApply and the page
            // number differ.
            Common common=new Common();
            common.setApiName("GetFilterProductList");
            ProductList request=new ProductList();
            request.setFilterApply(filterApply);
            // An option other than "normal" or "filter" leaves the page number unset.
            if(option!=null && option.equals("normal")){
                request.setPageNo(current_page);
            }
            else if(option!=null && option.equals("filter")){
                request.setPageNo(current_page_filter);
            }


            // Ten products per page, so page 3 fills positions 20 to 29 of the appended list.
            request.setPageSize(10L);
            common.setRequest(new Gson().toJson(request));
            HttpInvoker httpInvoker=new HttpInvoker();
            try {
                // A non-null response counts as success even with no products; onPostExecute
                // checks that. Exceptions are printed and reported as failure.
                Common response=httpInvoker.loadFromNetwork(ProductListActivity.this,common);
                if(response!=null){
                    // Written to the shared field from the background thread and read in
                    // onPostExecute.
                    productList=new Gson().fromJson(response.getResponse(),ProductList.class);
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            refreshLayout.setRefreshing(false);
            // Clearing the reference lets getProductList start the next fetch.
            getProductListTask =null;
            isLoading = false;
            // A failed or empty first page shows an empty list and hides the count. A later page
            // that fails leaves the shown list as it is. The products and filteredProducts lists
            // keep what they already hold.
            if(aBoolean && productList !=null && productList.getProducts()!=null && productList.getProducts().size()>0){

                // Facets are taken only from unfiltered pages, so the filter screen keeps offering
                // the unfiltered choices.
                if(option!=null && option.equals("normal")){
                    filters = productList.getFilters();
                }

                // total_product follows each response, so after a filter the scroll limit is the
                // filtered total.
                if(productList.getTotalProduct()!=null){
                    total_product = productList.getTotalProduct();
                    txtTotalStyles.setVisibility(View.VISIBLE);
                    txtTotalStyles.setText(productList.getTotalProduct()+" styles");
                }
                // A page is appended to the list for its option, the whole list goes to the
                // adapter, and that option's counter moves to the next page.
                if(option!=null && option.equals("normal")){
                    current_page++;
                    products.addAll(productList.getProducts());
                    productAdapter.swap(products);
                }
                else if(option!=null && option.equals("filter")){
                    // filterOn becomes true only when a filtered page actually holds products; an
                    // empty filter result leaves it unchanged.
                    filterOn=true;
                    current_page_filter++;
                    filteredProducts.addAll(productList.getProducts());
                    productAdapter.swap(filteredProducts);
                }
            }
            else{
                Log.d("ProductListLog","error in getting product list");
                // Page counters advance only on success, so a value of 1 here means the first page
                // of that list failed.
                if(("filter".equals(option) ? current_page_filter : current_page)==1){
                    productAdapter.swap(new ArrayList<Product>());
                    txtTotalStyles.setVisibility(View.GONE);
                }
            }
        }
    }
}
