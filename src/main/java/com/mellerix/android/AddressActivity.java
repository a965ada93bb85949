package com.mellerix.android;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.mellerix.android.fragment.address.AddAddressFragment;
import com.mellerix.android.fragment.address.AddressListFragment;

/**
 * The signed-in user's address book. Add and edit forms open on top of the list.
 */
public class AddressActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The add action shows only over the bare list, so the menu is rebuilt whenever a form
        // opens or closes.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                invalidateOptionsMenu();
            }
        });

        if (savedInstanceState == null) {
            addAddressList();
        }
    }

    /**
     * The list is the first back-stack entry, so a count of 1 means "list only". AddressAdapter
     * and AddAddressFragment find it by the tag "address_list".
     */
    private void addAddressList() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        Fragment fragment = AddressListFragment.newInstance("list");
        fragmentTransaction.add(R.id.frame_my_address, fragment, "address_list");
        fragmentTransaction.addToBackStack("address_list");
        fragmentTransaction.commit();
    }

    private void addAddAddress() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        Fragment fragment = AddAddressFragment.newInstance(null, "list");
        fragmentTransaction.setCustomAnimations(
                R.anim.enter_from_right,
                R.anim.exit_to_left,
                R.anim.enter_from_left,
                R.anim.exit_to_right);
        fragmentTransaction.add(R.id.frame_my_address, fragment, "add_address");
        fragmentTransaction.addToBackStack("add_address");
        fragmentTransaction.commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.address, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.action_add);
        item.setVisible(getSupportFragmentManager().getBackStackEntryCount() == 1);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBack();
        } else if (id == R.id.action_add) {
            addAddAddress();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        onBack();
    }

    /**
     * Closes the address form on top of the list, or the screen when only the list is left.
     */
    public void onBack() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
    }
}
