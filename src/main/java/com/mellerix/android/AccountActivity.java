package com.mellerix.android;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.mellerix.android.fragment.account.EditProfileFragment;
import com.mellerix.android.fragment.account.ProfileFragment;

/**
 * The signed-in user's profile. Edit profile (toolbar) and change password (profile button) open
 * on top of it.
 */
public class AccountActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The edit action shows only over the bare profile, so the menu is rebuilt whenever a form
        // opens or closes.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                invalidateOptionsMenu();
            }
        });

        if (savedInstanceState == null) {
            addProfile();
        }
    }

    /**
     * The profile is the first back-stack entry, so a count of 1 means "profile only".
     */
    private void addProfile() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        Fragment fragment = ProfileFragment.newInstance();
        fragmentTransaction.add(R.id.frame_my_account, fragment, "profile");
        fragmentTransaction.addToBackStack("profile");
        fragmentTransaction.commit();
    }

    private void addEditProfile() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        Fragment fragment = EditProfileFragment.newInstance();
        fragmentTransaction.setCustomAnimations(
                R.anim.enter_from_right,
                R.anim.exit_to_left,
                R.anim.enter_from_left,
                R.anim.exit_to_right);
        fragmentTransaction.add(R.id.frame_my_account, fragment, "edit_profile");
        fragmentTransaction.addToBackStack("edit_profile");
        fragmentTransaction.commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.account, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.action_edit_profile);
        item.setVisible(getSupportFragmentManager().getBackStackEntryCount() == 1);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBack();
        } else if (id == R.id.action_edit_profile) {
            addEditProfile();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        onBack();
    }

    /**
     * Closes the form on top of the profile, or the screen when only the profile is left.
     */
    public void onBack() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
    }
}
