/*
 * Binds an array of image files to rows and decodes each file into a square thumbnail mShowHeight
 * pixels on a side. Rows reuse their inflated views through a PageItem holder stored in the view
 * tag. Each row's checkbox carries the file's absolute path as its tag. This adapter is the shared
 * checked listener and forwards checks and unchecks by path to the OnSelectFileListener. Checkbox
 * visibility follows the static PhotoFragment.isSelectPhoto flag.
 */
package com.renletix.microclass.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.smart.pen.core.utils.BitmapUtil;
import com.renletix.microclass.R;
import com.renletix.microclass.fragments.PhotoFragment;
import com.renletix.microclass.listeners.OnSelectFileListener;

import java.io.File;

public class PhotoListAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener {

    private Context mContext;
    private File[] mPathList = null;
    private LayoutInflater inflater;
    private OnSelectFileListener mOnSelectFileListener;

    /**
     * Side length in pixels, used both as the decode target and as the image view's width and
     * height.
     */
    private int mShowHeight;

    public PhotoListAdapter(Context context) {
        mContext = context;
        inflater = LayoutInflater.from(context);
    }

    public void setOnSelectFileListener(OnSelectFileListener listener) {
        mOnSelectFileListener = listener;
    }

    /**
     * Replaces the array reference only. Callers must call notifyDataSetChanged for visible rows
     * to refresh.
     */
    public void setItems(File[] list) {
        mPathList = list;
    }

    public void setShowHeight(int height){mShowHeight = height;}

    @Override
    public int getCount() {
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
        // A recycled view already holds its PageItem in its tag, so the view lookups are not
        // repeated.
        if(convertView != null){
            pageItem = (PageItem)convertView.getTag();
        }else {
            convertView = inflater.inflate(R.layout.photo_list_item, null);
            pageItem = new PageItem(convertView);
            convertView.setTag(pageItem);
        }
        Bitmap bmp = null;
        File file = getItem(position);
        // A missing file or a decode exception leaves bmp null, which clears the image view.
        if(file.exists()){
            Uri uri = Uri.fromFile(file);
            try {
                bmp = BitmapUtil.safeDecodeStream(mContext, uri, mShowHeight, mShowHeight);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        pageItem.imageView.setImageBitmap(bmp);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(mShowHeight, mShowHeight);
        pageItem.imageView.setLayoutParams(layoutParams);
        pageItem.checkBox.setVisibility(PhotoFragment.isSelectPhoto ? View.VISIBLE : View.GONE);
        // Selection is not kept per row, because every bind starts unchecked. On a reused row the
        // box still holds the old path, so unchecking it reports unselect for the file it showed.
        pageItem.checkBox.setChecked(false);
        pageItem.checkBox.setTag(file.getAbsolutePath());
        pageItem.checkBox.setOnCheckedChangeListener(this);

        if(bmp != null && bmp.isRecycled()){
            bmp.recycle();
        }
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
                // A box without a path tag cannot be reported, so its check is undone.
                buttonView.setChecked(false);
            }
        }
    }

    public class PageItem {

        ImageView imageView;

        CheckBox checkBox;

        public PageItem(View view) {
            imageView = (ImageView)view.findViewById(R.id.imageView);
            checkBox = (CheckBox)view.findViewById(R.id.checkBox);
        }
    }
}
