/*
 * Binds an array of video files to list rows that show each file's name beside a fixed video icon,
 * with no thumbnail decoding. Rows reuse their views through a PageItem holder kept in the view
 * tag. Each row's checkbox is tagged with the file's absolute path. This adapter is the checked
 * listener for all rows and reports checks and unchecks by path to the OnSelectFileListener.
 * Checkbox visibility follows the static VideoFragment.isSelectVideo flag.
 */
package com.renletix.microclass.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.renletix.microclass.R;
import com.renletix.microclass.fragments.VideoFragment;
import com.renletix.microclass.listeners.OnSelectFileListener;

import java.io.File;

public class VideoListAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener {

    private Context mContext;
    private File[] mPathList = null;
    private LayoutInflater inflater;
    private OnSelectFileListener mOnSelectFileListener;

    public VideoListAdapter(Context context) {
        mContext = context;
        inflater = LayoutInflater.from(context);
    }

    public void setOnSelectFileListener(OnSelectFileListener listener) {
        mOnSelectFileListener = listener;
    }

    /**
     * Stores the array reference only. notifyDataSetChanged is needed for the list to redraw.
     */
    public void setItems(File[] list) {
        mPathList = list;
    }

    @Override
    public int getCount() {
        // A null array counts as empty, so getItem and getView are not asked for any position.
        return mPathList == null ? 0 : mPathList.length;
    }

    @Override
    public File getItem(int position) {
        return mPathList == null ? null : mPathList[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PageItem pageItem;
        if(convertView != null){
            pageItem = (PageItem)convertView.getTag();
        }else {
            convertView = inflater.inflate(R.layout.video_list_item, null);
            pageItem = new PageItem(convertView);
            convertView.setTag(pageItem);
        }
        File file = getItem(position);
        pageItem.checkBox.setVisibility(VideoFragment.isSelectVideo ? View.VISIBLE : View.GONE);
        // Resets the box on every bind, so a check does not survive scrolling. On a reused row
        // the box still holds the old path, so unchecking it reports unselect for the file it
        // showed.
        pageItem.checkBox.setChecked(false);
        pageItem.checkBox.setTag(file.getAbsolutePath());
        pageItem.checkBox.setOnCheckedChangeListener(this);
        pageItem.textView.setText(file.getName());
        pageItem.imageView.setImageResource(R.drawable.ic_file_type_video);
        return convertView;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (mOnSelectFileListener != null) {
            String path = (String)buttonView.getTag();
            if(path != null){
                if(isChecked){
                    mOnSelectFileListener.select(path);
                }else {
                    mOnSelectFileListener.unselect(path);
                }
            }else{
                // Without a path tag there is nothing to report, so the check is reverted.
                buttonView.setChecked(false);
            }
        }
    }

    public class PageItem {

        ImageView imageView;

        CheckBox checkBox;

        TextView textView;

        public PageItem(View view) {
            imageView = (ImageView)view.findViewById(R.id.imageView);
            checkBox = (CheckBox)view.findViewById(R.id.checkBox);
            textView = (TextView)view.findViewById(R.id.textView);
        }
    }
}
