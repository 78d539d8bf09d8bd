/*
 * Fills the navigation drawer with one row per screen and turns a tap into a selection. selectItem
 * marks the row, closes the drawer and passes the position to the host activity. onAttach and
 * onDetach set and clear the callback that the activity has to implement. setUp has to run after
 * the activity's layout exists, and it reports the current position once so that a screen is shown
 * at start. selectItem checks each reference before use, so a selection made before the list, the
 * drawer or the callback exists only stores the position.
 */
package com.renletix.microclass.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.renletix.microclass.MainActivity;
import com.renletix.microclass.R;

/**
 * The drawer's list of the four screens, in MainActivity's positions. A selection is marked, closes
 * the drawer and goes to the activity's NavigationDrawerCallbacks.
 */
public class NavigationDrawerFragment extends Fragment {

    public interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int position);
    }

    /**
     * Set in onAttach and cleared in onDetach, so it is null while the fragment is detached.
     */
    private NavigationDrawerCallbacks mCallbacks;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerListView;
    private View mFragmentContainerView;
    /**
     * The checked row, kept so that a rebuilt list can check it again. 0 is the first row.
     */
    private int mCurrentSelectedPosition = 0;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host activity does not implement
        // NavigationDrawerCallbacks.
        mCallbacks = (NavigationDrawerCallbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mDrawerListView = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        // The row order gives the position the activity receives: 0 record, 1 my videos, 2 my
        // photos, 3 record settings. The activated row layout lets setItemChecked highlight the
        // selection.
        mDrawerListView.setAdapter(new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_activated_1, android.R.id.text1,
                new String[]{
                        getString(R.string.title_record),
                        getString(R.string.title_my_video),
                        getString(R.string.title_my_photo),
                        getString(R.string.title_record_setting),
                }));
        mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
            }
        });
        // Needed because the list is new each time the view is created.
        mDrawerListView.setItemChecked(mCurrentSelectedPosition, true);
        return mDrawerListView;
    }

    /**
     * Joins the fragment to the activity's drawer and selects the first screen.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        // On close the action bar goes back to MainActivity. The cast assumes that host class.
        mDrawerLayout.setDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerClosed(View drawerView) {
                ((MainActivity) getActivity()).restoreActionBar();
            }
        });
        // Tells the activity the start position, 0 unless a selection was made before setUp.
        selectItem(mCurrentSelectedPosition);
    }

    public void selectItem(int position) {
        // Stored before the null checks, so a selection made early is still checked once the list
        // is created.
        mCurrentSelectedPosition = position;
        if (mDrawerListView != null) {
            mDrawerListView.setItemChecked(position, true);
        }
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
        if (mCallbacks != null) {
            mCallbacks.onNavigationDrawerItemSelected(position);
        }
    }

    public void showDrawerMenus() {
        // Relies on setUp, which sets the drawer reference.
        mDrawerLayout.openDrawer(mFragmentContainerView);
    }

    public boolean isDrawerOpen() {
        // Returns false rather than failing when setUp has not run.
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }
}
