/*
 * Hosts the navigation drawer and seeds it with the top-level category list once the activity
 * exists. The categories come from the shared ApplicationHelper instance. They are wrapped in a
 * root Category that only has its child list set, and shown by a CategoryListFragment added to the
 * drawer frame on the back stack.
 */
package com.mellerix.android.fragment.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evnoza.common.helper.ApplicationHelper;
import com.evnoza.common.helper.HelperInterface;
import com.evnoza.common.model.Category;
import com.mellerix.android.R;

public class NavigationDrawerFragment extends Fragment implements HelperInterface {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Nothing is added when the helper has no categories, so the drawer stays as inflated. A
        // drawer restored from saved state already holds its category lists, so none is added.
        if (savedInstanceState == null && getHelper().getCategories(getActivity()) != null && getHelper().getCategories(getContext()).size()>0){
            Category category = new Category();
            category.setCategories(getHelper().getCategories(getActivity()));
            addCategory(category);
        }
    }

    /**
     * The category name serves as both the fragment tag and the back-stack entry name, which is
     * how CategoryListFragment's back arrow finds the fragment to remove.
     */
    private void addCategory(Category category) {
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        Fragment fragment = CategoryListFragment.newInstance(category);
        // The first pair animates the add, and the second pair plays when this transaction is
        // popped from the back stack.
        fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
        fragmentTransaction.add(R.id.frame_navigation_drawer, fragment, category.getName());
        fragmentTransaction.addToBackStack(category.getName());
        fragmentTransaction.commit();
    }

    @Override
    public ApplicationHelper getHelper() {
        return ApplicationHelper.getInstance();
    }
}
