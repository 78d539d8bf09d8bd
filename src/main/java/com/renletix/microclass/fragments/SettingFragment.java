/*
 * Lets the user pick one of six recording levels with radio buttons and stores the choice through
 * MicrocClassApplication. Each level is a two-digit code: the tens digit is 1 for the
 * standard_level buttons and 2 for the clear_level buttons, and the units digit is the button's
 * number 1 to 3. initView checks the button for the stored code, and onCheckedChanged maps a newly
 * checked button back to its code and saves it. The fragment keeps the buttons mutually exclusive
 * itself by unchecking the other five through initCheckBoxStatus.
 */
package com.renletix.microclass.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RadioButton;

import com.renletix.microclass.MainActivity;
import com.renletix.microclass.MicrocClassApplication;
import com.renletix.microclass.R;

/**
 * 系统设置
 */
public class SettingFragment extends Fragment implements CompoundButton.OnCheckedChangeListener, View.OnClickListener{
	public static final String TAG = SettingFragment.class.getSimpleName();
    private PageItem mPageItem;

	public static SettingFragment newInstance() {
		SettingFragment fragment = new SettingFragment();
		return fragment;
	}
	
	/**
	 * Android recreates fragments through a public no-argument constructor, so this one must stay.
	 */
	public SettingFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_setting, container, false);
        mPageItem = new PageItem(view);
        // The listeners are attached in PageItem before this runs, so checking the stored button
        // here calls onCheckedChanged and saves the same level again.
        initView();
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
        Log.v(TAG, "onAttach");
        ((MainActivity) activity).onSectionAttached(TAG);
	}

	@Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecking by initCheckBoxStatus also calls this method; the isChecked guard makes those
        // calls do nothing.
        if(isChecked){
            int resId = buttonView.getId();
            // Clears the other five buttons first, so only the one just checked stays on; each
            // cleared button calls back here with isChecked false and is ignored.
            initCheckBoxStatus(resId);
            int level;
            switch (resId){
                // For example clear_level_2 gives 22 and standard_level_1 gives 11.
                case R.id.clear_level_3 :
                    level = 23;
                    break;
                case R.id.clear_level_2 :
                    level = 22;
                    break;
                case R.id.clear_level_1 :
                    level = 21;
                    break;
                case R.id.standard_level_3 :
                    level = 13;
                    break;
                case R.id.standard_level_2 :
                    level = 12;
                    break;
                case R.id.standard_level_1 :
                    level = 11;
                    break;
                default:
                    // Any other button id falls back to 13, the same default initView uses.
                    level = 13;
                    break;
            }
            // Saved on every check, including the one caused by initView.
            MicrocClassApplication.getInstance().setRecordLevel(level);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.drawerBut:
                ((MainActivity) this.getActivity()).showDrawerMenus();
                break;
            default:
                break;
        }
    }

    /**
     * 初始化控件
     */
    private void initView(){
        // Unknown or unset codes fall to the default branch and show standard_level_3, which is
        // code 13.
        int level = MicrocClassApplication.getInstance().getRecordLevel();
        switch (level){
            case 11 :
                mPageItem.standard_level_1.setChecked(true);
                break;
            case 12 :
                mPageItem.standard_level_2.setChecked(true);
                break;
            case 13 :
                mPageItem.standard_level_3.setChecked(true);
                break;
            case 21 :
                mPageItem.clear_level_1.setChecked(true);
                break;
            case 22 :
                mPageItem.clear_level_2.setChecked(true);
                break;
            case 23 :
                mPageItem.clear_level_3.setChecked(true);
                break;
            default:
                mPageItem.standard_level_3.setChecked(true);
                break;
        }
    }

    /**
     * 初始化复选框状态
     */
    private void initCheckBoxStatus(int resId){
        if(resId != R.id.standard_level_1){
            mPageItem.standard_level_1.setChecked(false);
        }
        if(resId != R.id.standard_level_2){
            mPageItem.standard_level_2.setChecked(false);
        }
        if(resId != R.id.standard_level_3){
            mPageItem.standard_level_3.setChecked(false);
        }
        if(resId != R.id.clear_level_1){
            mPageItem.clear_level_1.setChecked(false);
        }
        if(resId != R.id.clear_level_2){
            mPageItem.clear_level_2.setChecked(false);
        }
        if(resId != R.id.clear_level_3){
            mPageItem.clear_level_3.setChecked(false);
        }
    }

    /**
     * 页面控件类
     */
    class PageItem{
        RadioButton standard_level_1;
        RadioButton standard_level_2;
        RadioButton standard_level_3;
        RadioButton clear_level_1;
        RadioButton clear_level_2;
        RadioButton clear_level_3;
        ImageButton drawerBut;

        /**
         * Every level button gets the same listener, so onCheckedChanged tells them apart by view
         * id.
         */
        public PageItem(View view) {
            standard_level_1 = (RadioButton) view.findViewById(R.id.standard_level_1);
            standard_level_2 = (RadioButton) view.findViewById(R.id.standard_level_2);
            standard_level_3 = (RadioButton) view.findViewById(R.id.standard_level_3);
            clear_level_1 = (RadioButton) view.findViewById(R.id.clear_level_1);
            clear_level_2 = (RadioButton) view.findViewById(R.id.clear_level_2);
            clear_level_3 = (RadioButton) view.findViewById(R.id.clear_level_3);
            drawerBut = (ImageButton) view.findViewById(R.id.drawerBut);

            standard_level_1.setOnCheckedChangeListener(SettingFragment.this);
            standard_level_2.setOnCheckedChangeListener(SettingFragment.this);
            standard_level_3.setOnCheckedChangeListener(SettingFragment.this);
            clear_level_1.setOnCheckedChangeListener(SettingFragment.this);
            clear_level_2.setOnCheckedChangeListener(SettingFragment.this);
            clear_level_3.setOnCheckedChangeListener(SettingFragment.this);
            drawerBut.setOnClickListener(SettingFragment.this);
        }
    }
}
