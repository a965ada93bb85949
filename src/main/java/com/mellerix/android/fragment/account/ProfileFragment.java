/*
 * Shows the signed-in user's profile and turns taps on its rows, cards and buttons into navigation
 * or account actions. onCreateView looks up every widget, makes this fragment the single click
 * listener for the tappable ones, then fills the text and photo from the user held by
 * ApplicationHelper. onClick dispatches on the tapped view's id: most cases start an activity,
 * others push ChangePasswordFragment, clear the stored session, or open the store page or a share
 * chooser. The widget fields are assigned only in onCreateView, so updateLoginView and updateView
 * must run after it.
 */
package com.mellerix.android.fragment.account;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evnoza.common.helper.ApplicationHelper;
import com.evnoza.common.helper.HelperInterface;
import com.evnoza.common.model.User;
import com.mellerix.android.AboutUsActivity;
import com.mellerix.android.AddressActivity;
import com.mellerix.android.CartActivity;
import com.mellerix.android.ContactUsActivity;
import com.mellerix.android.OrdersActivity;
import com.mellerix.android.R;
import com.mellerix.android.TrackOrderDetailActivity;
import com.mellerix.android.helper.ActivityHelper;
import com.squareup.picasso.Picasso;

/**
 * Serves as its own click listener, so one onClick handles every registered view, and reads and
 * writes all user state through the helper returned by getHelper.
 */
public class ProfileFragment extends Fragment implements HelperInterface, View.OnClickListener {


    /**
     * Widget references assigned in onCreateView; they stay null until the view has been created.
     */
    private TextView txtUserName, txtGender, txtDOB, txtRelationshipStatus, txtOccupation, txtMail,
            txtMobile, txtContactUs, txtRateThisApp, txtAbout;
    private ImageView imgUser, imgShare, imgCredit;
    private Button btnLogout, btnChangePassword;
    private CardView cardAddress, cardTrackOrder, cardFavorites, cardOrders;

    public ProfileFragment() {
        // Required empty public constructor
    }


    /**
     * Returns a new instance with no arguments bundle, since the fragment needs no input.
     */
    public static Fragment newInstance() {

        return new ProfileFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_profile, container, false);
        // Each id must exist in fragment_profile; for the clickable views a missing id would fail
        // at the setOnClickListener call that follows.
        this.txtUserName = (TextView) rootView.findViewById(R.id.txt_user_name);
        this.txtGender = (TextView) rootView.findViewById(R.id.txt_gender);
        this.txtDOB = (TextView) rootView.findViewById(R.id.txt_dob);
        this.txtRelationshipStatus = (TextView) rootView.findViewById(R.id.txt_relationship_status);
        this.txtOccupation = (TextView) rootView.findViewById(R.id.txt_occupation);
        this.txtMail = (TextView) rootView.findViewById(R.id.txt_email);
        this.txtMobile = (TextView) rootView.findViewById(R.id.txt_mobile);
        this.txtContactUs = (TextView) rootView.findViewById(R.id.txt_contact_us);
        // Registering this fragment sends the tap to onClick, which chooses the action by the
        // view's id.
        this.txtContactUs.setOnClickListener(this);
        this.txtRateThisApp = (TextView) rootView.findViewById(R.id.txt_rate_this_app);
        this.txtRateThisApp.setOnClickListener(this);
        this.txtAbout = (TextView) rootView.findViewById(R.id.txt_about);
        this.txtAbout.setOnClickListener(this);
        this.imgUser = (ImageView) rootView.findViewById(R.id.img_user);
        this.imgShare = (ImageView) rootView.findViewById(R.id.img_share);
        this.imgShare.setOnClickListener(this);
        this.imgCredit = (ImageView) rootView.findViewById(R.id.img_credits);
        this.imgCredit.setOnClickListener(this);
        this.btnLogout = (Button) rootView.findViewById(R.id.btn_log_out);
        this.btnLogout.setOnClickListener(this);
        this.btnChangePassword = (Button) rootView.findViewById(R.id.btn_change_password);
        this.btnChangePassword.setOnClickListener(this);
        this.cardAddress = (CardView) rootView.findViewById(R.id.card_address);
        this.cardAddress.setOnClickListener(this);
        this.cardTrackOrder = (CardView) rootView.findViewById(R.id.card_track_order);
        this.cardTrackOrder.setOnClickListener(this);
        this.cardFavorites = (CardView) rootView.findViewById(R.id.card_favorites);
        this.cardFavorites.setOnClickListener(this);
        this.cardOrders = (CardView) rootView.findViewById(R.id.card_orders);
        this.cardOrders.setOnClickListener(this);
        // Runs only after every field above is assigned, because it writes into those widgets.
        updateLoginView();

