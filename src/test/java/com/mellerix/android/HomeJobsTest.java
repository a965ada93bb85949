/*
 * Robolectric tests that drive the app from SplashActivity into HomeActivity and check what the
 * user sees and which screen each action opens. They cover the no-network and first-visit paths,
 * launch pushes, home sections filled from server data, taps, drawers, in-app pushes and
 * recreation. State carries between steps through PreferenceUtil flags (first visit, unread count,
 * server address) and through the server, which signIn, addToServerCart and reseed change before
 * the screen under test is started. Started intents queue on the activity's shadow. Each opened or
 * follow call takes the next one, so every tap must be checked before the next tap is made.
 */
package com.mellerix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.NavigationView;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.evnoza.common.fcm.Notification;
import com.evnoza.common.helper.ApplicationHelper;
import com.evnoza.common.model.Common;
import com.evnoza.common.model.SubOrder;
import com.evnoza.common.util.HttpInvoker;
import com.evnoza.common.util.PreferenceUtil;
import com.google.gson.Gson;
import com.mellerix.android.fragment.home.CategoryListFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** Start and home, from the app's start against the stand-in. */
public class HomeJobsTest extends AppTestBase {

    @Test
    public void withoutNetworkRetryStartsAgainOnceTheNetworkIsBack() {
        // The network state is set before the activity is built, so SplashActivity sees no
        // connection from its first check and shows the retry layout instead of the first-visit
        // one.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(network(NetworkInfo.State.DISCONNECTED));
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.layout_no_connection).getVisibility());
        assertEquals(View.GONE, controller.get().findViewById(R.id.layout_first_time).getVisibility());

        // The connection comes back before the retry tap, so the retry's new check succeeds and
        // the first-visit layout replaces the no-connection one.
        shadowOf(manager).setActiveNetworkInfo(network(NetworkInfo.State.CONNECTED));
        controller.get().findViewById(R.id.btn_retry).performClick();
        waitUntil(() -> controller.get().findViewById(R.id.layout_first_time).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, controller.get().findViewById(R.id.layout_no_connection).getVisibility());
    }

    @Test
    public void firstVisitOffersSignInAndSignUpThenLaterVisitsGoHome() {
        SplashActivity first = launch(SplashActivity.class, null);
        waitUntil(() -> first.findViewById(R.id.layout_first_time).isShown());
        first.findViewById(R.id.btn_sign_up).performClick();
        // The sign-up tap must produce a SignInActivity whose "option" extra selects the sign_up
        // fragment. The wait below confirms that fragment is actually attached.
        SignInActivity signUp = follow(first, SignInActivity.class);
        assertEquals("sign_up", signUp.getIntent().getStringExtra("option"));
        waitUntil(() -> signUp.getSupportFragmentManager().findFragmentByTag("sign_up") != null);
        first.findViewById(R.id.btn_sign_in).performClick();
        // getNextStartedActivity removes the intent from the shadow's queue. It returns the
        // sign-in tap's intent here because the sign-up intent was already taken by follow.
        assertEquals("home", shadowOf(first).getNextStartedActivity().getStringExtra("option"));

        // A second launch in the same test no longer counts as a first visit, so it should skip
        // the sign-in/sign-up choice and go straight to home.
        SplashActivity later = launch(SplashActivity.class, null);
        waitUntil(() -> shadowOf(later).peekNextStartedActivity() != null);
        assertEquals(View.GONE, later.findViewById(R.id.layout_first_time).getVisibility());
        follow(later, HomeActivity.class);
    }

    @Test
    public void launchFromAPushOpensItsProductList() {
        // A GetProductList push with type "C" and a category id is serialised with Gson into the
        // "notification" extra, the same form the splash reads at launch.
        Notification push = push("GetProductList", "C", "c12");
        SplashActivity splash = launch(SplashActivity.class,
                new Intent(context, SplashActivity.class).putExtra("notification", new Gson().toJson(push)));
        waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        ProductListActivity list = follow(splash, ProductListActivity.class);
        TextView styles = list.findViewById(R.id.txt_total_styles);
        waitUntil(() -> styles.isShown() && styles.getText().length() > 0);
        assertEquals("3 styles", styles.getText().toString());
    }

    @Test
    public void homeFillsEverySectionForAShopperWithAServerCart() throws Exception {
        // The shopper signs in and two items are added through the server API before home starts,
        // so home's cart badge must reflect what the server holds.
        String userId = signIn("demo@shop.example", "demo123").getId();
        addToServerCart(userId, "p1", "101");
        addToServerCart(userId, "p14", "1401");
        // Each call adds one unread notification, so three calls are expected to show as "3" on
        // the notification badge further down.
        for (int i = 0; i < 3; i++) {
            PreferenceUtil.setUnreadNotifications(context);
        }
        HomeActivity home = startHome();

        // Both the brands adapter and the second entity title must be filled before assertions
        // run, because these sections arrive from separate server replies.
        waitUntil(() -> ((RecyclerView) home.findViewById(R.id.recycler_view_brands)).getAdapter() != null
                && ((TextView) home.findViewById(R.id.txt_entity2)).getText().length() > 0);
        assertTrue(texts(home.findViewById(R.id.recycler_view_category_head)).containsAll(Arrays.asList("Men", "Women", "Electronics")));
        int[] pagers = {R.id.viewpager_promotion, R.id.viewpager_deal_of_the_week, R.id.viewpager_promotion1,
                R.id.viewpager_promotion2, R.id.viewpager_promotion3, R.id.viewpager_promotion4, R.id.viewpager_promotion5};
        // Pairs by index with pagers: the first promotion pager must hold 3 pages, the
        // deal-of-the-week pager and the five numbered promotion pagers 2 each.
        int[] sizes = {3, 2, 2, 2, 2, 2, 2};
        for (int i = 0; i < pagers.length; i++) {
            ViewPager pager = home.findViewById(pagers[i]);
            assertTrue(pager.isShown());
            assertEquals(sizes[i], pager.getAdapter().getCount());
        }
        assertEquals(4, ((RecyclerView) home.findViewById(R.id.recycler_view_promotion)).getAdapter().getItemCount());
        assertEquals("Women", ((TextView) home.findViewById(R.id.txt_entity1)).getText().toString());
        assertEquals("Electronics", ((TextView) home.findViewById(R.id.txt_entity2)).getText().toString());
        assertEquals(5, ((RecyclerView) home.findViewById(R.id.recycler_view_brands)).getAdapter().getItemCount());
        waitUntil(() -> texts(home.findViewById(R.id.frame_entity_level5)).contains("Footwear Edit"));
        assertTrue(texts(home.findViewById(R.id.frame_entity_level1)).containsAll(Arrays.asList("New Arrivals", "Best Sellers")));
        assertTrue(texts(home.findViewById(R.id.frame_entity_level4)).contains("Gadgets"));

        Toolbar toolbar = home.findViewById(R.id.toolbar);
        // The cart count loads separately from the sections, so the test waits for it to read "2",
        // one per addToServerCart call above.
        waitUntil(() -> "2".equals(badge(toolbar, R.id.action_cart)));
        assertEquals("3", badge(toolbar, R.id.action_notification));
        assertEquals("Demo Shopper", ((TextView) home.findViewById(R.id.txt_user_name)).getText().toString());
    }

    @Test
    public void homeTapsOpenTheirScreens() {
        HomeActivity home = startHome();
        // The tag on img_entity1 shows the entity images are bound. The next wait ensures the
        // level-one entity frame has inflated its "view all" link before it is clicked.
        waitUntil(() -> ((RecyclerView) home.findViewById(R.id.recycler_view_brands)).getAdapter() != null
                && home.findViewById(R.id.img_entity1).getTag() != null);
        waitUntil(() -> home.findViewById(R.id.frame_entity_level1).findViewById(R.id.txt_view_all) != null);

        row(home, R.id.recycler_view_category_head, 0).performClick();
        // The "category" extra is a JSON string, so a substring check on the name field is enough
        // to tell which category row was tapped.
        assertTrue(opened(home, CategoryActivity.class).getStringExtra("category").contains("\"name\":\"Men\""));
        home.findViewById(R.id.img_entity2).performClick();
        assertTrue(opened(home, CategoryActivity.class).getStringExtra("category").contains("\"id\":\"c3\""));
        row(home, R.id.recycler_view_brands, 2).performClick();
        // Brand row 2 (third brand) must open the product list filtered by exactly that brand's
        // id.
        assertEquals("{\"brand\":\"b3\"}", opened(home, ProductListActivity.class).getStringExtra("filterApply"));
        home.findViewById(R.id.frame_entity_level1).findViewById(R.id.txt_view_all).performClick();
        assertEquals("{\"entity\":\"e1\"}", opened(home, ProductListActivity.class).getStringExtra("filterApply"));

        // two-page pagers keep both pages, in order, however far they have advanced
        ViewPager footwear = home.findViewById(R.id.viewpager_promotion1);
        // getChildAt indexes the pager's child views, not adapter positions. It finds the first
        // page here only because, as noted above, the pages stay in order.
        footwear.getChildAt(0).findViewById(R.id.img_promotion).performClick();
        assertEquals("{\"category\":\"c12\"}", opened(home, ProductListActivity.class).getStringExtra("filterApply"));
        ViewPager deals = home.findViewById(R.id.viewpager_deal_of_the_week);
        deals.getChildAt(1).findViewById(R.id.img_promotion).performClick();
        // The product extra carries id, pilId and an empty name, the exact JSON Gson gives for the
        // deal's product.
        assertEquals("{\"id\":\"p4\",\"pilId\":\"401\",\"name\":\"\"}",
                opened(home, ProductDetailActivity.class).getStringExtra("product"));

        row(home, R.id.recycler_view_promotion, 0).performClick();
        ProductListActivity list = follow(home, ProductListActivity.class);
        // The first banner's title becomes the product list's action bar title, and its list must
        // report 3 styles once loaded.
        assertEquals("Urbanloom at 30% off", list.getSupportActionBar().getTitle());
        TextView styles = list.findViewById(R.id.txt_total_styles);
        waitUntil(() -> styles.isShown());
        assertEquals("3 styles", styles.getText().toString());
    }

    @Test
    public void aBannerWhoseSearchKeyHoldsAPercentSignOpensItsList() throws Exception {
        // The server seed is edited before home starts so that promotion 7 carries a search key
        // containing "%", a character that string formatting would treat as a format specifier.
        reseed(seed -> seed.getAsJsonArray("promotions").get(7).getAsJsonObject().addProperty("searchkey", "50% off"));
        HomeActivity home = startHome();
        RecyclerView banners = home.findViewById(R.id.recycler_view_promotion);
        waitUntil(() -> banners.getAdapter() != null);
        // findViewHolderForAdapterPosition returns null for rows not laid out. Scrolling to
        // position 2 and idling the main looper binds that row so row() can click it.
        banners.scrollToPosition(2);
        shadowOf(Looper.getMainLooper()).idle();
        row(home, R.id.recycler_view_promotion, 2).performClick();
        // The extra name "titile" is read exactly as the activity writes it.
        assertEquals("50% off", opened(home, ProductListActivity.class).getStringExtra("titile"));
    }

    @Test
    public void drawerAndBottomBarItemsOpenTheirScreensSignedOutAndIn() throws Exception {
        HomeActivity home = startHome();
        NavigationView drawer = home.findViewById(R.id.nav_view_end);
        BottomNavigationView bottom = home.findViewById(R.id.navigation);
        assertEquals("Login/Sign up", ((TextView) home.findViewById(R.id.txt_user_name)).getText().toString());
        // Signed out, the cart badge shows "0" and the user header shows the sign-in prompt.
        assertEquals("0", badge((Toolbar) home.findViewById(R.id.toolbar), R.id.action_cart));
        // Each entry in needUser pairs by index with options. Signed out, each item must send the
        // user to SignInActivity with the option naming the screen to continue to.
        int[] needUser = {R.id.nav_profile, R.id.nav_orders, R.id.nav_track_order, R.id.nav_feedback};
        String[] options = {"account", "orders", "track_order", "feedback"};
        for (int i = 0; i < needUser.length; i++) {
            // performIdentifierAction runs the item's selection listener as a real tap would, with
            // flags 0.
            drawer.getMenu().performIdentifierAction(needUser[i], 0);
            assertEquals(options[i], opened(home, SignInActivity.class).getStringExtra("option"));
        }
        bottom.getMenu().performIdentifierAction(R.id.navigation_account, 0);
        assertEquals("home", opened(home, SignInActivity.class).getStringExtra("option"));
        home.findViewById(R.id.layout_user).performClick();
        assertEquals("home", opened(home, SignInActivity.class).getStringExtra("option"));
        bottom.getMenu().performIdentifierAction(R.id.navigation_favorites, 0);
        assertEquals("wishlist", opened(home, CartActivity.class).getStringExtra("option"));
        drawer.getMenu().performIdentifierAction(R.id.nav_favorites, 0);
        assertEquals("wishlist", opened(home, CartActivity.class).getStringExtra("option"));
        drawer.getMenu().performIdentifierAction(R.id.nav_testimonial, 0);
        opened(home, TestimonialsActivity.class);
        drawer.getMenu().performIdentifierAction(R.id.nav_about, 0);
        opened(home, AboutUsActivity.class);
        drawer.getMenu().performIdentifierAction(R.id.nav_contact_us, 0);
        opened(home, ContactUsActivity.class);
        drawer.getMenu().performIdentifierAction(R.id.nav_rate_us, 0);
        // Rate-us opens the store's market URI built from this app's own package name.
        assertEquals("market://details?id=" + home.getPackageName(), shadowOf(home).getNextStartedActivity().getDataString());
        drawer.getMenu().performIdentifierAction(R.id.nav_share, 0);
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Share wraps an ACTION_SEND intent inside a chooser, so the inner intent is read back
        // from EXTRA_INTENT.
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // The toolbar actions are driven through onOptionsItemSelected directly with fake menu
        // items rather than through view clicks.
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_search));
        opened(home, SearchActivity.class);
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_notification));
        opened(home, NotificationActivity.class);
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_cart));
        assertEquals("cart", opened(home, CartActivity.class).getStringExtra("option"));

        // After signing in, a fresh home is started because the signed-out home above was built
        // with no user. The same four drawer items must now open their screens directly.
        signIn("demo@shop.example", "demo123");
        HomeActivity signedIn = startHome();
        NavigationView drawerIn = signedIn.findViewById(R.id.nav_view_end);
        Class<?>[] screens = {AccountActivity.class, OrdersActivity.class, TrackOrderDetailActivity.class, FeedbackActivity.class};
        for (int i = 0; i < needUser.length; i++) {
            drawerIn.getMenu().performIdentifierAction(needUser[i], 0);
            opened(signedIn, screens[i]);
        }
        ((BottomNavigationView) signedIn.findViewById(R.id.navigation)).getMenu().performIdentifierAction(R.id.navigation_account, 0);
        opened(signedIn, AccountActivity.class);
    }

    @Test
    public void categoryDrawerLeadsDownToAProductList() {
        HomeActivity home = startHome();
        DrawerLayout drawerLayout = home.findViewById(R.id.drawer_layout);
        Toolbar toolbar = home.findViewById(R.id.toolbar);
        // The toolbar's first child is clicked as the navigation button. The assertion after
        // settling checks it opened the start drawer.
        toolbar.getChildAt(0).performClick();
        settle(drawerLayout);
        assertTrue(drawerLayout.isDrawerOpen(GravityCompat.START));
        View categories = home.findViewById(R.id.frame_navigation_drawer);
        waitUntil(() -> texts(categories).containsAll(Arrays.asList("Men", "Women", "Electronics")));
        // With the drawer open, back must only close the drawer and leave home running.
        home.onBackPressed();
        settle(drawerLayout);
        assertFalse(drawerLayout.isDrawerOpen(GravityCompat.START));
        assertFalse(home.isFinishing());

        toolbar.getChildAt(0).performClick();
        settle(drawerLayout);
        // Tapping the first top-level category replaces the drawer list with its subcategory
        // groups, shown by "Clothing" appearing.
        row(home, R.id.frame_navigation_drawer, 0).performClick();
        waitUntil(() -> texts(categories).contains("Clothing"));
        ExpandableListView groups = categories.findViewById(R.id.expandable_list_view);
        groups.expandGroup(0);
        // Flat positions count group headers and visible children together. With group 0 expanded
        // and first, its header is flat 0 and its child 0 is flat 1.
        int flat = groups.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0));
        // getChildAt(flat) picks the matching row view only while the list is scrolled to its top,
        // which holds right after expanding the first group.
        groups.performItemClick(groups.getChildAt(flat), flat, 0);
        ProductListActivity list = follow(home, ProductListActivity.class);
        assertEquals("{\"category\":\"c111\"}", list.getIntent().getStringExtra("filterApply"));
        assertEquals("T-Shirts", list.getSupportActionBar().getTitle());
        TextView styles = list.findViewById(R.id.txt_total_styles);
        waitUntil(() -> styles.isShown());
        assertEquals("2 styles", styles.getText().toString());
    }

    @Test
    public void aPushReachingHomeInFrontOpensTheProduct() {
        HomeActivity home = startHome();
        Notification push = push("GetProductDetail", null, null);
        push.setProductId("p12");
        push.setPilId("1201");
        // The broadcast action matches the one home listens on, and the push rides in the same
        // "notification" JSON extra as at launch.
        LocalBroadcastManager.getInstance(home).sendBroadcast(new Intent("com.mellerix.android.HomeActivity")
                .putExtra("notification", new Gson().toJson(push)));
        waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        // Opening a product from a push also finishes home.
        assertTrue(home.isFinishing());
        ProductDetailActivity detail = follow(home, ProductDetailActivity.class);
        TextView name = detail.findViewById(R.id.txt_product_name);
        waitUntil(() -> "Voltica V9 Smartphone 128 GB".equals(name.getText().toString()));
    }

    // ---------------------------------------------------------------- rules these jobs rest on

    @Test
    public void aServerThatDoesNotAnswerLeavesTheLaunchOnNoConnection() {
        // The server setting is pointed at a port where no server listens, so every call from the
        // launch fails.
        PreferenceUtil.setIP(context, "127.0.0.1:1");
        SplashActivity splash = launch(SplashActivity.class, null);
        waitUntil(() -> splash.findViewById(R.id.layout_no_connection).isShown());
        assertEquals(View.GONE, splash.findViewById(R.id.layout_first_time).getVisibility());
        // A failed launch must not move on to any screen.
        assertNull(shadowOf(splash).peekNextStartedActivity());
    }

    @Test
    public void aLaunchPushForAProductOpensItsDetailAndOneWithNoApiCallIsAPlainLaunch() {
        Notification product = push("GetProductDetail", null, null);
        product.setProductId("p4");
        product.setPilId("401");
        SplashActivity splash = launch(SplashActivity.class, new Intent(context, SplashActivity.class)
                .putExtra("notification", new Gson().toJson(product)));
        waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        // A product push with both product id and pilId goes straight to the detail screen with
        // the same product JSON that home's deal tap builds.
        assertEquals("{\"id\":\"p4\",\"pilId\":\"401\",\"name\":\"\"}",
                opened(splash, ProductDetailActivity.class).getStringExtra("product"));

        // An apiCall of a single space counts as no call at all, so this launch behaves like a
        // normal first visit.
        SplashActivity plain = launch(SplashActivity.class, new Intent(context, SplashActivity.class)
                .putExtra("notification", new Gson().toJson(push(" ", "C", "c12"))));
        waitUntil(() -> plain.findViewById(R.id.layout_first_time).isShown());
    }

    @Test
    public void launchPushesWithoutATargetStartAsAPlainLaunch() {
        // The return value is ignored. The call only spends the first-visit flag, so plain
        // launches go to home rather than the first-visit layout.
        PreferenceUtil.isFirstVisit(context);
        Notification detail = push("GetProductDetail", null, null);
        detail.setProductId("p4");
        // A product list push with no type, one with a blank category id, and a detail push with
        // no pilId each lack a target. Each must fall back to opening home.
        for (Notification push : new Notification[] {push("GetProductList", null, "c12"), push("GetProductList", "C", " "), detail}) {
            SplashActivity splash = launch(SplashActivity.class, new Intent(context, SplashActivity.class)
                    .putExtra("notification", new Gson().toJson(push)));
            waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
            opened(splash, HomeActivity.class);
        }
    }

    @Test
    public void aCatalogReplyThatIsNotAListLeavesTheLaunchOnNoConnection() throws Exception {
        // Every server reply becomes the plain text "connected". The launch expects a list from
        // the catalog call and, not getting one, must stay on the no-connection layout.
        answerEveryCallWith("connected");
        SplashActivity splash = launch(SplashActivity.class, null);
        waitUntil(() -> splash.findViewById(R.id.layout_no_connection).isShown());
        assertNull(shadowOf(splash).peekNextStartedActivity());
    }

    @Test
    public void recreatingHomeKeepsOneCategoryListAndEntityRowPerLevelAndDestroyingItStopsItsPagerTimers() {
        // Timer threads already alive, such as those left by earlier tests, are recorded so the
        // final check only looks at threads this home created.
        Set<Thread> before = timers();
        PreferenceUtil.isFirstVisit(context);
        SplashActivity splash = launch(SplashActivity.class, null);
        waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        // Home is built from the splash's own intent through a controller so the test can later
        // recreate and destroy it.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup();
        waitUntil(() -> ((RecyclerView) controller.get().findViewById(R.id.recycler_view_brands)).getAdapter() != null);
        controller.recreate();
        HomeActivity home = controller.get();
        waitUntil(() -> ((RecyclerView) home.findViewById(R.id.recycler_view_brands)).getAdapter() != null);
        // After recreate, each entity frame must still hold exactly one row and only one
        // CategoryListFragment may be attached. A second add on recreation would double them.
        for (int frame : new int[] {R.id.frame_entity_level1, R.id.frame_entity_level4, R.id.frame_entity_level5}) {
            assertEquals(1, ((ViewGroup) home.findViewById(frame)).getChildCount());
        }
        assertEquals(1, home.getSupportFragmentManager().getFragments().stream()
                .filter(fragment -> fragment instanceof CategoryListFragment).count());
        controller.pause().stop().destroy();
        // Every timer thread alive after destroy must have existed before, so each pager timer
        // home started has been cancelled.
        waitUntil(() -> before.containsAll(timers()));
    }

    /** The live threads of java.util.Timer. */
    private static Set<Thread> timers() {
        // java.util.Timer names its threads "Timer-" plus a number, which is how they are picked
        // out from all live threads.
        Set<Thread> timers = new HashSet<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("Timer-") && thread.isAlive()) {
                timers.add(thread);
            }
        }
        return timers;
    }

    @Test
    public void pushesReachingHomeRouteByTypeAndBlankOnesOnlyRefreshIt() {
        HomeActivity home = startHome();
        Toolbar toolbar = home.findViewById(R.id.toolbar);
        // The badge starts at "0". A broadcast with no notification extra then only makes home
        // refresh, so it re-reads the one unread count added in between.
        waitUntil(() -> "0".equals(badge(toolbar, R.id.action_notification)));
        PreferenceUtil.setUnreadNotifications(context);
        LocalBroadcastManager.getInstance(home).sendBroadcast(new Intent("com.mellerix.android.HomeActivity"));
        waitUntil(() -> "1".equals(badge(toolbar, R.id.action_notification)));
        // A list push with a blank category id and a detail push with no product are both ignored:
        // nothing opens and home keeps running.
        home.handleNotification(push("GetProductList", "C", " "));
        home.handleNotification(push("GetProductDetail", null, null));
        assertNull(shadowOf(home).peekNextStartedActivity());
        assertFalse(home.isFinishing());

        // Type "S" treats the catId as a search term, sent as a one-element "searches" array and
        // as the title. Type "B" treats it as a brand id in a "brands" array.
        home.handleNotification(push("GetProductList", "S", "power"));
        Intent search = opened(home, ProductListActivity.class);
        assertEquals("{\"searches\":[\"power\"]}", search.getStringExtra("filterApply"));
        assertEquals("power", search.getStringExtra("titile"));
        home.handleNotification(push("GetProductList", "B", "b3"));
        ProductListActivity brand = follow(home, ProductListActivity.class);
        assertEquals("{\"brands\":[\"b3\"]}", brand.getIntent().getStringExtra("filterApply"));
        TextView styles = brand.findViewById(R.id.txt_total_styles);
        waitUntil(() -> styles.isShown());
        assertEquals("4 styles", styles.getText().toString());
    }

    /**
     * Builds a push with only the api call, type and category id set. Callers add product fields
     * where a detail push needs them.
     */
    private static Notification push(String apiCall, String type, String catId) {
        Notification push = new Notification();
        push.setApiCall(apiCall);
        push.setType(type);
        push.setCatId(catId);
        return push;
    }

    /** Lets the drawer's slide run: it moves only as the screen is drawn. */
    private static void settle(View view) {
        // createBitmap throws on a zero width or height, so the view must be laid out before this
        // runs.
        android.graphics.Canvas canvas = new android.graphics.Canvas(
                android.graphics.Bitmap.createBitmap(view.getWidth(), view.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
        // 30 steps of 50 ms give the drawer 1.5 s of looper time. Drawing the root view at each
        // step advances the slide animation.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            view.getRootView().draw(canvas);
        }
    }

    /**
     * The id may name a RecyclerView or a container holding one, such as a fragment frame. The row
     * must be laid out, or findViewHolderForAdapterPosition returns null and this throws.
     */
    private static View row(Activity activity, int listId, int position) {
        View list = activity.findViewById(listId);
        RecyclerView recycler = list instanceof RecyclerView ? (RecyclerView) list : find(list);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Depth-first search in child order that returns the first RecyclerView found, or null if the
     * tree has none.
     */
    private static RecyclerView find(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                RecyclerView found = find(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The screen the activity just asked for, checked to be the given one. */
    private static Intent opened(Activity from, Class<?> screen) {
        // Takes the next started intent off the queue, so each call checks one start in order.
        // With nothing started, next is null and the test fails with an exception.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    private static NetworkInfo network(NetworkInfo.State state) {
        // A Wi-Fi network marked available, in the given state, as reported by the shadowed
        // ConnectivityManager.
        return ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, state);
    }

    private static String badge(Toolbar toolbar, int item) {
        // The cart and notification items use custom action views. Until one is set this returns
        // null, so checks like "2".equals(...) keep waiting.
        View view = toolbar.getMenu().findItem(item).getActionView();
        return view == null ? null : ((TextView) view.findViewById(R.id.txt_badge)).getText().toString();
    }

    /**
     * Sends one ADD sub-order for the user and item straight to the server API, bypassing the UI.
     * The reply is not read.
     */
    private void addToServerCart(String userId, String productId, String itemId) throws Exception {
        SubOrder line = new SubOrder();
        line.setUserId(userId);
        line.setAction("ADD");
        line.setProductId(productId);
        line.setItemId(itemId);
        Common request = new Common();
        request.setApiName("ProcessSubOrder");
        request.setRequest(new Gson().toJson(line));
        new HttpInvoker().loadFromNetwork(context, request);
    }

    /** A later visit: the first-visit flag is spent, so the launch goes straight to home. */
    private HomeActivity startHome() {
        PreferenceUtil.isFirstVisit(context);
        SplashActivity splash = launch(SplashActivity.class, null);
        // The splash reaches home only after its server calls finish, so the test waits for it to
        // start the next activity before following it.
        waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return follow(splash, HomeActivity.class);
    }
}
