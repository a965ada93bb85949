/*
 * Drives the inbox-side screens end to end under Robolectric: pushes delivered to the messaging
 * service, the notification list and what its rows open, testimonials, feedback, the about and
 * contact pages, and the app rating prompt. Each test builds state through real entry points (the
 * splash, Home's drawer and menu, or the service itself). It then polls with waitUntil until the
 * screen settles and asserts on views, the notification database, the unread counter, posted
 * system notifications, toasts and snackbars. Small static helpers each pull one string out of a
 * screen, so assertions compare plain text.
 */
package com.mellerix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evnoza.common.database.NotificationDataSource;
import com.evnoza.common.util.PreferenceUtil;
import com.evnoza.common.view.ApplicationRater;
import com.google.firebase.messaging.RemoteMessage;
import com.mellerix.android.notification.AppMessagingService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InboxJobsTest extends AppTestBase {

    // ---------------------------------------------------------------- helpers

    private HomeActivity startHome() {
        // A splash launched with no intent is a cold start. The first-time layout has to become
        // visible before Skip can be pressed, and pressing Skip is what leads to Home.
        SplashActivity splash = launch(SplashActivity.class, null);
        View firstTime = splash.findViewById(R.id.layout_first_time);
        waitUntil(() -> firstTime.getVisibility() == View.VISIBLE);
        splash.findViewById(R.id.txt_skip).performClick();
        return follow(splash, HomeActivity.class);
    }

    /** Delivers one push to the app's receiver as the push connection would. */
    private void push(String title, String... pairs) {
        // Title and message are always set, so push("First") sends title "First" and message
        // "First now on". The pairs alternate key and value and are put afterwards, so they can
        // override either field.
        Map<String, String> data = new HashMap<>();
        data.put("title", title);
        data.put("message", title + " now on");
        for (int i = 0; i < pairs.length; i += 2) {
            data.put(pairs[i], pairs[i + 1]);
        }
        // Each call sets up a new service instance and hands it a RemoteMessage built straight
        // from the map.
        Robolectric.setupService(AppMessagingService.class).deliverMessage(new RemoteMessage(data));
    }

    private static String styles(Activity list) {
        TextView total = list.findViewById(R.id.txt_total_styles);
        // The total is filled in asynchronously, so this waits for text ending in "styles" and
        // returns all of it, e.g. "4 styles".
        waitUntil(() -> total.getText().toString().endsWith("styles"));
        return total.getText().toString();
    }

    private static String badge(Toolbar toolbar) {
        // The badge is the notification item's action view. While that view is absent the helper
        // returns null, so callers waiting for a count keep polling.
        View badge = toolbar.getMenu().findItem(R.id.action_notification).getActionView();
        return badge == null ? null : ((TextView) badge.findViewById(R.id.txt_badge)).getText().toString();
    }

    private static String snackbar(Activity activity) {
        // Uses the design library's snackbar text id. It returns null when no snackbar is in the
        // layout.
        TextView text = activity.findViewById(android.support.design.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    // ---------------------------------------------------------------- push

    @Test
    public void pushIsStoredCountedToldToHomeAndPostedAsANotificationThatOpensTheApp() {
        HomeActivity home = startHome();
        Toolbar toolbar = home.findViewById(R.id.toolbar);

        // A message with no data must neither be stored nor counted: the badge stays "0" and the
        // database stays empty.
        Robolectric.setupService(AppMessagingService.class).deliverMessage(new RemoteMessage(null));
        waitUntil(() -> "0".equals(badge(toolbar)));
        assertTrue(new NotificationDataSource(context).getAllNotifications().isEmpty());
        // A plain push raises the badge to 1 and does not navigate away from Home.
        push("Festive sale");
        waitUntil(() -> "1".equals(badge(toolbar)));
        assertNull(shadowOf(home).getNextStartedActivity());

        // A push carrying GetProductList with type B and catId b3 makes Home finish and open that
        // brand's list, which has 4 styles in the test data.
        push("Voltica week", "apiCall", "GetProductList", "type", "B", "catId", "b3");
        waitUntil(home::isFinishing);
        assertEquals("4 styles", styles(follow(home, ProductListActivity.class)));

        // Both pushes are stored and counted as unread, including the one that navigated.
        assertEquals(2, new NotificationDataSource(context).getAllNotifications().size());
        assertEquals(2, (int) PreferenceUtil.getUnreadNotifications(context));

        // Both pushes are also posted as system notifications. The loop keeps the one titled
        // "Voltica week", and the last match wins.
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        List<android.app.Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(2, posted.size());
        android.app.Notification brand = null;
        for (android.app.Notification n : posted) {
            if ("Voltica week".equals(shadowOf(n).getContentTitle().toString())) {
                brand = n;
            }
        }
        // PendingIntent.send throws a checked exception, so it is rethrown as an AssertionError
        // that keeps the cause.
        try {
            brand.contentIntent.send();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // The pending intent is sent from the application, so the started activity is read from
        // the application's shadow, not Home's.
        Intent tap = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        // The tap intent is replayed on a fresh splash. The splash finishes and forwards straight
        // to the same brand's list without showing the first-time layout.
        SplashActivity splash = launch(SplashActivity.class, tap);
        waitUntil(splash::isFinishing);
        ProductListActivity list = follow(splash, ProductListActivity.class);
        assertEquals("4 styles", styles(list));
    }

    // ---------------------------------------------------------------- notification list

    private static List<String> titles(RecyclerView rows) {
        // Only rows attached as children are read, in on-screen order. Rows that are not laid out
        // are left out.
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            titles.add(((TextView) rows.getChildAt(i).findViewById(R.id.txt_title)).getText().toString());
        }
        return titles;
    }

    @Test
    public void notificationListShowsNewestFirstClearsTheUnreadCountAndClears() {
        // Pushing before Home starts means the badge shows the stored count at launch, 3.
        push("First");
        push("Second");
        push("Third");
        HomeActivity home = startHome();
        waitUntil(() -> "3".equals(badge(home.findViewById(R.id.toolbar))));
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_notification));
        NotificationActivity screen = follow(home, NotificationActivity.class);
        RecyclerView rows = screen.findViewById(R.id.recycler_view);
        waitUntil(() -> rows.getChildCount() == 3);
        // Rows come newest first, and opening the list resets the unread counter to 0.
        assertEquals(Arrays.asList("Third", "Second", "First"), titles(rows));
        assertEquals(0, (int) PreferenceUtil.getUnreadNotifications(context));

        // Clear empties the adapter, shows the empty text and deletes the stored notifications.
        shadowOf(screen).clickMenuItem(R.id.action_clear);
        waitUntil(() -> screen.findViewById(R.id.txt_empty).getVisibility() == View.VISIBLE);
        assertEquals(0, rows.getAdapter().getItemCount());
        assertTrue(new NotificationDataSource(context).getAllNotifications().isEmpty());
    }

    /** Opens the list as Home does and taps the row at the position. */
    private NotificationActivity tapRow(int position) {
        // Each call launches a new list screen with a plain intent.
        NotificationActivity screen = launch(NotificationActivity.class, new Intent(context, NotificationActivity.class));
        RecyclerView rows = screen.findViewById(R.id.recycler_view);
        // RecyclerView binds only rows near the viewport, so the test scrolls and then waits for
        // the holder to exist before clicking it.
        rows.scrollToPosition(position);
        waitUntil(() -> rows.findViewHolderForAdapterPosition(position) != null);
        rows.findViewHolderForAdapterPosition(position).itemView.performClick();
        return screen;
    }

    /**
     * A row that navigates finishes the list. That is checked before the started target is taken.
     */
    private <T extends Activity> T tapRow(int position, Class<T> target) {
        NotificationActivity screen = tapRow(position);
        assertTrue(screen.isFinishing());
        return follow(screen, target);
    }

    @Test
    public void eachKindOfNotificationRowOpensItsTarget() {
        // Rows are newest first, so position 0 is "New phone" and 4 is "No brand". Tracing the
        // taps: 0 opens product p12's detail, 1 ("Kurtas", type S) lists 2 styles, 2 ("Ethnic
        // wear", type C) lists 3, and 3 ("Voltica week", brand b3) lists 4.
        push("No brand", "apiCall", "GetProductList", "type", "B");
        push("Voltica week", "apiCall", "GetProductList", "type", "B", "catId", "b3");
        push("Ethnic wear", "apiCall", "GetProductList", "type", "C", "catId", "c21");
        push("Kurtas", "apiCall", "GetProductList", "type", "S", "catId", "kurta");
        push("New phone", "apiCall", "GetProductDetail", "productId", "p12", "pilId", "1201");

        TextView name = tapRow(0, ProductDetailActivity.class).findViewById(R.id.txt_product_name);
        waitUntil(() -> "Voltica V9 Smartphone 128 GB".equals(name.getText().toString()));
        assertEquals("2 styles", styles(tapRow(1, ProductListActivity.class)));
        assertEquals("3 styles", styles(tapRow(2, ProductListActivity.class)));
        assertEquals("4 styles", styles(tapRow(3, ProductListActivity.class)));

        // a row whose brand is missing leads nowhere
        NotificationActivity screen = tapRow(4);
        // The brand row without a catId leaves the list open and starts nothing.
        assertFalse(screen.isFinishing());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    // ---------------------------------------------------------------- testimonials

    @Test
    public void testimonialsAreListedAndASignedInUserAddsOne() throws Exception {
        signIn("demo@shop.example", "demo123");
        HomeActivity home = startHome();
        home.onNavigationItemSelected(new RoboMenuItem(R.id.nav_testimonial));
        TestimonialsActivity screen = follow(home, TestimonialsActivity.class);
        View rows = screen.findViewById(R.id.recycler_view);
        // The seeded testimonial must appear with both its author and its text.
        waitUntil(() -> texts(rows).containsAll(Arrays.asList("Asha K.", "Easy returns and friendly support.")));

        // The fab opens the add dialog. Pressing Add with the field empty sets the input error and
        // keeps the dialog open.
        screen.findViewById(R.id.fab).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        Button add = dialog.findViewById(R.id.btn_add);
        add.performClick();
        assertEquals("Please add feedback", ((TextInputLayout) dialog.findViewById(R.id.input_feedback)).getError().toString());
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.edt_feedback)).setText("Lovely festive kurtas");
        // With text entered, Add closes the dialog and a snackbar confirms.
        add.performClick();
        assertFalse(dialog.isShowing());
        waitUntil(() -> "Feedback successfully added!!".equals(snackbar(screen)));

        // A fresh screen reloads the list, and the new entry appears under the signed-in user's
        // display name.
        TestimonialsActivity again = launch(TestimonialsActivity.class, new Intent(context, TestimonialsActivity.class));
        View newRows = again.findViewById(R.id.recycler_view);
        waitUntil(() -> texts(newRows).containsAll(Arrays.asList("Demo Shopper", "Lovely festive kurtas")));
    }

    @Test
    public void addingATestimonialSignedOutOffersLogin() {
        // No sign-in happens in this test. The fab shows a login snackbar, and its action opens
        // sign-in with option "testimonial".
        TestimonialsActivity screen = launch(TestimonialsActivity.class, new Intent(context, TestimonialsActivity.class));
        screen.findViewById(R.id.fab).performClick();
        waitUntil(() -> "To do this you need to login first.".equals(snackbar(screen)));
        screen.findViewById(android.support.design.R.id.snackbar_action).performClick();
        SignInActivity signIn = follow(screen, SignInActivity.class);
        assertEquals("testimonial", signIn.getIntent().getStringExtra("option"));
    }

    // ---------------------------------------------------------------- feedback

    @Test
    public void feedbackIsSentAndAnEmptyOneRefused() throws Exception {
        signIn("demo@shop.example", "demo123");
        HomeActivity home = startHome();
        home.onNavigationItemSelected(new RoboMenuItem(R.id.nav_feedback));
        FeedbackActivity screen = follow(home, FeedbackActivity.class);
        Button add = screen.findViewById(R.id.btn_add);
        // An empty submission sets the error and leaves the screen open.
        add.performClick();
        assertEquals("Please add feedback", ((TextInputLayout) screen.findViewById(R.id.input_feedback)).getError().toString());
        assertFalse(screen.isFinishing());

        ((EditText) screen.findViewById(R.id.edt_feedback)).setText("Parcel came a day early");
        add.performClick();
        // A non-empty submission finishes the screen and confirms with a toast.
        waitUntil(screen::isFinishing);
        assertEquals("Feedback successfully added!!", ShadowToast.getTextOfLatestToast());

        // The submitted feedback then shows in the testimonials list.
        TestimonialsActivity list = launch(TestimonialsActivity.class, new Intent(context, TestimonialsActivity.class));
        View rows = list.findViewById(R.id.recycler_view);
        waitUntil(() -> texts(rows).contains("Parcel came a day early"));
    }

    // ---------------------------------------------------------------- about us, contact us

    @Test
    public void aboutUsAndContactUsOpenFromTheDrawer() {
        HomeActivity home = startHome();
        home.onNavigationItemSelected(new RoboMenuItem(R.id.nav_about));
        AboutUsActivity about = follow(home, AboutUsActivity.class);
        // Each page must show its title and the full text from its string resource. Home-as-up
        // finishes it.
        assertTrue(texts(about.getWindow().getDecorView()).containsAll(Arrays.asList("About us", about.getString(R.string.about_us_text))));
        about.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(about.isFinishing());

        home.onNavigationItemSelected(new RoboMenuItem(R.id.nav_contact_us));
        ContactUsActivity contact = follow(home, ContactUsActivity.class);
        assertTrue(texts(contact.getWindow().getDecorView()).containsAll(Arrays.asList("Contact us", contact.getString(R.string.contact_us_text))));
        contact.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(contact.isFinishing());
    }

    // ---------------------------------------------------------------- rate prompt

    private static Dialog rate(Activity host) {
        // The dialog may be posted, so the main looper is idled first. getLatestDialog can return
        // an earlier dismissed dialog, hence the isShowing check. Null means no prompt.
        ApplicationRater.showRaterDialog(host, "Shop", "com.mellerix.android");
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private static void press(Dialog dialog, String label) {
        // Finds the button among the window's touchables by its label, and fails the test if no
        // button has that label.
        for (View button : dialog.getWindow().getDecorView().getTouchables()) {
            if (button instanceof Button && label.equals(((Button) button).getText().toString())) {
                button.performClick();
                return;
            }
        }
        throw new AssertionError("no button " + label);
    }

    @Test
    public void ratePromptShowsAfterTwoLaunchesAndADayAndEachButtonActs() {
        // A bare Activity is enough as host. The first two calls count launches, but no prompt
        // shows because a day has not passed.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        assertNull(rate(host));
        assertNull(rate(host));
        // a day after the first launch
        SharedPreferences prefs = host.getSharedPreferences("app_rater", 0);
        // Moves the stored first-launch time back 24 × 60 × 60 × 1000 = 86,400,000 ms. The 0
        // default applies only if the key is absent.
        prefs.edit().putLong("date_first_launch", prefs.getLong("date_first_launch", 0) - 24 * 60 * 60 * 1000L).commit();

        // "Remind me later" closes the prompt, and the next call shows it again.
        Dialog dialog = rate(host);
        press(dialog, "Remind me later");
        assertFalse(dialog.isShowing());

        dialog = rate(host);
        // "Rate Shop" closes the prompt and opens a VIEW intent for the app's store page.
        press(dialog, "Rate Shop");
        assertFalse(dialog.isShowing());
        Intent market = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.mellerix.android", market.getDataString());

        dialog = rate(host);
        // "No, thanks" closes the prompt, and it never shows again.
        press(dialog, "No, thanks");
        assertFalse(dialog.isShowing());
        assertNull(rate(host));
    }
}