        return rootView;
    }

    /**
     * Copies each non-null user field into its widget; a null user leaves every widget showing its
     * layout text. Nothing is cleared, so a field that is now null keeps whatever text it showed
     * before.
     */
    public void updateLoginView() {
        User user = getHelper().getUser(getActivity());
        if (user != null) {
            // Both names are required: a first name with a null last name leaves the name text
            // unchanged.
            if (user.getFirstName() != null && user.getLastName() != null) {
                txtUserName.setText(user.getFirstName() + " " +user.getLastName());
            }
            if (user.getGender() != null) {
                // Codes are matched exactly and case-sensitively: "M" shows Male, "F" shows
                // Female, and any other code such as "m" leaves the text as it was.
                if (user.getGender().equals("M")) {
                    txtGender.setText("Male");
                } else if (user.getGender().equals("F")) {
                    txtGender.setText("Female");
                }
            }
            if (user.getDob() != null) {
                txtDOB.setText(user.getDob());
            }
            if (user.getEmail() != null) {
                txtMail.setText(user.getEmail());
            }
            if (user.getMobile() != null) {
                txtMobile.setText(user.getMobile());
            }
            if (user.getRelationshipStatus() != null) {
                // ActivityHelper maps the stored code to a label; when it returns null the text
                // stays unchanged, otherwise the lookup is repeated to set it.
                if (ActivityHelper.getRelationshipStatus(user.getRelationshipStatus()) != null) {
                    txtRelationshipStatus.setText(ActivityHelper.getRelationshipStatus(user.getRelationshipStatus()));
                }
            }
            if (user.getJobProfile() != null) {
                if (ActivityHelper.getOccupation(user.getJobProfile()) != null) {
                    txtOccupation.setText(ActivityHelper.getOccupation(user.getJobProfile()));
                }
            }
            // Whitespace-only values are skipped, e.g. "  " trims to length 0; otherwise Picasso
            // loads the address in the background and shows img_default_user until the image
            // arrives.
            if (user.getPhoto() != null && user.getPhoto().trim().length() > 0) {
                Picasso.with(getActivity()).load(user.getPhoto()).placeholder(R.drawable.img_default_user).into(imgUser);
            }
        }
    }

    /**
     * Applies the same field-by-field refresh as updateLoginView, with the same null and code
     * rules, so either can be called once the view exists.
     */
    public void updateView() {
        User user = getHelper().getUser(getActivity());
        if (user != null) {
            if (user.getFirstName() != null && user.getLastName() != null) {
                txtUserName.setText(user.getFirstName() + " " + user.getLastName());
            }
            if (user.getGender() != null) {
                if (user.getGender().equals("M")) {
                    txtGender.setText("Male");
                } else if (user.getGender().equals("F")) {
                    txtGender.setText("Female");
                }
            }
            if (user.getDob() != null) {
                txtDOB.setText(user.getDob());
            }
            if (user.getEmail() != null) {
                txtMail.setText(user.getEmail());
            }
            if (user.getMobile() != null) {
                txtMobile.setText(user.getMobile());
            }
            if (user.getRelationshipStatus() != null) {
                if (ActivityHelper.getRelationshipStatus(user.getRelationshipStatus()) != null) {
                    txtRelationshipStatus.setText(ActivityHelper.getRelationshipStatus(user.getRelationshipStatus()));
                }
            }
            if (user.getJobProfile() != null) {
                if (ActivityHelper.getOccupation(user.getJobProfile()) != null) {
                    txtOccupation.setText(ActivityHelper.getOccupation(user.getJobProfile()));
                }
            }
            if (user.getPhoto() != null && user.getPhoto().trim().length() > 0) {
                Picasso.with(getActivity()).load(user.getPhoto()).placeholder(R.drawable.img_default_user).into(imgUser);
            }
        }
    }

    /**
     * Satisfies HelperInterface by returning ApplicationHelper.getInstance(), the source every
     * method here uses for user, login and order state.
     */
    @Override
    public ApplicationHelper getHelper() {
        return ApplicationHelper.getInstance();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_change_password: {
                addChangePassword();
                break;
            }
            case R.id.btn_log_out: {
                logOut();
                break;
            }
            case R.id.card_address: {
                startActivity(new Intent(getActivity(), AddressActivity.class));
                break;
            }
            case R.id.card_favorites: {
                // Adds the string extra "option" with value "wishlist"; the receiving activity
                // must read that exact key and value.
                startActivity(new Intent(getActivity(), CartActivity.class).putExtra("option", "wishlist"));
                break;
            }
            case R.id.card_orders: {
                startActivity(new Intent(getActivity(), OrdersActivity.class));
                break;
            }
            case R.id.card_track_order: {
                startActivity(new Intent(getActivity(), TrackOrderDetailActivity.class));
                break;
            }
            case R.id.img_share: {
                shareApplication();
                break;
            }
            case R.id.txt_about: {
                startActivity(new Intent(getActivity(), AboutUsActivity.class));
                break;
            }
            case R.id.txt_contact_us: {
                startActivity(new Intent(getActivity(), ContactUsActivity.class));
                break;
            }
            case R.id.txt_rate_this_app: {
                rateUs();
                break;
            }
            default: {
            }
        }
    }

    /**
     * Adds ChangePasswordFragment on top of this one in frame_my_account instead of replacing it,
     * so this fragment keeps its views; frame_my_account must exist in the host activity's layout.
     */
    private void addChangePassword() {
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        Fragment fragment = ChangePasswordFragment.newInstance();
        // The first pair animates the forward push; the second pair (enter_from_left,
        // exit_to_right) runs when Back pops the entry.
        fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left,
                R.anim.enter_from_left, R.anim.exit_to_right);
        fragmentTransaction.add(R.id.frame_my_account, fragment, "change_password");
        // The back-stack entry lets Back remove the change-password screen and return here.
        fragmentTransaction.addToBackStack("change_password");
        fragmentTransaction.commit();
    }

    /**
     * Clears the session in order: login flag off, stored user set to null, current order cleared,
     * then the toast and finish.
     */
    private void logOut() {
        getHelper().getAppDetails().setLogin(getActivity(), false);
        getHelper().setUser(getActivity(), null);
        getHelper().setOrder(null);
        Toast.makeText(getActivity(), "User disconnected!!", Toast.LENGTH_SHORT).show();
        // Closes the whole host activity, not only this fragment.
        getActivity().finish();
    }

    private void rateUs() {
        // The market address is built from this app's package name; any exception is printed and
        // the user stays on this screen.
        try {
            Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
            Intent rateAppIntent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(Intent.createChooser(rateAppIntent, "Choose One"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void shareApplication() {
        try {
            // The body is a leading blank line, the recommendation line, a blank line, then the
            // store web address for this package followed by two newlines.
            String shareBody = "\nLet me recommend you this application\n\n";
            shareBody = shareBody + "https://play.google.com/store/apps/details?id=" + getActivity().getPackageName() + "\n\n";
            Intent i = new Intent(android.content.Intent.ACTION_SEND);
            // Plain-text type lets any app that accepts text appear in the chooser; subject and
            // body go in the standard extras.
            i.setType("text/plain");
            i.putExtra(android.content.Intent.EXTRA_SUBJECT, "Mellerix");
            i.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
            startActivity(Intent.createChooser(i, "Choose One"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
