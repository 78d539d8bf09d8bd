/*
 * Shows the photo save directory as a grid, opens a tapped photo in an external viewer, and enters
 * a selection mode on long press so photos can be deleted. It builds on FileBase: onCreateView
 * starts the listing, refreshList fills the adapter, and delItems and delCompleteHandler handle
 * deletion, after which the fragment leaves selection mode and lists the directory again. The
 * selection-mode flag is static, so all instances share it. initBottomMenus shows the complete and
 * delete buttons while the flag is set and the drawer button otherwise.
 */
package com.renletix.microclass.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.renletix.microclass.MainActivity;
import com.renletix.microclass.R;
import com.renletix.microclass.adapter.PhotoListAdapter;
import com.renletix.microclass.utils.FileUtils;

import java.io.File;

/**
 * 照片
 */
public class PhotoFragment extends FileBase implements
        View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    public static final String TAG = PhotoFragment.class.getSimpleName();
    private String mPhotoDir;
    /**
     * Being static and public, it keeps its value when the fragment is recreated, and code outside
     * this class can read or change it.
     */
    public static boolean isSelectPhoto;
    private PhotoListAdapter mPhotoListAdapter;
    /**
     * Screen width in pixels, set in onAttach, which runs before refreshList can be reached.
     */
    private int mDisplayWidth;
    /**
     * Null until onCreateView, so initBottomMenus and delCompleteHandler depend on the view having
     * been created.
     */
    private PageItem mPageItem;


    public static PhotoFragment newInstance() {
        PhotoFragment fragment = new PhotoFragment();
        return fragment;
    }

    public PhotoFragment() {
        // The directory is fixed once, when the fragment is constructed.
        mPhotoDir = FileUtils.getSavePath("photo");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is created here, before onCreateView builds PageItem, because PageItem
        // attaches it to the grid; connecting the listener lets item selection fill mSelectPaths.
        mPhotoListAdapter = new PhotoListAdapter(getActivity());
        mPhotoListAdapter.setOnSelectFileListener(mOnSelectFileListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_photo, container, false);
        // PageItem must exist before initBottomMenus reads its buttons; the listing started by
        // initList reaches refreshList later, on the UI thread.
        mPageItem = new PageItem(view);
        initList(mPhotoDir);
        initBottomMenus();
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((MainActivity) activity).onSectionAttached(TAG);
        // The width is measured once at attach time and not updated afterwards.
        DisplayMetrics metric = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
        mDisplayWidth = metric.widthPixels;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.drawerBut:
                ((MainActivity) this.getActivity()).showDrawerMenus();
                break;
            case R.id.delBut:
                delItems();
                break;
            case R.id.completeBut:
                // Leaves selection mode and drops any selection; delCompleteHandler also triggers
                // this branch through performClick.
                isSelectPhoto = false;
                mSelectPaths.clear();
                mPhotoListAdapter.notifyDataSetChanged();
                initBottomMenus();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In selection mode a tap does nothing here.
        if(!isSelectPhoto){
            File item = mPhotoListAdapter.getItem(position);
            //打开照片
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // use DEFAULT
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // NEW_TASK starts the viewer in its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri uri = Uri.fromFile(item);
            intent.setDataAndType(uri, "image/*");
            startActivity(intent);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The first long press enters selection mode and returns true to consume the event. Once
        // the mode is on, it returns false and leaves the event unhandled.
        if(!isSelectPhoto){
            isSelectPhoto = true;
            mPhotoListAdapter.notifyDataSetChanged();
            initBottomMenus();
            return true;
        }
        return false;
    }

    @Override
    public void refreshList(File[] files) {
        // A quarter of the width is passed, so a 1080-pixel-wide screen gives 270.
        mPhotoListAdapter.setShowHeight(mDisplayWidth / 4);
        mPhotoListAdapter.setItems(files);
        mPhotoListAdapter.notifyDataSetChanged();
    }

    @Override
    public void delCompleteHandler(int delItems) {
        Toast.makeText(this.getActivity(),
                String.format(this.getString(R.string.success_del_photos), delItems),
                Toast.LENGTH_LONG).show();
        // Reuses the complete button's handler to leave selection mode; the directory is then
        // listed again because files were removed.
        mPageItem.completeBut.performClick();
        initList(mPhotoDir);
    }

    /**
     * 初始化底部菜单
     */
    private void initBottomMenus(){
        mPageItem.completeBut.setVisibility(isSelectPhoto ? View.VISIBLE : View.GONE);
        mPageItem.delBut.setVisibility(isSelectPhoto ? View.VISIBLE : View.GONE);
        mPageItem.drawerBut.setVisibility(isSelectPhoto ? View.GONE : View.VISIBLE);
    }

    class PageItem{
        GridView gridView;
        TextView emptyText;
        Button completeBut;
        ImageButton delBut;
        ImageButton drawerBut;
        public PageItem(View view) {
            gridView = (GridView) view.findViewById(R.id.photoList);
            emptyText = (TextView) view.findViewById(R.id.emptyText);
            // The empty text appears whenever the adapter has no items, including when the
            // directory could not be listed and an empty array came back.
            gridView.setEmptyView(emptyText);
            gridView.setAdapter(mPhotoListAdapter);
            gridView.setOnItemClickListener(PhotoFragment.this);
            gridView.setOnItemLongClickListener(PhotoFragment.this);
            completeBut = (Button) view.findViewById(R.id.completeBut);
            delBut = (ImageButton) view.findViewById(R.id.delBut);
            drawerBut = (ImageButton) view.findViewById(R.id.drawerBut);

            completeBut.setOnClickListener(PhotoFragment.this);
            delBut.setOnClickListener(PhotoFragment.this);
            drawerBut.setOnClickListener(PhotoFragment.this);
        }
    }
}
