/*
 * Builds the home screen: a toolbar with a navigation drawer, a bottom navigation bar, category
 * rows, promotion pagers, entity fragments and a brand row, most of them filled in by background
 * loads. onCreate finds the views, subscribes to a Firebase Messaging topic chosen by whether the
 * app is live, and starts the network tasks (the suborder task only when a user is logged in).
 * Each task sends a Common request naming an API to HttpInvoker off the main thread, parses the
 * response with Gson into a field, and fills its part of the layout in onPostExecute. Clicks on
 * promotion images, top-category tiles, menu items and drawer items open other activities, passing
 * models as Gson JSON extras. A local broadcast receiver, registered only between onStart and
 * onStop, turns pushed notification JSON into navigation through handleNotification. The shared
 * ApplicationHelper singleton holds the login state, user, cached categories and current order
 * that several methods read.
 */
package com.mellerix.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evnoza.common.fcm.Notification;
import com.evnoza.common.helper.ApplicationHelper;
import com.evnoza.common.helper.HelperInterface;
import com.evnoza.common.helper.OrderHelper;
import com.evnoza.common.model.Brand;
import com.evnoza.common.model.Category;
import com.evnoza.common.model.Common;
import com.evnoza.common.model.Entity;
import com.evnoza.common.model.FilterApply;
import com.evnoza.common.model.Order;
import com.evnoza.common.model.Product;
import com.evnoza.common.model.Promotion;
import com.evnoza.common.model.SubOrder;
import com.evnoza.common.model.User;
import com.evnoza.common.util.HttpInvoker;
import com.evnoza.common.util.PreferenceUtil;
import com.evnoza.common.view.CircleIndicator;
import com.mellerix.android.adapter.BrandAdapter;
import com.mellerix.android.adapter.CategoryAdapter;
import com.mellerix.android.adapter.CategoryListAdapter;
import com.mellerix.android.adapter.PromotionAdapter;
import com.mellerix.android.adapter.PromotionAdapter1;
import com.mellerix.android.fragment.home.EntityFragment;
import com.mellerix.android.helper.ActivityHelper;
import com.mellerix.android.helper.BottomNavigationViewBehavior;
import com.mellerix.android.notification.NotificationHelper;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * One onNavigationItemSelected method serves both the drawer and the bottom bar, because both
 * listener interfaces declare the same signature; onClick serves every clickable view, and
 * getHelper satisfies HelperInterface by returning the ApplicationHelper singleton.
 */
