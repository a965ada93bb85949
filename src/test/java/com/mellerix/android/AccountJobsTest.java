/*
 * Drives the account screens as a user would, on Robolectric: it launches activities, types into
 * fields, clicks buttons and menu items, and polls with waitUntil for replies that arrive
 * asynchronously. Screen changes are read from the next started intent, and messages from the
 * window's texts or the latest toast. What the server kept is read back by signing in again
 * through signIn. Later tests make every reply null or unreadable to reach the failure messages,
 * and hold AsyncTask work while a screen is recreated.
 */
package com.mellerix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.evnoza.common.helper.ApplicationHelper;
import com.evnoza.common.model.Order;
import com.evnoza.common.model.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Account: sign in and its routing, sign up, forgot password, profile and log out, edit
 * profile, change password, the address book; each against the backend stand-in.
 */
public class AccountJobsTest extends AppTestBase {

    /**
     * The shared helper whose login flag, user and order show what each screen saved.
     */
    private final ApplicationHelper helper = ApplicationHelper.getInstance();

    @Test
    public void signInFromTheFirstVisitRefusesAWrongPasswordThenOpensHome() {
        SplashActivity splash = launch(SplashActivity.class, null);
        View firstTime = splash.findViewById(R.id.layout_first_time);
        // The first-visit layout shows only after the splash's start-up work, so the test polls
        // for it before clicking.
        waitUntil(() -> firstTime.getVisibility() == View.VISIBLE);
        splash.findViewById(R.id.btn_sign_in).performClick();
        SignInActivity signIn = follow(splash, SignInActivity.class);
        View form = signIn.findViewById(R.id.frame_sign_in);

        form.findViewById(R.id.btn_sign_in).performClick();
        // An empty email is refused on the form, with no request and no waiting.
        assertEquals("Enter valid email address", error(form, R.id.input_email));

        type(form, R.id.edt_email, "demo@shop.example");
        type(form, R.id.edt_password, "wrong1");
        form.findViewById(R.id.btn_sign_in).performClick();
        waitUntil(() -> shows(signIn, "Invalid email or password"));
        // A refused sign-in leaves the app logged out.
        assertFalse(helper.getAppDetails().isLogin(context));

        type(form, R.id.edt_password, "demo123");
        form.findViewById(R.id.btn_sign_in).performClick();
        waitUntil(signIn::isFinishing);
        // A sign-in reached from the first visit continues to HomeActivity.
        assertEquals(HomeActivity.class.getName(), next(signIn).getComponent().getClassName());
        assertTrue(helper.getAppDetails().isLogin(context));
        assertEquals("Demo", helper.getUser(context).getFirstName());
    }

    @Test
    public void saveUserOpensTheScreenTheOptionNames() {
        // options[i] pairs with targets[i]; null means SignInActivity finishes without starting
        // another screen, as for testimonial and an empty option.
        String[] options = {"home", "sign_up", "account", "orders", "track_order", "feedback", "cart",
                "checkout", "testimonial", ""};
        Class<?>[] targets = {HomeActivity.class, HomeActivity.class, AccountActivity.class,
                OrdersActivity.class, TrackOrderDetailActivity.class, FeedbackActivity.class,
                CartActivity.class, ChooseAddressActivity.class, null, null};
        User user = new User();
        user.setId("1");
        for (int i = 0; i < options.length; i++) {
            // Each option gets a fresh SignInActivity, since saveUser finishes the one it runs on.
            SignInActivity signIn = launch(SignInActivity.class,
                    new Intent(context, SignInActivity.class).putExtra("option", options[i]));
            // saveUser is called directly, so the routing is checked without a network request.
            signIn.saveUser(user);
            Intent next = next(signIn);
            assertTrue(options[i], signIn.isFinishing());
            if (targets[i] == null) {
                assertNull(options[i], next);
            } else {
                assertEquals(options[i], targets[i].getName(), next.getComponent().getClassName());
                // Only cart passes its option on; every other target is started without the extra.
                assertEquals("cart".equals(options[i]) ? "cart" : null, next.getStringExtra("option"));
            }
        }
    }

