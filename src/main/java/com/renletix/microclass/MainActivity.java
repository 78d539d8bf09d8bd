/*
 * Hosts the main screen: a navigation drawer whose item positions choose which of four content
 * fragments fills the container, with the action bar kept hidden. The drawer fragment calls
 * onNavigationDrawerItemSelected, which swaps fragments and remembers the last position and
 * instance. Fragments call onSectionAttached to set the title. While the note fragment at position
 * 0 is recording, switching away from it is refused. The back key first opens the drawer, then
 * needs a second press within two seconds to finish; this uses a counter shared with a delayed
 * reset runnable.
 */
package com.renletix.microclass;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.Toast;

import com.renletix.microclass.fragments.NavigationDrawerFragment;
import com.renletix.microclass.fragments.NoteFragment;
import com.renletix.microclass.fragments.PhotoFragment;
import com.renletix.microclass.fragments.SettingFragment;
import com.renletix.microclass.fragments.VideoFragment;
import com.umeng.analytics.MobclickAgent;

public class MainActivity extends ActionBarActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks {
    public static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Runs the delayed reset of mExitNum on the main thread.
     */
    private Handler mHandler = new Handler();
    private NavigationDrawerFragment mNavigationDrawerFragment;
    private CharSequence mTitle;

    /**
     * Starts at -1 so the first selection, including position 0, never matches and always loads a
     * fragment.
     */
    private int mNavigationLastPosition = -1;
    private Fragment mLastFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v(TAG, "onCreate");
        setContentView(R.layout.activity_main);
        getSupportActionBar().hide();
        mNavigationDrawerFragment = (NavigationDrawerFragment)getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);

        mTitle = getTitle();

        // 设置NavigationDrawer
        mNavigationDrawerFragment.setUp(R.id.navigation_drawer,(DrawerLayout) findViewById(R.id.drawer_layout));
    }

    @Override
    public void onResume(){
        super.onResume();
        Log.v(TAG, "onResume");
        // Paired with the call in onPause, so the MobclickAgent session follows the visible
        // activity.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause(){
        super.onPause();
        Log.v(TAG, "onPause");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        // Reselecting the current item does nothing, so the shown fragment and its state are kept.
        if (mNavigationLastPosition != position) {
            if(mNavigationLastPosition == 0 && mLastFragment != null){
                NoteFragment noteFragment = null;
                // A failed cast leaves noteFragment null, which skips the recording check.
                try{
                    noteFragment = (NoteFragment)mLastFragment;
                }catch (ClassCastException e){
                }
                if(noteFragment != null && noteFragment.getIsRecording()){
                    AlertDialog.Builder alert = new AlertDialog.Builder(this);
                    alert.setTitle(R.string.title);
                    alert.setMessage(R.string.error_fragment_record);
                    alert.setPositiveButton(R.string.confirm, null);
                    alert.show();
                    // Puts the drawer back on the note item. mNavigationLastPosition is still 0,
                    // so a selection of 0 is stopped by the outer check and nothing reloads.
                    mNavigationDrawerFragment.selectItem(0);
                    return;
                }
            }
            // update the main content by replacing fragments
            switch (position) {
                case 0:
                    mLastFragment = NoteFragment.newInstance();
                    break;
                case 1:
                    mLastFragment = VideoFragment.newInstance();
                    break;
                case 2:
                    mLastFragment = PhotoFragment.newInstance();
                    break;
                case 3:
                    mLastFragment = SettingFragment.newInstance();
                    break;
                // An unknown position records the position but commits nothing, so the previous
                // fragment stays on screen.
                default:
                    mLastFragment = null;
                    break;
            }
            mNavigationLastPosition = position;
            if(mLastFragment != null) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                // replace removes whatever is in the container, so only one content fragment
                // exists at a time.
                fragmentManager.beginTransaction()
                        .replace(R.id.container, mLastFragment)
                        .commit();
            }
        }
    }

    /**
     * Maps a fragment's TAG to its title. An unmatched tag leaves mTitle as it was.
     */
    public void onSectionAttached(String fragmentTag) {
        if(fragmentTag.equals(NoteFragment.TAG)){
            mTitle = getString(R.string.title_record);
            // Keeps the display on while the note screen is attached. No branch here clears the
            // flag.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }else if(fragmentTag.equals(VideoFragment.TAG)) {
            mTitle = getString(R.string.title_my_video);
        }else if(fragmentTag.equals(PhotoFragment.TAG)) {
            mTitle = getString(R.string.title_my_photo);
        }else if(fragmentTag.equals(SettingFragment.TAG)) {
            mTitle = getString(R.string.title_record_setting);
        }
    }

    /**
     * Sets the title from mTitle and then hides the bar, so the title is stored on the bar but not
     * shown.
     */
    public void restoreActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(mTitle);
        actionBar.hide();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            exitApp();
        }
        // Back is consumed here; every other key, such as volume, goes to the default handling.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    /**
     * 在外部选择某个item
     * @param position
     */
    public void selectDrawerItem(int position){
        mNavigationDrawerFragment.selectItem(position);
    }

    public void showDrawerMenus(){
        mNavigationDrawerFragment.showDrawerMenus();
    }

    /**
     * Counts back presses made while the drawer is open. A value of 0 means the next press only
     * shows a warning.
     */
    private int mExitNum = 0;
    /**
     * 判断App退出
     */
    private void exitApp(){
        if(!mNavigationDrawerFragment.isDrawerOpen()) {
            showDrawerMenus();
        }else{
            // Example: a press at 0 ms shows the toast and sets the count to 1. A second press at
            // 1500 ms finishes the activity. A second press at 2500 ms instead finds the count
            // reset to 0 and warns again.
            if(mExitNum <= 0){
                mExitNum++;
                Toast.makeText(this, R.string.title_check_exit, Toast.LENGTH_SHORT).show();
                mHandler.postDelayed(mCleanExitNum, 2000);
            } else {
                // Cancels the pending reset so it cannot run after finish.
                mHandler.removeCallbacks(mCleanExitNum);
                finish();
            }
        }
    }

    private Runnable mCleanExitNum = new Runnable(){
        @Override
        public void run() {
            mExitNum = 0;
        }
    };

}