public class HomeActivity extends AppCompatActivity implements
        NavigationView.OnNavigationItemSelectedListener, HelperInterface, View.OnClickListener, BottomNavigationView.OnNavigationItemSelectedListener {
    private NavigationView navigationView;
    private TextView txtUserName;
    private TextView txtUserEmail;
    private ImageView imgUser;
    /**
     * Frames that wrap each promotion pager; GetPromotionsTask hides a frame with GONE when its
     * promotion group comes back null or empty, so the layout collapses around it.
     */
    private FrameLayout frameLayoutImgPro1;
    private FrameLayout frameLayoutImgPro2;
    private FrameLayout frameLayoutImgPro3;
    private FrameLayout frameLayoutImgPro4;
    private FrameLayout frameLayoutImgPro5;
    private FrameLayout frameLayoutImgDow;
    private FrameLayout frameLayoutImgPro;
    /**
     * Runs the promotion pagers' auto-advance; cancelled in onDestroy, with the task that starts it.
     */
    private Timer timer = new Timer();
    /**
     * Held in a field so onDestroy can cancel the promotion load; it is assigned in onCreate, so
     * onDestroy relies on onCreate having run to completion.
     */
    private GetPromotionsTask getPromotionsTask;
    /**
     * Listens for local broadcasts whose action matches the filter registered in onStart; it runs
     * on the main thread, so it may navigate and touch views directly.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The extra carries a Notification serialized as JSON; a missing or blank extra is
            // treated as a plain request to refresh the screen.
            String notificationData = intent.getStringExtra("notification");
            Log.d("HomeLog", "notification msh::" + notificationData);
            if (notificationData != null && notificationData.trim().length() > 0) {
                // Gson throws JsonSyntaxException on malformed text, and that exception is not
                // caught in this method; a JSON literal null yields a null object, which the next
                // check skips.
                Notification notification = new Gson().fromJson(notificationData, Notification.class);
                if (notification != null) {
                    handleNotification(notification);
                }
            } else {
                // Calling onResume directly re-runs updateUserView, which re-reads the user into
                // the drawer header and invalidates the options menu, so the notification and cart
                // badges rebuild without a lifecycle change.
                onResume();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The title is set to empty so the toolbar shows no text beside the drawer toggle;
        // getSupportActionBar is non-null here only because setSupportActionBar was just called.
        getSupportActionBar().setTitle("");

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle ties the toolbar's navigation button to the drawer; adding it as a drawer
        // listener keeps its icon in step while the drawer slides, and syncState sets the icon for
        // the drawer's current state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        frameLayoutImgPro4 = (FrameLayout) findViewById(R.id.frame_layout_img_promotion4);
        frameLayoutImgPro1 = (FrameLayout) findViewById(R.id.frame_layout_img_promotion1);
        frameLayoutImgPro2 = (FrameLayout) findViewById(R.id.frame_layout_img_promotion2);
        frameLayoutImgPro3 = (FrameLayout) findViewById(R.id.frame_layout_img_promotion3);
        frameLayoutImgPro5 = (FrameLayout) findViewById(R.id.frame_layout_img_promotion5);
        frameLayoutImgDow = (FrameLayout) findViewById(R.id.frame_layout_img_deal_of_the_week);
        frameLayoutImgPro = (FrameLayout) findViewById(R.id.frame_layout_img_promotion);

        // The drawer's NavigationView; its first header view holds the user name, email and photo,
        // the clickable user layout and the drawer's category list, which loadCategory fills.
        navigationView = (NavigationView) findViewById(R.id.nav_view_end);
        navigationView.setNavigationItemSelectedListener(this);
        txtUserName = (TextView) navigationView.getHeaderView(0).findViewById(R.id.txt_user_name);
        txtUserEmail = (TextView) navigationView.getHeaderView(0).findViewById(R.id.txt_user_email);
        imgUser = (ImageView) navigationView.getHeaderView(0).findViewById(R.id.img_user);
        // Both the photo and the surrounding user layout route to onClick, which tells them apart
        // by view id.
        imgUser.setOnClickListener(this);

        LinearLayout layoutUser = (LinearLayout) navigationView.getHeaderView(0).findViewById(R.id.layout_user);
        layoutUser.setOnClickListener(this);

        BottomNavigationView navigation = (BottomNavigationView) findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(this);

        // The cast requires the bottom bar's parent to be a CoordinatorLayout, otherwise it throws
        // ClassCastException; attaching the behavior through these params lets the coordinator
        // apply BottomNavigationViewBehavior to the bar.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) navigation.getLayoutParams();
        params.setBehavior(new BottomNavigationViewBehavior());

        // Live builds subscribe to one topic and other builds to a separate one, so a push sent to
        // either topic reaches only installs of that kind.
        if (getHelper().getAppDetails().isLive(this)) {
            FirebaseMessaging.getInstance().subscribeToTopic("notification");
        } else {
            FirebaseMessaging.getInstance().subscribeToTopic("notification_test");
        }
        // Fills the category rows from categories already cached in ApplicationHelper; this runs
        // synchronously on the main thread, unlike the network loads below.
        loadCategory();

        // The suborder request needs the logged-in user's id, so the task starts only with a
        // login; GetSuborderTask reads the user without a null check and depends on this guard.
        if (getHelper().getAppDetails().isLogin(HomeActivity.this)) {
            new GetSuborderTask().execute();
        }

        // execute runs these tasks one after another on AsyncTask's shared serial executor on
        // current platform versions, so each load waits for the previous one; only the promotion
        // task is kept for cancelling.
        getPromotionsTask = new GetPromotionsTask();
        getPromotionsTask.execute();
        new GetTopCategoryTask().execute();
        new GetEntityTask().execute();
        new GetBrandsTask().execute();
    }

    /**
     * Builds two lists from the same cached categories: a horizontal strip in the content and a
     * vertical list in the drawer header. When the helper returns null, neither recycler gets an
     * adapter and both stay empty; getCategories is called three times, so each use receives
     * whatever the helper holds at that moment.
     */
    private void loadCategory() {
        if (this.getHelper().getCategories(this) != null) {
            RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view_category_head);
            recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            CategoryAdapter adapter = new CategoryAdapter(this);
            recyclerView.setAdapter(adapter);
            adapter.swap(this.getHelper().getCategories(this));

            // This recycler sits inside the drawer header, so it is found through the header view
            // rather than the activity layout.
            RecyclerView recyclerView1 = (RecyclerView) navigationView.getHeaderView(0).findViewById(R.id.recycler_view);
            recyclerView1.setLayoutManager(new LinearLayoutManager(this));
            CategoryListAdapter adapter1 = new CategoryListAdapter(this);
            recyclerView1.setAdapter(adapter1);
            adapter1.swap(this.getHelper().getCategories(this));
        }
    }

    private void setPromotion(ImageView imageView, Promotion promotion) {
        imageView.setOnClickListener(this);
        imageView.setTag(promotion);
        if (promotion.getImage() != null) {
            Picasso.with(this).load(promotion.getImage()).resize(500, 250).centerCrop().placeholder(R.drawable.img_placeholder_rect).into(imageView);
        } else {
            imageView.setImageResource(R.drawable.img_placeholder_rect);
        }
    }

    /**
     * Puts one EntityFragment into the given frame, in place of any it holds, and uses the level
     * string as its fragment tag.
     */
    private void addEntity(List<Entity> entities, int frameId, String level) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(frameId, EntityFragment.newInstance(entities), level);
        // commitAllowingStateLoss lets the transaction go through even after onSaveInstanceState,
        // which can happen because GetEntityTask calls this whenever its network result arrives; a
        // replacement committed that late is not part of the saved state.
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    protected void onResume() {
        // Runs on every return to the screen, so a login, logout or profile change made in another
        // activity shows up in the drawer header and menu badges.
        super.onResume();
        updateUserView();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // cancel(true) interrupts a running promotion load and makes AsyncTask call onCancelled
        // instead of onPostExecute, so no pager is set up on a destroyed activity; timer.cancel
        // discards every scheduled pager advance and ends the timer's thread.
        getPromotionsTask.cancel(true);
        timer.cancel();
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration is paired with the unregister in onStop, so broadcasts reach this activity
        // only while it is visible; LocalBroadcastManager delivers nothing to a receiver that is
        // not registered, so broadcasts sent while stopped are missed.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, new IntentFilter("com.mellerix.android.HomeActivity"));
    }

    @Override
    protected void onStop() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // Back first closes the drawer when it is open at the START gravity; only a press with
        // that drawer closed reaches the default handling and leaves the activity.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the home menu; the badge views for notifications and cart are attached later in
        // onPrepareOptionsMenu.
        getMenuInflater().inflate(R.menu.home, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs whenever the menu is prepared, including after each invalidateOptionsMenu from
        // updateUserView and GetSuborderTask, so both badge action views are rebuilt with fresh
        // counts each time.
        MenuItem menuNotification = menu.findItem(R.id.action_notification);
        MenuItem menuItem = menu.findItem(R.id.action_cart);

        // intValue narrows the stored unread count to an int, which is then widened back into the
        // long shown on the badge.
        long unreadCount = PreferenceUtil.getUnreadNotifications(this).intValue();
        if (unreadCount >= 0) {
            // Once an item has a custom action view, taps on that view go to the view's own
            // listener, not to onOptionsItemSelected, which is why a click listener is set on the
            // badge view below.
            menuNotification.setActionView(R.layout.layout_badge);
            menuNotification.expandActionView();
            View view = menuNotification.getActionView();
            TextView textView = (TextView) view.findViewById(R.id.txt_badge);
            textView.setText(String.valueOf(unreadCount));

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(HomeActivity.this, NotificationActivity.class));
                }
            });
        } else {
            menuNotification.setActionView(null);
            menuNotification.expandActionView();
        }

        // The cart badge shows a count when the helper holds an order with a suborder list, and a
        // literal 0 otherwise; both branches use the same cart badge layout.
        Order order = getHelper().getOrder();
        if (order != null && order.getSubOrders() != null && order.getSubOrders().size() >= 0) {
            menuItem.setActionView(R.layout.layout_cart_badge);
            menuItem.expandActionView();
            View view = menuItem.getActionView();
            TextView textView = (TextView) view.findViewById(R.id.txt_badge);
            // getSuborderCount is static and takes no argument, so the number shown comes from
            // OrderHelper rather than directly from the order read above.
            textView.setText(String.valueOf(OrderHelper.getSuborderCount()));

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the cart badge opens the cart the same way as the plain menu item,
                    // with the option value cart.
                    showCart("cart");
                }
            });
        } else {
            menuItem.setActionView(R.layout.layout_cart_badge);
            menuItem.expandActionView();
            View view = menuItem.getActionView();
            TextView textView = (TextView) view.findViewById(R.id.txt_badge);
            textView.setText("0");
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {
            case R.id.action_search:
                startActivity(new Intent(this, SearchActivity.class));
                break;
            case R.id.action_notification:
                startActivity(new Intent(this, NotificationActivity.class));
                break;
            case R.id.action_cart:
                showCart("cart");
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_user:
                showAccount();
                break;
            case R.id.img_user:

                Notification notification = new Notification();
                notification.setTitle("END OF SEASON SALE");
                notification.setMessage("End of season sale get flat 50% off");
                notification.setMessage1("End of season sale get flat 50% off");
                notification.setPromoCode("EOSS50");
                notification.setImage("http://shop.example/0/images/banner/sale-banner_49_14_49_14.jpg");
                notification.setApiCall("GetProductDetails");
                notification.setProductId("753");
                notification.setPilId("1498");
                notification.setType("");
                notification.setCatId("");

                new NotificationHelper();

                Log.d("NotifLog", "noti ::" + new Gson().toJson(notification));
                break;
            case R.id.img_promotion4:
                // Each promotion image id expects a Promotion as its tag; a missing tag arrives as
                // null, which startProductList ignores.
                startProductList((Promotion) view.getTag());
                break;
            case R.id.img_promotion1:
                startProductList((Promotion) view.getTag());
                break;
            case R.id.img_promotion2:
                startProductList((Promotion) view.getTag());
                break;
            case R.id.img_promotion3:
                startProductList((Promotion) view.getTag());
                break;
            case R.id.img_deal_of_the_week:
                startProductList((Promotion) view.getTag());
                break;
            case R.id.img_entity1:
                // The click listener and tag on this image are set together in GetTopCategoryTask,
                // so a click here finds the Category that task stored; it is passed to
                // CategoryActivity as Gson JSON under the category extra.
                Category category1 = (Category) view.getTag();
                startActivity(new Intent(this, CategoryActivity.class).putExtra("category", new Gson().toJson(category1)));
                break;
            case R.id.img_entity2:
                Category category2 = (Category) view.getTag();
                startActivity(new Intent(this, CategoryActivity.class).putExtra("category", new Gson().toJson(category2)));
                break;
            default:
                break;
        }
    }

    /**
     * Routes a promotion by its api call value. GetProductList opens the product list filtered by
     * the first non-empty field among category id, search key and brand id, checked in that order;
     * for example a promotion with both catId 12 and brandid 5 filters by category 12 only.
     * GetProductDetails opens the product detail screen instead, and a null promotion, null api
     * call or any other value starts nothing.
     */
    private void startProductList(Promotion promotion) {
        if (promotion != null && promotion.getApiCall() != null && promotion.getApiCall().equals("GetProductList")) {
            if (promotion.getCatId() != null && promotion.getCatId().length() > 0) {
                Category category = new Category();
                category.setId(promotion.getCatId());
                Intent intent = new Intent(this, ProductListActivity.class);
                FilterApply filterApply = new FilterApply();

                List<String> categoryList = new ArrayList<>();
                categoryList.add(category.getId());
                filterApply.setCategory(category.getId());
                // The filter travels as Gson JSON of FilterApply under the filterApply extra, with
                // only the category field set.
                intent.putExtra("filterApply", new Gson().toJson(filterApply));
                intent.putExtra("titile", category.getName());
                startActivity(intent);
            } else if (promotion.getSearchkey() != null && promotion.getSearchkey().length() > 0) {
                Intent intent = new Intent(this, ProductListActivity.class);
                FilterApply filterApply = new FilterApply();

                List<String> searchKeyList = new ArrayList<>();
                searchKeyList.add(promotion.getSearchkey());
                filterApply.setSearchKey(promotion.getSearchkey());
                intent.putExtra("filterApply", new Gson().toJson(filterApply));
                // The search key serves both as the filter and as the title shown for the list.
                intent.putExtra("titile", promotion.getSearchkey());
                startActivity(intent);
            } else if (promotion.getBrandid() != null && promotion.getBrandid().length() > 0) {

                Brand brand = new Brand();
                // The Brand is built from the id alone, and the filter below carries that id.
                brand.setId(promotion.getBrandid());

                Intent intent = new Intent(this, ProductListActivity.class);
                FilterApply filterApply = new FilterApply();

                List<String> brandList = new ArrayList<>();
                brandList.add(brand.getId());
                filterApply.setBrand(brand.getId());
                intent.putExtra("filterApply", new Gson().toJson(filterApply));
                intent.putExtra("titile", brand.getName());
                startActivity(intent);
            }
        }

        // A separate if rather than else-if; since the two api call values cannot both match, at
        // most one activity starts per promotion.
        if (promotion != null && promotion.getApiCall() != null && promotion.getApiCall().equals("GetProductDetails")) {
            startProductDetail(promotion);
        }
    }

    /**
     * Builds a Product carrying only the id, the pil number and an empty name, and passes it as
     * Gson JSON under the product extra; a promotion with no id starts nothing.
     */
    private void startProductDetail(Promotion promotion) {
        if (promotion != null && promotion.getId() != null) {
            Product product = new Product();
            product.setId(promotion.getId());
            product.setPilId(promotion.getPilnum());
            product.setName("");
            Intent intent = new Intent(this, ProductDetailActivity.class);
            intent.putExtra("product", new Gson().toJson(product));
            startActivity(intent);
        }
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        switch (item.getItemId()) {
            case R.id.navigation_favorites:
                showCart("wishlist");
                break;
            case R.id.navigation_account:
                showAccount();
                break;
            case R.id.nav_about:
                startActivity(new Intent(this, AboutUsActivity.class));
                break;
            case R.id.nav_testimonial:
                startActivity(new Intent(this, TestimonialsActivity.class));
                break;
            case R.id.nav_contact_us:
                startActivity(new Intent(this, ContactUsActivity.class));
                break;
            case R.id.nav_rate_us:
                rateUs();
                break;
            case R.id.nav_orders:
                showOrders("orders");
                break;
            case R.id.nav_profile:
                if (getHelper().getAppDetails().isLogin(HomeActivity.this)) {
                    startActivity(new Intent(this, AccountActivity.class));
                } else {
                    showLogin("account");
                }
                break;
            case R.id.nav_track_order:
                if (getHelper().getAppDetails().isLogin(HomeActivity.this)) {
                    startActivity(new Intent(this, TrackOrderDetailActivity.class));
                } else {
                    showLogin("track_order");
                }
                break;
            case R.id.nav_share:
                shareApplication();
                break;
            case R.id.nav_favorites:
                showCart("wishlist");
                break;
            case R.id.nav_feedback:
                showFeedback("feedback");
                break;
            default:
                break;
        }

        // Every selection, handled or not, closes the drawer at START, and returning true marks
        // the item as the selected one.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * A logged-out user reaches sign-in with option home, while the drawer's profile entry passes
     * account, so the two paths hand sign-in different option values.
     */
    private void showAccount() {
        if (getHelper().getAppDetails().isLogin(HomeActivity.this)) {
            startActivity(new Intent(this, AccountActivity.class));
        } else {
            showLogin("home");
        }
    }

    /**
     * Opens CartActivity with the option extra, cart or wishlist, whatever the login state is.
     */
    private void showCart(String option) {
        if (getHelper().getAppDetails().isLogin(HomeActivity.this)) {
            startActivity(new Intent(this, CartActivity.class).putExtra("option", option));
        } else {
            startActivity(new Intent(this, CartActivity.class).putExtra("option", option));
        }
    }

    /**
     * A logged-out user goes to sign-in with the caller's option value, orders here, instead of to
     * the orders screen.
     */
    private void showOrders(String option) {
        if (getHelper().getAppDetails().isLogin(HomeActivity.this)) {
            startActivity(new Intent(this, OrdersActivity.class));
        } else {
            showLogin(option);
        }
    }

    private void showFeedback(String option) {
        if (getHelper().getAppDetails().isLogin(HomeActivity.this)) {
            startActivity(new Intent(this, FeedbackActivity.class));
        } else {
            showLogin(option);
        }
    }

    /**
     * The option extra records which path asked for sign-in; this class passes home, account,
     * track_order, orders or feedback.
     */
    private void showLogin(String option) {
        startActivity(new Intent(HomeActivity.this, SignInActivity.class).putExtra("option", option));
    }

    /**
     * Opens the store listing for this app's own package through the market scheme; if no
     * installed app handles that scheme, startActivity throws ActivityNotFoundException to the
     * caller.
     */
    private void rateUs() {
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    /**
     * Sends a plain-text share through the system chooser, with a store link built from this app's
     * package name; any exception, such as no app handling the chooser, is printed and the screen
     * stays as it is.
     */
    private void shareApplication() {
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "ShopApp");
            String shareMessage = "\nLet me recommend you this application\n\n";
            shareMessage = shareMessage + "https://play.google.com/store/apps/details?id=" + getPackageName() + "\n\n";
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
            startActivity(Intent.createChooser(shareIntent, "Choose One"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the drawer header from the stored user when logged in, otherwise resets it to the
     * login prompt and default photo, and in both cases invalidates the options menu so the badges
     * rebuild. The name joins first and last with a space: first X and last Y gives "X Y", first X
     * with no last gives "X", no first with last Y gives " Y" with a leading space, and neither
     * gives Guest.
     */
    public void updateUserView() {
        if (getHelper().getAppDetails().isLogin(HomeActivity.this)) {
            User user = getHelper().getUser(this);
            if (user != null) {
                StringBuffer stringBuffer = new StringBuffer();
                if (user.getFirstName() != null) {
                    stringBuffer.append(user.getFirstName());
                }
                if (user.getLastName() != null) {
                    stringBuffer.append(" " + user.getLastName());
                }

                if (stringBuffer != null && stringBuffer.length() > 0) {
                    txtUserName.setText(stringBuffer.toString());
                } else {
                    txtUserName.setText("Guest");
                }

                // A blank email or photo leaves whatever the header already showed; a logged-in
                // user that the helper returns as null leaves the whole header unchanged.
                if (user.getEmail() != null && user.getEmail().trim().length() > 0) {
                    txtUserEmail.setText(user.getEmail());
                }
                if (user.getPhoto() != null && user.getPhoto().trim().length() > 0) {
                    String prefix = "http://" + getHelper().getAppDetails().getIp(this);
                    Picasso.with(this).load(prefix + user.getPhoto()).placeholder(R.drawable.img_default_user).into(imgUser);
                }
            }
        } else {
            txtUserName.setText("Login/Sign up");
            txtUserEmail.setText("");
            imgUser.setImageResource(R.drawable.img_default_user);
        }
        ActivityCompat.invalidateOptionsMenu(this);
    }

    @Override
    public ApplicationHelper getHelper() {
        return ApplicationHelper.getInstance();
    }

    /**
     * Loads brands in the background and shows them in a horizontal row; the parsed list is kept
     * in a field because doInBackground's Boolean result only carries success.
     */
    private class GetBrandsTask extends AsyncTask<Void, Void, Boolean> {
        private List<Brand> brands;

        @Override
        protected Boolean doInBackground(Void... params) {
            Common request = new Common();
            request.setApiName("GetBrand");

            HttpInvoker httpInvoker = new HttpInvoker();
            // Any exception from the network call or parsing is printed and turns into false, so
            // onPostExecute shows nothing rather than crashing.
            try {
                Common common = httpInvoker.loadFromNetwork(HomeActivity.this, request);
                if (common != null) {
                    // The anonymous TypeToken subclass keeps the generic List of Brand type
                    // available at runtime, so Gson builds Brand objects instead of generic maps.
                    Type listType = new TypeToken<List<Brand>>() {
                    }.getType();
                    // Gson returns null for a null or empty response string; the task still
                    // reports success, and onPostExecute treats the null list as nothing to show.
                    brands = new Gson().fromJson(common.getResponse(), listType);
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Only a non-empty list creates the adapter, so a failed or empty load leaves the
            // brand row as laid out in XML.
            if (success && brands != null && brands.size() > 0) {
                RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view_brands);
                recyclerView.setLayoutManager(new LinearLayoutManager(HomeActivity.this, LinearLayoutManager.HORIZONTAL, false));
                BrandAdapter adapter = new BrandAdapter(HomeActivity.this);
                recyclerView.setAdapter(adapter);
                adapter.swap(brands);
            }
        }
    }

    /**
     * Loads every entity in one request and splits them by level through ActivityHelper; only the
     * levels 1 to 5 are asked for, each into its own frame.
     */
    private class GetEntityTask extends AsyncTask<Void, Void, Boolean> {

        private List<Entity> entities;

        @Override
        protected Boolean doInBackground(Void... params) {


            Common request = new Common();
            request.setApiName("GetEntity");

            HttpInvoker httpInvoker = new HttpInvoker();
            try {
                Common common = httpInvoker.loadFromNetwork(HomeActivity.this, request);
                if (common != null) {
                    Type listType = new TypeToken<List<Entity>>() {
                    }.getType();
                    // The whole entity list is kept for onPostExecute, which does the grouping on
                    // the main thread.
                    entities = new Gson().fromJson(common.getResponse(), listType);
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Each successful run replaces the fragment of each level's frame, so a run after a
            // recreation does not stack duplicates over the restored ones.
            if (success && entities != null && entities.size() > 0) {
                // Each level list goes to its own frame, and the level string doubles as the
                // fragment tag; an empty or null level leaves its frame untouched.
                List<Entity> entityList1 = ActivityHelper.getEntityByLevel(entities, "1");
                if (entityList1 != null && entityList1.size() > 0) {
                    addEntity(entityList1, R.id.frame_entity_level1, "1");
                }
                List<Entity> entityList2 = ActivityHelper.getEntityByLevel(entities, "2");
                if (entityList2 != null && entityList2.size() > 0) {
                    addEntity(entityList2, R.id.frame_entity_level2, "2");
                }
                List<Entity> entityList3 = ActivityHelper.getEntityByLevel(entities, "3");
                if (entityList3 != null && entityList3.size() > 0) {
                    addEntity(entityList3, R.id.frame_entity_level3, "3");
                }
                List<Entity> entityList4 = ActivityHelper.getEntityByLevel(entities, "4");
                if (entityList4 != null && entityList4.size() > 0) {
                    addEntity(entityList4, R.id.frame_entity_level4, "4");
                }
                List<Entity> entityList5 = ActivityHelper.getEntityByLevel(entities, "5");
                if (entityList5 != null && entityList5.size() > 0) {
                    addEntity(entityList5, R.id.frame_entity_level5, "5");
                }
            }
        }
    }

    /**
     * Fills the two top-category tiles from the first two categories returned: the name goes to
     * the tile's text, the Category becomes the image's tag and the activity its click listener.
     * The tile images come from promotion groups in GetPromotionsTask, so the two loads fill
     * different parts of the same tiles.
     */
    private class GetTopCategoryTask extends AsyncTask<Void, Void, Boolean> {
        private List<Category> categories;

        @Override
        protected Boolean doInBackground(Void... params) {
            Common request = new Common();
            request.setApiName("GetTopCategory");

            HttpInvoker httpInvoker = new HttpInvoker();
            try {
                Common common = httpInvoker.loadFromNetwork(HomeActivity.this, request);
                if (common != null) {
                    Type listType = new TypeToken<List<Category>>() {
                    }.getType();
                    categories = new Gson().fromJson(common.getResponse(), listType);
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            if (success && categories != null && categories.size() > 0) {
                TextView txtEnt1 = (TextView) findViewById(R.id.txt_entity1);
                TextView txtEnt2 = (TextView) findViewById(R.id.txt_entity2);
                ImageView imgEnt1 = (ImageView) findViewById(R.id.img_entity1);
                ImageView imgEnt2 = (ImageView) findViewById(R.id.img_entity2);

                // The list is known to be non-empty here, so index 0 exists; a null element at
                // that position leaves the first tile without a name, tag or listener.
                Category category = categories.get(0);

                if (category != null) {
                    if (category.getName() != null) {
                        txtEnt1.setText(category.getName());
                    }
                    imgEnt1.setOnClickListener(HomeActivity.this);
                    imgEnt1.setTag(category);
                }

                // With a single category only the first tile is filled, and the second image stays
                // unclickable.
                if (categories.size() > 1) {
                    Category category1 = categories.get(1);
                    if (category1 != null) {
                        if (category1.getName() != null) {
                            txtEnt2.setText(category1.getName());
                        }
                        imgEnt2.setOnClickListener(HomeActivity.this);
                        imgEnt2.setTag(category1);
                    }
                }
            }
        }
    }

    /**
     * Loads all promotions at once and splits them by group id through
     * ActivityHelper.getPromotionById. Seven groups each feed an auto-advancing ViewPager with a
     * CircleIndicator, two groups each give one image for a top-category tile, and one group fills
     * a horizontal list. An empty pager group hides its frame, while empty image or list groups
     * leave their views as laid out.
     */
    private class GetPromotionsTask extends AsyncTask<Void, Void, Boolean> {

        private List<Promotion> promotions;

        @Override
        protected Boolean doInBackground(Void... params) {
            Common request = new Common();
            request.setApiName("GetPromotion");

            HttpInvoker httpInvoker = new HttpInvoker();
            try {
                Common common = httpInvoker.loadFromNetwork(HomeActivity.this, request);
                if (common != null) {
                    Type listType = new TypeToken<List<Promotion>>() {
                    }.getType();
                    promotions = new Gson().fromJson(common.getResponse(), listType);
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            if (success && promotions != null && promotions.size() > 0) {
                // Every pager block below repeats this pattern with its own group id, pager,
                // indicator and frame; the group id alone decides which promotions go to which
                // pager.
                final List<Promotion> promotionsList1 = ActivityHelper.getPromotionById(promotions, "83");
                if (promotionsList1 != null && promotionsList1.size() > 0) {
                    final CircleIndicator indicator = (CircleIndicator) findViewById(R.id.indicator_promotion);
                    final ViewPager viewPagerPromotion = (ViewPager) findViewById(R.id.viewpager_promotion);
                    viewPagerPromotion.setAdapter(new PromotionAdapter(HomeActivity.this, promotionsList1));
                    indicator.setViewPager(viewPagerPromotion);
                    // The Handler is created here in onPostExecute, which runs on the main thread,
                    // so posting update through it moves each page change from the Timer's
                    // background thread onto the UI thread, where ViewPager must be touched.
                    final Handler handler = new Handler();
                    final Runnable update = new Runnable() {
                        public void run() {
                            // Wraps to the first page after the last: with 3 pages, current 0 goes
                            // to 1, 1 to 2, and 2 back to 0; a one-page pager keeps setting page
                            // 0.
                            int NUM_PAGES = viewPagerPromotion.getAdapter().getCount();
                            int currentItem = viewPagerPromotion.getCurrentItem();
                            viewPagerPromotion.setCurrentItem((currentItem < (NUM_PAGES - 1)) ? ++currentItem : 0, true);
                        }
                    };
                    // The first advance comes 5000 ms after loading, then one every 6000 ms, until
                    // onDestroy cancels the timer.
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            handler.post(update);
                        }
                    }, 5000, 6000);
                } else {
                    // The frame around this pager is hidden when its group is null or empty, so no
                    // blank pager takes up space.
                    frameLayoutImgPro.setVisibility(View.GONE);
                }

                final List<Promotion> promotionsList2 = ActivityHelper.getPromotionById(promotions, "84");
                if (promotionsList2 != null && promotionsList2.size() > 0) {
                    final CircleIndicator indicator = (CircleIndicator) findViewById(R.id.indicator_deal_of_the_week);
                    final ViewPager viewPagerPromotion = (ViewPager) findViewById(R.id.viewpager_deal_of_the_week);
                    viewPagerPromotion.setAdapter(new PromotionAdapter(HomeActivity.this, promotionsList2));
                    indicator.setViewPager(viewPagerPromotion);
                    final Handler handler = new Handler();
                    final Runnable update = new Runnable() {
                        public void run() {
                            int NUM_PAGES = viewPagerPromotion.getAdapter().getCount();
                            int currentItem = viewPagerPromotion.getCurrentItem();
                            viewPagerPromotion.setCurrentItem((currentItem < (NUM_PAGES - 1)) ? ++currentItem : 0, true);
                        }
                    };
                    // Same 5000 ms delay and 6000 ms period as the first pager; a Timer runs all
                    // its tasks on one thread, so every pager's advance is queued on that thread
                    // and posted to the main thread in turn.
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            handler.post(update);
                        }
                    }, 5000, 6000);
                } else {
                    frameLayoutImgDow.setVisibility(View.GONE);
                }

                final List<Promotion> promotionsList3 = ActivityHelper.getPromotionById(promotions, "87");
                if (promotionsList3 != null && promotionsList3.size() > 0) {
                    final CircleIndicator indicator = (CircleIndicator) findViewById(R.id.indicator_promotion1);
                    final ViewPager viewPagerPromotion = (ViewPager) findViewById(R.id.viewpager_promotion1);
                    viewPagerPromotion.setAdapter(new PromotionAdapter(HomeActivity.this, promotionsList3));
                    indicator.setViewPager(viewPagerPromotion);
                    final Handler handler = new Handler();
                    final Runnable update = new Runnable() {
                        public void run() {
                            int NUM_PAGES = viewPagerPromotion.getAdapter().getCount();
                            int currentItem = viewPagerPromotion.getCurrentItem();
                            viewPagerPromotion.setCurrentItem((currentItem < (NUM_PAGES - 1)) ? ++currentItem : 0, true);
                        }
                    };
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            handler.post(update);
                        }
                    }, 5000, 6000);
                } else {
                    frameLayoutImgPro1.setVisibility(View.GONE);
                }

                final List<Promotion> promotionsList4 = ActivityHelper.getPromotionById(promotions, "88");
                if (promotionsList4 != null && promotionsList4.size() > 0) {
                    final CircleIndicator indicator = (CircleIndicator) findViewById(R.id.indicator_promotion2);
                    final ViewPager viewPagerPromotion = (ViewPager) findViewById(R.id.viewpager_promotion2);
                    viewPagerPromotion.setAdapter(new PromotionAdapter(HomeActivity.this, promotionsList4));
                    indicator.setViewPager(viewPagerPromotion);
                    final Handler handler = new Handler();
                    final Runnable update = new Runnable() {
                        public void run() {
                            int NUM_PAGES = viewPagerPromotion.getAdapter().getCount();
                            int currentItem = viewPagerPromotion.getCurrentItem();
                            viewPagerPromotion.setCurrentItem((currentItem < (NUM_PAGES - 1)) ? ++currentItem : 0, true);
                        }
                    };
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            handler.post(update);
                        }
                    }, 5000, 6000);
                } else {
                    frameLayoutImgPro2.setVisibility(View.GONE);
                }

                final List<Promotion> promotionsList5 = ActivityHelper.getPromotionById(promotions, "89");
                if (promotionsList5 != null && promotionsList5.size() > 0) {
                    final CircleIndicator indicator = (CircleIndicator) findViewById(R.id.indicator_promotion3);
                    final ViewPager viewPagerPromotion = (ViewPager) findViewById(R.id.viewpager_promotion3);
                    viewPagerPromotion.setAdapter(new PromotionAdapter(HomeActivity.this, promotionsList5));
                    indicator.setViewPager(viewPagerPromotion);
                    final Handler handler = new Handler();
                    final Runnable update = new Runnable() {
                        public void run() {
                            int NUM_PAGES = viewPagerPromotion.getAdapter().getCount();
                            int currentItem = viewPagerPromotion.getCurrentItem();
                            viewPagerPromotion.setCurrentItem((currentItem < (NUM_PAGES - 1)) ? ++currentItem : 0, true);
                        }
                    };
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            handler.post(update);
                        }
                    }, 5000, 6000);
                } else {
                    frameLayoutImgPro3.setVisibility(View.GONE);
                }

                final List<Promotion> promotionsList6 = ActivityHelper.getPromotionById(promotions, "90");
                if (promotionsList6 != null && promotionsList6.size() > 0) {
                    final CircleIndicator indicator = (CircleIndicator) findViewById(R.id.indicator_promotion4);
                    final ViewPager viewPagerPromotion = (ViewPager) findViewById(R.id.viewpager_promotion4);
                    viewPagerPromotion.setAdapter(new PromotionAdapter(HomeActivity.this, promotionsList6));
                    indicator.setViewPager(viewPagerPromotion);
                    final Handler handler = new Handler();
                    final Runnable update = new Runnable() {
                        public void run() {
                            int NUM_PAGES = viewPagerPromotion.getAdapter().getCount();
                            int currentItem = viewPagerPromotion.getCurrentItem();
                            viewPagerPromotion.setCurrentItem((currentItem < (NUM_PAGES - 1)) ? ++currentItem : 0, true);
                        }
                    };
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            handler.post(update);
                        }
                    }, 5000, 6000);
                } else {
                    frameLayoutImgPro4.setVisibility(View.GONE);
                }

                final List<Promotion> promotionsList7 = ActivityHelper.getPromotionById(promotions, "93");
                if (promotionsList7 != null && promotionsList7.size() > 0) {
                    final CircleIndicator indicator = (CircleIndicator) findViewById(R.id.indicator_promotion5);
                    final ViewPager viewPagerPromotion = (ViewPager) findViewById(R.id.viewpager_promotion5);
                    viewPagerPromotion.setAdapter(new PromotionAdapter(HomeActivity.this, promotionsList7));
                    indicator.setViewPager(viewPagerPromotion);
                    final Handler handler = new Handler();
                    final Runnable update = new Runnable() {
                        public void run() {
                            int NUM_PAGES = viewPagerPromotion.getAdapter().getCount();
                            int currentItem = viewPagerPromotion.getCurrentItem();
                            viewPagerPromotion.setCurrentItem((currentItem < (NUM_PAGES - 1)) ? ++currentItem : 0, true);
                        }
                    };
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            handler.post(update);
                        }
                    }, 5000, 6000);
                } else {
                    frameLayoutImgPro5.setVisibility(View.GONE);
                }


                // The first promotion of group 86 supplies only the image of the first
                // top-category tile, scaled to 500 by 700 px with a center crop; that tile's tag
                // and click come from GetTopCategoryTask.
                List<Promotion> promotionsList8 = ActivityHelper.getPromotionById(promotions, "86");
                if (promotionsList8 != null && promotionsList8.size() > 0) {
                    Promotion promotion = promotionsList8.get(0);
                    ImageView imageView = (ImageView) findViewById(R.id.img_entity1);
                    if (promotion.getImage() != null) {
                        Picasso.with(HomeActivity.this).load(promotion.getImage()).resize(500, 700).centerCrop().placeholder(R.drawable.img_placeholder_square).into(imageView);
                    } else {
                        imageView.setImageResource(R.drawable.img_placeholder_square);
                    }
                }

                // Group 91 does the same for the second tile; a missing image URL shows the square
                // placeholder instead.
                List<Promotion> promotionsList9 = ActivityHelper.getPromotionById(promotions, "91");
                if (promotionsList9 != null && promotionsList9.size() > 0) {
                    Promotion promotion = promotionsList9.get(0);
                    ImageView imageView = (ImageView) findViewById(R.id.img_entity2);
                    if (promotion.getImage() != null) {
                        Picasso.with(HomeActivity.this).load(promotion.getImage()).resize(500, 700).centerCrop().placeholder(R.drawable.img_placeholder_square).into(imageView);
                    } else {
                        imageView.setImageResource(R.drawable.img_placeholder_square);
                    }
                }


                // Group 85 fills the horizontal promotion list through PromotionAdapter1, with the
                // whole group handed over in one swap.
                List<Promotion> promotionsList = ActivityHelper.getPromotionById(promotions, "85");
                if (promotionsList != null && promotionsList.size() > 0) {
                    RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view_promotion);
                    recyclerView.setLayoutManager(new LinearLayoutManager(HomeActivity.this, LinearLayoutManager.HORIZONTAL, false));
                    PromotionAdapter1 adapter = new PromotionAdapter1(HomeActivity.this);
                    recyclerView.setAdapter(adapter);
                    adapter.swap(promotionsList);
                }
            } else {
                // A failed or empty load only logs; every frame and pager then stays as laid out
                // in XML.
                Log.d("HomeLog", "error in getting promotions");
            }
        }
    }

    /**
     * Fetches the logged-in user's current order with a GET action on ProcessSubOrder, stores it
     * in ApplicationHelper and invalidates the menu so the cart badge shows its count.
     */
    private class GetSuborderTask extends AsyncTask<Void, Void, Boolean> {
        private Order order;

        @Override
        protected Boolean doInBackground(Void... params) {
            SubOrder request = new SubOrder();
            // getUser is dereferenced without a check; onCreate starts this task only after the
            // login check, and this line relies on it.
            request.setUserId(getHelper().getUser(HomeActivity.this).getId());
            request.setAction("GET");
            Common requestCommon = new Common();
            // Unlike the list tasks, which send only an API name, this request nests the SubOrder
            // as JSON inside the Common envelope's request field.
            requestCommon.setRequest(new Gson().toJson(request));
            requestCommon.setApiName("ProcessSubOrder");
            HttpInvoker httpInvoker = new HttpInvoker();
            try {
                Common responseCommon = httpInvoker.loadFromNetwork(HomeActivity.this, requestCommon);
                if (responseCommon != null) {
                    order = new Gson().fromJson(responseCommon.getResponse(), Order.class);
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // doInBackground returns a non-null Boolean on every path, so only a parsed, non-null
            // order decides whether the helper is updated and the badge rebuilt.
            if (success != null && order != null) {
                getHelper().setOrder(order);
                ActivityCompat.invalidateOptionsMenu(HomeActivity.this);
            }
        }
    }


    /**
     * Turns a pushed notification into navigation, then finishes this activity so the target
     * screen takes its place. For GetProductList the type picks the filter: B puts catId into
     * brands, C into categories and S into searches, each as a one-element list. For
     * GetProductDetail both product id and pil id must be non-blank; any other api call, type or a
     * blank field leaves the home screen as it is.
     */
    public void handleNotification(Notification notification) {
        if (notification != null) {
            if (notification.getApiCall() != null && notification.getApiCall().trim().length() > 0) {
                if (notification.getApiCall().equals("GetProductList")) {

                    if (notification != null) {
                        if (notification.getType() != null && notification.getType().trim().length() > 0) {
                            String notificationType = notification.getType();
                            if (notificationType.equals("B")) {
                                if (notification.getCatId() != null && notification.getCatId().trim().length() > 0) {
                                    Intent intent = new Intent(HomeActivity.this, ProductListActivity.class);
                                    FilterApply filterApply = new FilterApply();

                                    List<String> brandList = new ArrayList<>();
                                    brandList.add(notification.getCatId());
                                    // The catId field carries the brand id for type B, so it also
                                    // serves as the list title.
                                    filterApply.setBrands(brandList);
                                    intent.putExtra("filterApply", new Gson().toJson(filterApply));
                                    intent.putExtra("titile", notification.getCatId());
                                    startActivity(intent);
                                    // finish removes the home screen from the back stack, so
                                    // pressing back on the opened screen does not return here.
                                    finish();
                                }
                            } else if (notificationType.equals("C")) {
                                if (notification.getCatId() != null && notification.getCatId().trim().length() > 0) {
                                    Intent intent = new Intent(HomeActivity.this, ProductListActivity.class);
                                    FilterApply filterApply = new FilterApply();

                                    List<String> categoryList = new ArrayList<>();
                                    categoryList.add(notification.getCatId());
                                    // For type C the category id goes into the categories list and
                                    // the title is left empty.
                                    filterApply.setCategories(categoryList);
                                    intent.putExtra("filterApply", new Gson().toJson(filterApply));
                                    intent.putExtra("titile", "");
                                    startActivity(intent);
                                    finish();
                                }
                            } else if (notificationType.equals("S")) {
                                if (notification.getCatId() != null && notification.getCatId().trim().length() > 0) {
                                    Intent intent = new Intent(HomeActivity.this, ProductListActivity.class);
                                    FilterApply filterApply = new FilterApply();
                                    List<String> searchList = new ArrayList<>();
                                    searchList.add(notification.getCatId());
                                    // For type S the catId field carries the search text, used
                                    // both as the search filter and as the title.
                                    filterApply.setSearches(searchList);
                                    intent.putExtra("filterApply", new Gson().toJson(filterApply));
                                    intent.putExtra("titile", notification.getCatId());
                                    startActivity(intent);
                                    finish();
                                }
                            }
                        }
                    }
                } else if (notification.getApiCall().equals("GetProductDetail")) {
                    if (notification != null) {
                        // Both ids are required because the Product built below carries only the
                        // product id, the pil id and an empty name.
                        if (notification.getProductId() != null && notification.getProductId().trim().length() > 0
                                && notification.getPilId() != null && notification.getPilId().trim().length() > 0) {
                            Product product = new Product();
                            product.setId(notification.getProductId());
                            product.setPilId(notification.getPilId());
                            product.setName("");
                            Intent intent = new Intent(HomeActivity.this, ProductDetailActivity.class);
                            intent.putExtra("product", new Gson().toJson(product));
                            startActivity(intent);
                            finish();
                        }
                    }
                }
            }
        }
    }
}