    @Test
    public void signUpStoresANewUserAndRefusesATakenEmail() throws Exception {
        SplashActivity splash = launch(SplashActivity.class, null);
        View firstTime = splash.findViewById(R.id.layout_first_time);
        waitUntil(() -> firstTime.getVisibility() == View.VISIBLE);
        splash.findViewById(R.id.btn_sign_up).performClick();
        SignInActivity signIn = follow(splash, SignInActivity.class);
        View form = shown(signIn, "sign_up");

        fillSignUp(form, "asha@shop.example", "abc");
        // abc has three characters, under the five the message asks for, so the form stops it.
        assertEquals("Password contain at least 5 char", error(form, R.id.input_password));

        fillSignUp(form, "asha@shop.example", "secret1");
        waitUntil(signIn::isFinishing);
        assertEquals(HomeActivity.class.getName(), next(signIn).getComponent().getClassName());
        assertEquals("asha@shop.example", helper.getUser(context).getEmail());
        // Signing in with the new account shows that the server kept it, along with the typed last
        // name.
        User asha = signIn("asha@shop.example", "secret1");
        assertEquals("login success", asha.getStatus());
        assertEquals("the typed last name reaches the server", "Rai", asha.getLastName());

        SignInActivity again = launch(SignInActivity.class,
                new Intent(context, SignInActivity.class).putExtra("option", "sign_up"));
        View form2 = shown(again, "sign_up");
        fillSignUp(form2, "demo@shop.example", "secret1");
        // An email that is already registered gets the server's message, and the screen stays
        // open.
        waitUntil(() -> shows(again, "User already exist"));
        assertFalse(again.isFinishing());
    }

