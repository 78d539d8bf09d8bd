/*
 * Shows the video save directory as a list, opens a tapped video in an external player, and enters
 * a selection mode on long press so videos can be deleted. It follows the same FileBase flow as
 * the photo grid: onCreateView starts the listing, refreshList fills the adapter, and after
 * deletion delCompleteHandler leaves selection mode and lists again. The static isSelectVideo flag
 * is shared by every instance, and initBottomMenus shows the complete and delete buttons while it
 * is set and the drawer button otherwise.
 */
package com.renletix.microclass.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.renletix.microclass.MainActivity;
import com.renletix.microclass.R;
import com.renletix.microclass.adapter.VideoListAdapter;
import com.renletix.microclass.utils.FileUtils;

import java.io.File;

public class VideoFragment extends FileBase implements AdapterView.OnItemClickListener,
		View.OnClickListener, AdapterView.OnItemLongClickListener{

	public static final String TAG = VideoFragment.class.getSimpleName();
	
	private String mVideoDir;
	private VideoListAdapter mVideoListAdapter;
	/**
	 * Static, so its value outlives a single fragment instance and is shared across them.
	 */
	public static boolean isSelectVideo;
	private PageItem mPageItem;


	public static VideoFragment newInstance() {
		VideoFragment fragment = new VideoFragment();
		return fragment;
	}

	public VideoFragment(){
		// The directory is chosen once, in the constructor that newInstance uses.
		mVideoDir = FileUtils.getSavePath("video");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mVideoListAdapter = new VideoListAdapter(getActivity());
		// The adapter reports selections into the inherited mSelectPaths, which delItems later
		// consumes.
		mVideoListAdapter.setOnSelectFileListener(mOnSelectFileListener);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_video, container, false);
        // PageItem must be built first because initBottomMenus reads its buttons.
        mPageItem = new PageItem(view);
		initList(mVideoDir);
		initBottomMenus();
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		((MainActivity) activity).onSectionAttached(TAG);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A tap in selection mode does nothing here.
		if(!isSelectVideo){
			File item = mVideoListAdapter.getItem(position);
			//打开视频
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// use DEFAULT
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// NEW_TASK starts the player in its own task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Uri uri = Uri.fromFile(item);
			intent.setDataAndType(uri, "video/*");
			startActivity(intent);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Returns true only when it turns selection mode on; later long presses are left
		// unhandled.
		if(!isSelectVideo){
			isSelectVideo = true;
			mVideoListAdapter.notifyDataSetChanged();
			initBottomMenus();
			return true;
		}
		return false;
	}

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.drawerBut:
				((MainActivity) getActivity()).showDrawerMenus();
                break;
            case R.id.delBut:
				delItems();
                break;
            case R.id.completeBut:
				// Also reached through performClick after a deletion, which leaves selection mode
				// and refreshes the rows.
				isSelectVideo = false;
				mSelectPaths.clear();
				mVideoListAdapter.notifyDataSetChanged();
				initBottomMenus();
                break;
            default:
                break;
        }
    }

	@Override
	public void refreshList(File[] files) {
		// Unlike the photo grid, no item size is set before the items are loaded.
		mVideoListAdapter.setItems(files);
		mVideoListAdapter.notifyDataSetChanged();
	}

	@Override
	public void delCompleteHandler(int delItems) {
		Toast.makeText(this.getActivity(),
				String.format(this.getString(R.string.success_del_videos), delItems),
				Toast.LENGTH_LONG).show();
        // Clicking the complete button programmatically exits selection mode before the directory
        // is listed again.
        mPageItem.completeBut.performClick();
		initList(mVideoDir);
	}

	/**
	 * 初始化底部菜单
	 */
	private void initBottomMenus(){
		// Both selection buttons follow the flag, and the drawer button shows only outside
		// selection mode.
		mPageItem.completeBut.setVisibility(isSelectVideo ? View.VISIBLE : View.GONE);
		mPageItem.delBut.setVisibility(isSelectVideo ? View.VISIBLE : View.GONE);
		mPageItem.drawerBut.setVisibility(isSelectVideo ? View.GONE : View.VISIBLE);
	}

    class PageItem{
        ListView listView;
        Button completeBut;
        ImageButton delBut;
        ImageButton drawerBut;

        public PageItem(View view) {
            // The list is found by the platform id android.R.id.list, so the layout must use that
            // id, or the calls below throw NullPointerException.
            listView = (ListView) view.findViewById(android.R.id.list);
            completeBut = (Button) view.findViewById(R.id.completeBut);
            delBut = (ImageButton) view.findViewById(R.id.delBut);
            drawerBut = (ImageButton) view.findViewById(R.id.drawerBut);
            listView.setAdapter(mVideoListAdapter);
            listView.setOnItemClickListener(VideoFragment.this);
            listView.setOnItemLongClickListener(VideoFragment.this);

            completeBut.setOnClickListener(VideoFragment.this);
            delBut.setOnClickListener(VideoFragment.this);
            drawerBut.setOnClickListener(VideoFragment.this);
        }
    }
}