    @Test
    public void forgotPasswordAnswersAKnownAndAnUnknownUser() {
        SignInActivity signIn = launch(SignInActivity.class,
                new Intent(context, SignInActivity.class).putExtra("option", "home"));
        signIn.findViewById(R.id.txt_forgot_password).performClick();
        View form = shown(signIn, "forgot_password");

        type(form, R.id.edt_email, "12345");
        form.findViewById(R.id.btn_send_link).performClick();
        // 12345 is taken as neither an email address nor a mobile number, so the form refuses it
        // before any request.
        assertEquals("Enter valid email address or mobile number", error(form, R.id.input_email));

        type(form, R.id.edt_email, "nobody@shop.example");
        form.findViewById(R.id.btn_send_link).performClick();
        waitUntil(() -> shows(signIn, "Invalid user!!"));
        // An unknown user gets a message and can try again.
        assertFalse(signIn.isFinishing());

        type(form, R.id.edt_email, "demo@shop.example");
        form.findViewById(R.id.btn_send_link).performClick();
        waitUntil(signIn::isFinishing);
        // A known user closes the screen with a toast.
        assertEquals("Email successfully sent!!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void profileShowsTheUserAndLogOutForgetsThem() throws Exception {
        signIn("demo@shop.example", "demo123");
        // An order is set so that log out can be seen clearing the cart as well.
        helper.setOrder(new Order());
        AccountActivity account = launch(AccountActivity.class, new Intent(context, AccountActivity.class));
        View profile = shown(account, "profile");
        // The profile shows the signed-in user's full name, email, mobile, gender, relationship
        // status and occupation.
        assertTrue(texts(profile).containsAll(Arrays.asList(
                "Demo Shopper", "demo@shop.example", "9800000001", "Male", "Married", "Salaried")));

        profile.findViewById(R.id.btn_log_out).performClick();
        assertTrue(account.isFinishing());
        assertEquals("User disconnected!!", ShadowToast.getTextOfLatestToast());
        assertFalse(helper.getAppDetails().isLogin(context));
        assertNull(helper.getUser(context));
        assertNull(helper.getOrder());
    }

    @Test
    public void editProfileSavesNamesDateAndSpinnerChoices() throws Exception {
        signIn("demo@shop.example", "demo123");
        AccountActivity account = launch(AccountActivity.class, new Intent(context, AccountActivity.class));
        shown(account, "profile");
        // The edit item shows only while the profile is up, and is hidden once the edit form takes
        // over.
        waitUntil(() -> toolbarItemShown(account, R.id.action_edit_profile));
        shadowOf(account).clickMenuItem(R.id.action_edit_profile);
        View form = shown(account, "edit_profile");
        waitUntil(() -> !toolbarItemShown(account, R.id.action_edit_profile));
        Spinner relationship = form.findViewById(R.id.spinner_relationship_status);
        Spinner occupation = form.findViewById(R.id.spinner_occupation);
        // The spinners open on the user's stored choices.
        assertEquals("Married", relationship.getSelectedItem());
        assertEquals("Salaried", occupation.getSelectedItem());

        type(form, R.id.edt_last_name, "");
        form.findViewById(R.id.btn_update).performClick();
        assertEquals("Enter valid last name", error(form, R.id.input_last_name));

        type(form, R.id.edt_last_name, "Tester");
        form.findViewById(R.id.txt_edit_dob).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 2 is March; the field then shows 7/3/1992, with day
        // and month unpadded.
        picker.updateDate(1992, 2, 7);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        EditText dob = form.findViewById(R.id.edt_dob);
        waitUntil(() -> "7/3/1992".equals(dob.getText().toString()));
        // Position 1 in each spinner is Single and Student, as the profile check below shows.
        relationship.setSelection(1);
        occupation.setSelection(1);
        form.findViewById(R.id.btn_update).performClick();

        waitUntil(() -> account.getSupportFragmentManager().findFragmentByTag("edit_profile") == null);
        assertEquals("User successfully updated!!", ShadowToast.getTextOfLatestToast());
        View profile = account.getSupportFragmentManager().findFragmentByTag("profile").getView();
        // The profile pads the date as 07/03/1992.
        assertTrue(texts(profile).containsAll(Arrays.asList("Demo Tester", "07/03/1992", "Single", "Student")));
        // Reading the user back by signing in shows what the server stored: the date as
        // year/month/day and the spinner choices as the short codes S and ST.
        User stored = signIn("demo@shop.example", "demo123");
        assertEquals(Arrays.asList("Tester", "1992/03/07", "S", "ST"), Arrays.asList(
                stored.getLastName(), stored.getDob(), stored.getRelationshipStatus(), stored.getJobProfile()));
    }

    @Test
    public void changedPasswordIsTheOneThatSignsIn() throws Exception {
        signIn("demo@shop.example", "demo123");
        AccountActivity account = launch(AccountActivity.class, new Intent(context, AccountActivity.class));
        shown(account, "profile").findViewById(R.id.btn_change_password).performClick();
        View form = shown(account, "change_password");

        changePassword(form, "demo123", "abc");
        // abc fails the five-character rule before any request is sent.
        assertEquals("Password contain at least 5 char", error(form, R.id.input_new_password));
        changePassword(form, "wrong12", "newpass1");
        // A wrong old password is refused by the server, and the form stays.
        waitUntil(() -> shows(account, "Error in updating password old password does not match"));

        changePassword(form, "demo123", "newpass1");
        // On success the change-password fragment is removed and a toast says so.
        waitUntil(() -> account.getSupportFragmentManager().findFragmentByTag("change_password") == null);
        assertEquals("Your password has been changed", ShadowToast.getTextOfLatestToast());

        SignInActivity signIn = launch(SignInActivity.class,
                new Intent(context, SignInActivity.class).putExtra("option", "account"));
        View signInForm = signIn.findViewById(R.id.frame_sign_in);
        type(signInForm, R.id.edt_email, "demo@shop.example");
        type(signInForm, R.id.edt_password, "demo123");
        signInForm.findViewById(R.id.btn_sign_in).performClick();
        // After the change, the old password no longer signs in.
        waitUntil(() -> shows(signIn, "Invalid email or password"));
        type(signInForm, R.id.edt_password, "newpass1");
        signInForm.findViewById(R.id.btn_sign_in).performClick();
        waitUntil(signIn::isFinishing);
        // The account option sends a successful sign-in back to AccountActivity.
        assertEquals(AccountActivity.class.getName(), next(signIn).getComponent().getClassName());
    }

    @Test
    public void addressBookListsAddsEditsAndDeletes() throws Exception {
        signIn("demo@shop.example", "demo123");
        AccountActivity account = launch(AccountActivity.class, new Intent(context, AccountActivity.class));
        shown(account, "profile").findViewById(R.id.card_address).performClick();
        AddressActivity book = follow(account, AddressActivity.class);
        View list = shown(book, "address_list");
        // The seeded address loads asynchronously, so the test waits for its row.
        waitUntil(() -> row(list, "House 12, Lazimpat") != null);
        assertTrue(texts(list).contains("Demo Shopper"));

        waitUntil(() -> toolbarItemShown(book, R.id.action_add));
        shadowOf(book).clickMenuItem(R.id.action_add);
        View form = shown(book, "add_address");
        // The add item is hidden while the form is shown.
        waitUntil(() -> !toolbarItemShown(book, R.id.action_add));
        AutoCompleteTextView state = form.findViewById(R.id.edt_state);
        AutoCompleteTextView city = form.findViewById(R.id.edt_city);
        // States load asynchronously, so the test waits for their adapter before filling the form.
        waitUntil(() -> state.getAdapter() != null);
        type(form, R.id.edt_address1, "Lakeside 5");
        type(form, R.id.edt_last_name, "Gurung");
        form.findViewById(R.id.btn_save).performClick();
        // With no state chosen, save stops with an error on the state field itself rather than on
        // a TextInputLayout.
        assertEquals("Enter state", String.valueOf(state.getError()));

        state.showDropDown();
        waitUntil(state::isPopupShowing);
        // The dropdown is a popup window whose content is the list of states; clicking position 1
        // picks Gandaki.
        ListView states = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        states.performItemClick(states.getAdapter().getView(1, null, states), 1, 1);
        assertEquals("Gandaki", state.getText().toString());
        // Choosing a state loads its cities, whose first entry is Pokhara.
        waitUntil(() -> city.getAdapter() != null);
        assertEquals("Pokhara", city.getAdapter().getItem(0));
        city.setText("Pokhara");
        form.findViewById(R.id.btn_save).performClick();
        // A saved row shows the address line, a line break, then city and state, and the form
        // fragment is gone.
        waitUntil(() -> row(list, "Lakeside 5\nPokhara, Gandaki") != null);
        assertNull(book.getSupportFragmentManager().findFragmentByTag("add_address"));

        row(list, "Lakeside 5").findViewById(R.id.btn_edit).performClick();
        View edit = shown(book, "add_address");
        waitUntil(() -> ((AutoCompleteTextView) edit.findViewById(R.id.edt_city)).getAdapter() != null);
        type(edit, R.id.edt_address1, "Lakeside 7");
        edit.findViewById(R.id.btn_save).performClick();
        waitUntil(() -> row(list, "Lakeside 7\nPokhara, Gandaki") != null);
        // Editing replaces the row rather than adding a new one.
        assertNull(row(list, "Lakeside 5"));
        // the last name typed when adding reaches the server and survives the edit
        assertTrue(((TextView) row(list, "Lakeside 7").findViewById(R.id.txt_user_name)).getText().toString().endsWith(" Gurung"));

        row(list, "Lakeside 7").findViewById(R.id.btn_remove).performClick();
        // Removal asks for confirmation first, and the positive button deletes.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> row(list, "Lakeside 7") == null && row(list, "House 12") != null);
        // Only the seeded address is left.
        assertEquals(1, ((RecyclerView) list.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void signUpAnsweredWithNoUserSaysItFailed() throws Exception {
        // Every reply now reads null, which sign-up reports as a failure.
        answerEveryCallWith("null");
        SignInActivity signIn = launch(SignInActivity.class,
                new Intent(context, SignInActivity.class).putExtra("option", "sign_up"));
        fillSignUp(shown(signIn, "sign_up"), "asha@shop.example", "secret1");
        waitUntil(() -> shows(signIn, "Error in sign up"));
    }

    @Test
    public void forgotAndChangePasswordSayTheyFailedOnAnUnreadableReply() throws Exception {
        // Signing in comes first, while replies are still normal, so the account screen below has
        // a user; after that every reply becomes unreadable.
        signIn("demo@shop.example", "demo123");
        answerEveryCallWith("oops");
        SignInActivity signIn = launch(SignInActivity.class,
                new Intent(context, SignInActivity.class).putExtra("option", "home"));
        signIn.findViewById(R.id.txt_forgot_password).performClick();
        View form = shown(signIn, "forgot_password");
        type(form, R.id.edt_email, "demo@shop.example");
        form.findViewById(R.id.btn_send_link).performClick();
        waitUntil(() -> shows(signIn, "Error in sending email"));

        AccountActivity account = launch(AccountActivity.class, new Intent(context, AccountActivity.class));
        shown(account, "profile").findViewById(R.id.btn_change_password).performClick();
        changePassword(shown(account, "change_password"), "demo123", "newpass1");
        waitUntil(() -> shows(account, "Error in updating password"));
    }

    @Test
    public void addressBookSaysWhatFailedOnAnUnreadableReply() throws Exception {
        signIn("demo@shop.example", "demo123");
        AddressActivity book = launch(AddressActivity.class, new Intent(context, AddressActivity.class));
        // The form is opened while replies are still normal, so only the save meets the unreadable
        // reply.
        View edit = editHome(book);
        answerEveryCallWith("oops");
        edit.findViewById(R.id.btn_save).performClick();
        waitUntil(() -> shows(book, "Error in updating address"));

        AddressActivity again = launch(AddressActivity.class, new Intent(context, AddressActivity.class));
        // A new book's first load also fails and says so.
        waitUntil(() -> shows(again, "Error in loading address"));
    }

    @Test
    public void screensRecreatedWhileTheirRequestRunsLetItGo() throws Exception {
        signIn("demo@shop.example", "demo123");
        List<Runnable> held = new ArrayList<>();
        ActivityController<AccountActivity> account = Robolectric.buildActivity(AccountActivity.class,
                new Intent(context, AccountActivity.class)).setup();
        shown(account.get(), "profile").findViewById(R.id.btn_change_password).performClick();
        View form = shown(account.get(), "change_password");
        // From here on, AsyncTask work goes into held instead of running, so the change-password
        // request is still pending when the screen is recreated.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        changePassword(form, "demo123", "newpass1");
        recreateThenRun(account, held);
        // The recreated screen still shows the change-password form: the finished request of the
        // gone screen did not close it.
        shown(account.get(), "change_password");

        ShadowPausedAsyncTask.overrideExecutor(held::add);
        ActivityController<AddressActivity> book = Robolectric.buildActivity(AddressActivity.class,
                new Intent(context, AddressActivity.class)).setup();
        // The book starts loading on setup; waiting until that load is held makes sure it is the
        // gone screen's request that runs late.
        waitUntil(() -> !held.isEmpty());
        recreateThenRun(book, held);
        // The recreated book still loads and edits its seeded address.
        View edit = editHome(book.get());
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        edit.findViewById(R.id.btn_save).performClick();
        recreateThenRun(book, held);
        // The held save of the gone screen does not close the new form.
        shown(book.get(), "add_address");
    }

    // ------------------------------------------------------------------ helpers

    /**
     * Recreates the screen while its requests are held, then lets them run: a request of the gone
     * screen must neither show its progress still nor reach the screen when it ends.
     */
    private static void recreateThenRun(ActivityController<?> screen, List<Runnable> held) {
        // Taken before recreating, so the check below sees the gone screen's progress dialog.
        Dialog progress = ShadowDialog.getLatestDialog();
        screen.recreate();
        // Clearing the override before the held tasks run keeps tasks started from here on out of
        // held.
        ShadowPausedAsyncTask.overrideExecutor(null);
        // The gone screen's progress dialog must not still be showing.
        assertFalse(progress != null && progress.isShowing());
        List<Runnable> pending = new ArrayList<>(held);
        // held is copied and then emptied before the runs, so the next hold in the test starts
        // from an empty list.
        held.clear();
        pending.forEach(Runnable::run);
        // Idling the main looper delivers what the held tasks posted back, so any effect on the
        // gone screen would happen before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the seeded address in the book's form, once its states and cities have loaded. */
    private static View editHome(AddressActivity book) {
        View list = shown(book, "address_list");
        waitUntil(() -> row(list, "House 12, Lazimpat") != null);
        row(list, "House 12").findViewById(R.id.btn_edit).performClick();
        View edit = shown(book, "add_address");
        // Both the state and city adapters must be loaded, so a save does not race their loading.
        waitUntil(() -> ((AutoCompleteTextView) edit.findViewById(R.id.edt_state)).getAdapter() != null
                && ((AutoCompleteTextView) edit.findViewById(R.id.edt_city)).getAdapter() != null);
        return edit;
    }

    private static void fillSignUp(View form, String email, String password) {
        type(form, R.id.edt_email, email);
        type(form, R.id.edt_password, password);
        type(form, R.id.edt_first_name, "Asha");
        type(form, R.id.edt_last_name, "Rai");
        type(form, R.id.edt_mobile, "9811111111");
        // Last name Rai and a mobile number are always filled, so only the email and password vary
        // between calls.
        form.findViewById(R.id.btn_sign_up).performClick();
    }

    private static void changePassword(View form, String oldPassword, String newPassword) {
        type(form, R.id.edt_old_password, oldPassword);
        type(form, R.id.edt_new_password, newPassword);
        form.findViewById(R.id.btn_update).performClick();
    }

    /** The view of the fragment with that tag, once it is shown. */
    private static View shown(AppCompatActivity activity, String tag) {
        waitUntil(() -> {
            Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
            // isShown is true only when the view and all its ancestors are visible and attached,
            // so a fragment that exists but is hidden does not count.
            return fragment != null && fragment.getView() != null && fragment.getView().isShown();
        });
        return activity.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    /** The address row whose address text starts with the given text. */
    private static View row(View list, String address) {
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        // Only rows the RecyclerView has laid out are scanned; the result is null when none starts
        // with the text, which the tests use to check that a row is gone.
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView text = rows.getChildAt(i).findViewById(R.id.txt_address);
            if (text.getText().toString().startsWith(address)) {
                return rows.getChildAt(i);
            }
        }
        return null;
    }

    private static boolean toolbarItemShown(Activity activity, int id) {
        // Reads the item's visibility on the activity's toolbar menu; the item must exist there.
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(id).isVisible();
    }

    private static boolean shows(Activity activity, String text) {
        // Matches a whole text anywhere in the window, such as a message on the screen.
        return texts(activity.getWindow().getDecorView()).contains(text);
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    private static String error(View root, int id) {
        CharSequence error = ((TextInputLayout) root.findViewById(id)).getError();
        // null when the layout shows no error.
        return error == null ? null : error.toString();
    }

    private static Intent next(Activity activity) {
        // Robolectric hands out each started intent once, so a second call looks at the one after;
        // the result is null when none was started.
        return shadowOf(activity).getNextStartedActivity();
    }
}
