/*
 * Runs a pen whiteboard screen: pen points from the application's shared PenService are drawn onto
 * the visible one of up to ten stacked canvas pages, toolbar choices are pushed to every page, and
 * ImageRecordModule records the canvas area by pulling frames through fillImageBuffer and
 * reporting time and encoding progress back. onAttach reads the display size and sets up the
 * recorder. onResume polls every 500 ms until the service exists; then initSceneType fixes paper
 * orientation and frame size, and initView sizes the canvas, registers listeners and selects the
 * page. onPause pauses recording and removes the listeners, and a picked photo waits in
 * mInsertBitmap until initView inserts it.
 */
package com.renletix.microclass.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.smart.pen.core.common.Listeners;
import com.smart.pen.core.model.DeviceObject;
import com.smart.pen.core.model.FrameSizeObject;
import com.smart.pen.core.model.PointObject;
import com.smart.pen.core.module.ImageRecordModule;
import com.smart.pen.core.services.PenService;
import com.smart.pen.core.symbol.BatteryState;
import com.smart.pen.core.symbol.ConnectState;
import com.smart.pen.core.symbol.RecordLevel;
import com.smart.pen.core.symbol.SceneType;
import com.smart.pen.core.utils.BitmapUtil;
import com.smart.pen.core.utils.SystemUtil;
import com.smart.pen.core.views.MultipleCanvasView;
import com.smart.pen.core.views.ShapeView;
import com.renletix.microclass.MainActivity;
import com.renletix.microclass.MicrocClassApplication;
import com.renletix.microclass.R;
import com.renletix.microclass.utils.FileUtils;
import com.renletix.microclass.views.PenView;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Serves as the frame source and status sink for ImageRecordModule, as the single click handler
 * for every toolbar button, and as the settings source that each MultipleCanvasView page reads its
 * pen model, weight, color, size and eraser state from.
 */
public class NoteFragment extends Fragment implements ImageRecordModule.ImageRecordInterface, View.OnClickListener, MultipleCanvasView.CanvasManageInterface {

    //region PageItem
    class PageItem{
        /**
         * canvasLayout is the area captured into video frames and sized to the window in initView;
         * penCanvases holds one MultipleCanvasView child per page, and its child index is what
         * mSelectPenCanvasIndex points at.
         */
        RelativeLayout canvasLayout, penCanvases;
        /**
         * Each "More" layout is a popup submenu; closeAllMenus hides all but one of them so at
         * most one is open after a toolbar press.
         */
        LinearLayout penLineMore, penColorMore, penRubberMore
                , shapeMore, insertPhotoMore;
        ImageButton penLineBut, penLineBut1, penLineBut2, penLineBut3
                , penRubberBut, penRubberBut1, penRubberBut2, penRubberBut3, penRubberBut4;
        ImageButton shapeBut, shapeLineBut, shapeRectBut, shapeRectFillBut, shapeRoundBut, shapeRoundFillBut;
        ImageButton insertPhotoBut, insertFolderPhotoBut, insertCameraPhotoBut, selectPhotoBut
                , cameraBut, screenBut, pauseBut, offlineBut;
        ImageButton recordBut, drawerBut, delCanvasBut, firstBut, previousBut, nextBut, lastBut;
        View penColorSelect;
        TextView timeText, pageInfoText;
        /**
         * The color buttons are RelativeLayouts rather than ImageButtons, so they are cast
         * differently from the other buttons.
         */
        RelativeLayout penColorBut, penColorBut1, penColorBut2, penColorBut3, penColorBut4, penColorBut5;
        PenView penView;

        /**
         * Built in onCreateView from the inflated layout, so its references are replaced whenever
         * the fragment's view is created again.
         */
        public PageItem(View pageBody){
            canvasLayout = (RelativeLayout)pageBody.findViewById(R.id.canvasLayout);
            penCanvases = (RelativeLayout)pageBody.findViewById(R.id.penCanvases);
            penLineMore = (LinearLayout)pageBody.findViewById(R.id.penLineMore);
            penColorMore = (LinearLayout)pageBody.findViewById(R.id.penColorMore);
            penRubberMore = (LinearLayout)pageBody.findViewById(R.id.penRubberMore);
            shapeMore = (LinearLayout)pageBody.findViewById(R.id.shapeMore);
            insertPhotoMore =(LinearLayout)pageBody.findViewById(R.id.insertPhotoMore);

            penLineBut = (ImageButton)pageBody.findViewById(R.id.penLineBut);
            penLineBut1 = (ImageButton)pageBody.findViewById(R.id.penLineBut1);
            penLineBut2 = (ImageButton)pageBody.findViewById(R.id.penLineBut2);
            penLineBut3 = (ImageButton)pageBody.findViewById(R.id.penLineBut3);
            penColorBut = (RelativeLayout) pageBody.findViewById(R.id.penColorBut);
            penColorBut1 = (RelativeLayout) pageBody.findViewById(R.id.penColorBut1);
            penColorBut2 = (RelativeLayout) pageBody.findViewById(R.id.penColorBut2);
            penColorBut3 = (RelativeLayout) pageBody.findViewById(R.id.penColorBut3);
            penColorBut4 = (RelativeLayout) pageBody.findViewById(R.id.penColorBut4);
            penColorBut5 = (RelativeLayout) pageBody.findViewById(R.id.penColorBut5);
            penRubberBut = (ImageButton)pageBody.findViewById(R.id.penRubberBut);
            penRubberBut1 = (ImageButton)pageBody.findViewById(R.id.penRubberBut1);
            penRubberBut2 = (ImageButton)pageBody.findViewById(R.id.penRubberBut2);
            penRubberBut3 = (ImageButton)pageBody.findViewById(R.id.penRubberBut3);
            penRubberBut4 = (ImageButton)pageBody.findViewById(R.id.penRubberBut4);
            shapeBut = (ImageButton)pageBody.findViewById(R.id.shapeBut);
            shapeLineBut = (ImageButton)pageBody.findViewById(R.id.shapeLineBut);
            shapeRectBut = (ImageButton)pageBody.findViewById(R.id.shapeRectBut);
            shapeRectFillBut = (ImageButton)pageBody.findViewById(R.id.shapeRectFillBut);
            shapeRoundBut = (ImageButton)pageBody.findViewById(R.id.shapeRoundBut);
            shapeRoundFillBut = (ImageButton)pageBody.findViewById(R.id.shapeRoundFillBut);
            insertPhotoBut = (ImageButton)pageBody.findViewById(R.id.insertPhotoBut);
            insertFolderPhotoBut = (ImageButton)pageBody.findViewById(R.id.insertFolderPhotoBut);
            insertCameraPhotoBut = (ImageButton)pageBody.findViewById(R.id.insertCameraPhotoBut);
            selectPhotoBut = (ImageButton)pageBody.findViewById(R.id.selectPhotoBut);
            cameraBut = (ImageButton)pageBody.findViewById(R.id.cameraBut);
            screenBut = (ImageButton)pageBody.findViewById(R.id.screenBut);
            pauseBut = (ImageButton)pageBody.findViewById(R.id.pauseBut);
            offlineBut = (ImageButton)pageBody.findViewById(R.id.offlineBut);
            recordBut = (ImageButton)pageBody.findViewById(R.id.recordBut);
            drawerBut = (ImageButton)pageBody.findViewById(R.id.drawerBut);
            delCanvasBut = (ImageButton)pageBody.findViewById(R.id.delCanvasBut);
            firstBut = (ImageButton)pageBody.findViewById(R.id.firstBut);
            previousBut = (ImageButton)pageBody.findViewById(R.id.previousBut);
            nextBut = (ImageButton)pageBody.findViewById(R.id.nextBut);
            lastBut = (ImageButton)pageBody.findViewById(R.id.lastBut);
            penColorSelect = pageBody.findViewById(R.id.penColorSelect);
            timeText = (TextView)pageBody.findViewById(R.id.timeText);
            pageInfoText = (TextView)pageBody.findViewById(R.id.pageInfoText);

            // PenView needs the activity, so PageItem can only be built while attached, which
            // holds because onCreateView runs after onAttach; it is added last to canvasLayout and
            // is moved to each pen point by onPointChangeListener.
            penView = new PenView(getActivity());
            canvasLayout.addView(penView);

            //region 注册按钮点击事件
            penLineBut.setOnClickListener(NoteFragment.this);
            // Every button shares NoteFragment.onClick, which switches on the view id, so a new
            // button needs both a registration here and a case there.
            penLineBut1.setOnClickListener(NoteFragment.this);
            penLineBut2.setOnClickListener(NoteFragment.this);
            penLineBut3.setOnClickListener(NoteFragment.this);
            penColorBut.setOnClickListener(NoteFragment.this);
            penColorBut1.setOnClickListener(NoteFragment.this);
            penColorBut2.setOnClickListener(NoteFragment.this);
            penColorBut3.setOnClickListener(NoteFragment.this);
            penColorBut4.setOnClickListener(NoteFragment.this);
            penColorBut5.setOnClickListener(NoteFragment.this);
            penRubberBut.setOnClickListener(NoteFragment.this);
            penRubberBut1.setOnClickListener(NoteFragment.this);
            penRubberBut2.setOnClickListener(NoteFragment.this);
            penRubberBut3.setOnClickListener(NoteFragment.this);
            penRubberBut4.setOnClickListener(NoteFragment.this);
            shapeBut.setOnClickListener(NoteFragment.this);
            shapeLineBut.setOnClickListener(NoteFragment.this);
            shapeRectBut.setOnClickListener(NoteFragment.this);
            shapeRectFillBut.setOnClickListener(NoteFragment.this);
            shapeRoundBut.setOnClickListener(NoteFragment.this);
            shapeRoundFillBut.setOnClickListener(NoteFragment.this);
            insertPhotoBut.setOnClickListener(NoteFragment.this);
            insertFolderPhotoBut.setOnClickListener(NoteFragment.this);
            insertCameraPhotoBut.setOnClickListener(NoteFragment.this);
            selectPhotoBut.setOnClickListener(NoteFragment.this);
            cameraBut.setOnClickListener(NoteFragment.this);
            screenBut.setOnClickListener(NoteFragment.this);
            pauseBut.setOnClickListener(NoteFragment.this);
            offlineBut.setOnClickListener(NoteFragment.this);
            recordBut.setOnClickListener(NoteFragment.this);
            drawerBut.setOnClickListener(NoteFragment.this);
            delCanvasBut.setOnClickListener(NoteFragment.this);
            firstBut.setOnClickListener(NoteFragment.this);
            previousBut.setOnClickListener(NoteFragment.this);
            nextBut.setOnClickListener(NoteFragment.this);
            lastBut.setOnClickListener(NoteFragment.this);
            //endregion
        }
    }
    //endregion

    private static final String TMP_CAMERA_IMAGE_NAME = "tmp_camera_img.jpg";
    /**
     * Request codes that tell the gallery result from the camera result in onActivityResult; the
     * camera always writes to the same temporary file name under the "buffer" save path,
     * overwriting the previous shot.
     */
    private static final int SELECT_PICTURE = 1001;
    private static final int SELECT_CAMERA = 1002;
    public static final String TAG = NoteFragment.class.getSimpleName();
    /**
     * selectPenCanvas refuses to add a page once ten exist, and the insert-photo menu refuses to
     * open once the current page holds ten photos.
     */
    private static final int VALUE_PAGE_MAX = 10;
    private static final int VALUE_PHOTO_MAX = 10;

    private PageItem mPageItem;
    private PenService mPenService;
    private ImageRecordModule mImageRecordModule;
    /**
     * Formats an elapsed number of seconds; onAttach sets its time zone to GMT so zero seconds
     * prints as 00:00:00 instead of the local offset.
     */
    private SimpleDateFormat mTimeShowFormat = new SimpleDateFormat("HH:mm:ss");
    /**
     * A decoded photo waiting to be placed; onActivityResult fills it, initView inserts it once
     * and clears it, and onAttach drops any leftover.
     */
    private Bitmap mInsertBitmap = null;
    private int mDisplayWidth;
    private int mDisplayHeight;
    /**
     * The fragment's own recording flag, set by startRecord and reset when starting fails;
     * onDetach checks the module's flag instead.
     */
    private boolean isRecording;
    /**
     * Shared by the service-binding wait and the audio-encoding wait; dismissProgressDialog nulls
     * it so the next wait creates a new dialog.
     */
    private ProgressDialog mProgressDialog;
    private Date mTimeShowDate = new Date();
    /**
     * Current pen settings are pushed to every existing page when changed and read back by pages
     * created later through the getter methods below.
     */
    private int mCurrPenWeight = 1;
    private int mCurrPenColor = Color.BLACK;
    private boolean mCurrRubberStatus = false;
    private boolean isInsertPhoto = false;
    private ShapeView.ShapeModel mCurrInsertShape = ShapeView.ShapeModel.None;
    /**
     * Holds the frame size set in initSceneType and the scene, window and zoom sizes set in
     * initView; the window size drives the canvas layout, the pages and the recording size.
     */
    private FrameSizeObject mCanvasSizeObject = new FrameSizeObject();
    /**
     * Can briefly leave the range 0..pages-1 after previous or next; selectPenCanvas then either
     * clamps it or adds a page at that end.
     */
    private int mSelectPenCanvasIndex = 0;// 页面索引，从0开始

    public static NoteFragment newInstance(){
        NoteFragment fragment = new NoteFragment();
        return fragment;
    }

    //region 屏幕状态改变接口实现
    @Override
    public int fillImageBuffer(ByteBuffer buffer) {
        // Called by ImageRecordModule for each frame: canvasLayout is rendered into its drawing
        // cache, the pixels are copied into buffer and their byte count returned, or 0 when no
        // cache could be built; at 4 bytes per pixel an 800x600 canvas gives 1,920,000 bytes, and
        // buffer must have room for all of them or copyPixelsToBuffer throws.
        int byteCount = 0;
        mPageItem.canvasLayout.setDrawingCacheEnabled(true);
        mPageItem.canvasLayout.buildDrawingCache();
        Bitmap imageCache = mPageItem.canvasLayout.getDrawingCache();
        if(imageCache != null){
            byteCount = imageCache.getByteCount();
            imageCache.copyPixelsToBuffer(buffer);
        }
        // Turning the cache off again makes the next call render a fresh image instead of reusing
        // this one.
        mPageItem.canvasLayout.setDrawingCacheEnabled(false);
        return byteCount;
    }

    /**
     * recordTime is in seconds; it becomes a millisecond Date so the GMT formatter prints it as a
     * duration, for example 3725 shows 01:02:05.
     */
    @Override
    public void recordTimeChange(int recordTime) {
        mTimeShowDate.setTime(recordTime*1000);
        String timeFormat = mTimeShowFormat.format(mTimeShowDate);
        mPageItem.timeText.setText(timeFormat);
    }

    /**
     * Reads the module's state code by range: 100 or more means the video is finished, 0 or less
     * is an error code, and 1 to 99 after recording stops is audio-encoding progress; 1 to 99
     * while still recording is ignored.
     */
    @Override
    public void videoCodeState(int state) {
        // Finished: the encoding dialog is closed and a dialog offers to open drawer item 1 on the
        // activity.
        if(state >= 100){// 录制完成
            dismissProgressDialog();
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
            dialogBuilder.setTitle(R.string.title);
            dialogBuilder.setMessage(R.string.title_record_complete);
            dialogBuilder.setPositiveButton(R.string.confirm, null);
            dialogBuilder.setNegativeButton(R.string.title_my_video, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ((MainActivity) getActivity()).selectDrawerItem(1);
                }
            });
            dialogBuilder.show();
        }else if(state <= 0){// 录制出错
            // On error a recording still marked as running is stopped first so the buttons reset,
            // then the code is shown, for example "-3" after the error text.
            if(isRecording){ startRecord(false); }
            alertError(getString(R.string.error) + " " + state);
        }else if(!isRecording){// 录制结束
            // Progress such as 42 is formatted into the waiting text; the dialog is created on the
            // first value and only updated on later ones.
            String waitAudio = String.format(getString(R.string.wait_audio_coding), Integer.toString(state));
            if(mProgressDialog == null){ mProgressDialog = ProgressDialog.show(getActivity(), "", waitAudio, true); }
            else{ mProgressDialog.setMessage(waitAudio); }
        }
    }
    //endregion

    //region Fragment连接周期事件重写
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // PageItem is rebuilt here, so every view reference in the fragment belongs to the view
        // returned now.
        View rootView = inflater.inflate(R.layout.fragment_note, container, false);
        mPageItem = new PageItem(rootView);
        return rootView;
    }

    /**
     * Runs before onCreateView, so the display size and recorder set here are ready when the view
     * and the first frame size are built.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.v(TAG, "onAttach");
        mInsertBitmap = null;
        ((MainActivity) activity).onSectionAttached(TAG);

        // Display size is read once per attach and used both for frame sizing in initSceneType and
        // for photo decode bounds.
        DisplayMetrics metric = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
        mDisplayWidth = metric.widthPixels;
        mDisplayHeight = metric.heightPixels;

        mTimeShowFormat.setTimeZone(TimeZone.getTimeZone("GMT0"));
        // Can still be null while the service is binding; initPenService fetches it again from
        // onResume.
        mPenService = MicrocClassApplication.getInstance().getPenService();// 获取全局Service对象

        int recordLevel = MicrocClassApplication.getInstance().getRecordLevel();
        // The module is given its photo and video directories and the application's record level
        // before init is called.
        mImageRecordModule = new ImageRecordModule(this);
        mImageRecordModule.setSavePhotoDir(FileUtils.getSavePath("photo"));// 设置保存图片目录
        mImageRecordModule.setSaveVideoDir(FileUtils.getSavePath("video"));// 设置保存视频目录
        mImageRecordModule.setRecordLevel(recordLevel);
        mImageRecordModule.init(); // 初始化
    }

    @Override
    public void onDetach() {
        Log.v(TAG, "onDetach");
        // Checks the module's own flag so an active video is ended even if this fragment's flag
        // disagrees.
        if(mImageRecordModule != null && mImageRecordModule.getIsRecording()){// 结束录制
            mImageRecordModule.endRecord();// 录制视频结束
        }
        super.onDetach();
    }

    @Override
    public void onResume() {
        // Starts the service check; scene and view setup then happen in isPenServiceReady,
        // possibly after several polls.
        super.onResume();
        Log.v(TAG, "onResume");
        initPenService();
    }

    @Override
    public void onPause() {
        // The recording is paused, not ended, so the user can continue it with the pause button
        // after returning.
        if(isRecording){ pauseRecord(); }// 暂停录制
        // Listeners are removed so pen events do not reach views that are paused; initView
        // registers them again on resume. While the service is still binding there is none yet.
        if(mPenService != null){
            mPenService.setOnConnectStateListener(null);// 注销连接状态监听
            mPenService.setOnPointChangeListener(null);// 注销笔迹改变监听器
        }
        super.onPause();
    }

    /**
     * Only RESULT_OK is handled: the gallery returns a content Uri in data, while the camera
     * result ignores data and reads the temporary file passed in EXTRA_OUTPUT.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.v(TAG, "resultCode:" + resultCode);
        if(resultCode == Activity.RESULT_OK){
            Uri uri = null;
            if(requestCode == SELECT_PICTURE && data != null) {// 选择图片后事件
                uri = data.getData();
            }else if(requestCode == SELECT_CAMERA){
                String outFilePath = FileUtils.getSavePath("buffer") + TMP_CAMERA_IMAGE_NAME;
                uri = Uri.fromFile(new File(outFilePath));
            }
            if(uri != null) {
                try {
                    // Decoding uses half the display size as bounds, for example 540x960 on a
                    // 1080x1920 screen; the bitmap is not placed here but by initView when the
                    // fragment resumes.
                    mInsertBitmap = BitmapUtil.safeDecodeStream(getActivity(), uri, mDisplayWidth/2, mDisplayHeight/2);// 取得图片宽高，使图片宽高不能大于屏幕宽高
                } catch (Exception e) {
                    // On a decode failure a toast is shown and mInsertBitmap keeps its previous
                    // value.
                    Toast.makeText(getActivity(), R.string.error_insert_image, Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        }
    }
    //endregion

    //region 画笔数据接口
    @Override
    public MultipleCanvasView.PenModel getPenModel() {
        // Every page draws with the same water pen model.
        return MultipleCanvasView.PenModel.WaterPen;
    }

    @Override
    public int getPenWeight() {
        return mCurrPenWeight;
    }

    @Override
    public int getPenColor() {
        return mCurrPenColor;
    }

    @Override
    public int getPenCanvasWidth() {
        // Pages size themselves from the window size, so they match the canvasLayout size set in
        // initView.
        return mCanvasSizeObject.windowWidth;
    }

    @Override
    public int getPenCanvasHeight() {
        return mCanvasSizeObject.windowHeight;
    }

    @Override
    public boolean getIsRubber() {
        return mCurrRubberStatus;
    }
    //endregion

    @Override
    public void penRouteStatus(boolean isRoute) {
    }

    //region 按钮单击事件

    @Override
    public void onClick(View v) {
        // Toolbar buttons that own a submenu first close the other menus, then toggle their own;
        // submenu items apply a setting and hide their menu.
        switch (v.getId()){
            case R.id.offlineBut:
                // The offline button is hidden while a scan runs; initOfflineButStatus shows it
                // again on the next connection state change or initView if no device is connected.
                mPageItem.offlineBut.setVisibility(View.GONE);
                mPenService.scanDevice(null);// 自动搜索未连接上的笔迹设备
                break;
            case R.id.penLineBut:
                closeAllMenus(R.id.penLineMore);
                // Any state other than GONE becomes GONE, and GONE becomes VISIBLE.
                mPageItem.penLineMore.setVisibility(mPageItem.penLineMore.getVisibility() != View.GONE ? View.GONE : View.VISIBLE);
                break;
            case R.id.penLineBut1:
                mPageItem.penLineBut.setImageResource(R.drawable.ic_pen_line1);
                // The three line buttons map to weights 1, 3 and 5 and also set the toolbar icon
                // to the chosen line.
                changePenLine(1);
                break;
            case R.id.penLineBut2:
                mPageItem.penLineBut.setImageResource(R.drawable.ic_pen_line2);
                changePenLine(3);
                break;
            case R.id.penLineBut3:
                mPageItem.penLineBut.setImageResource(R.drawable.ic_pen_line3);
                changePenLine(5);
                break;
            case R.id.penColorBut:
                closeAllMenus(R.id.penColorMore);
                mPageItem.penColorMore.setVisibility(mPageItem.penColorMore.getVisibility() != View.GONE ? View.GONE : View.VISIBLE);
                break;
            case R.id.penColorBut1:
                changePenColor(Color.BLACK);
                break;
            case R.id.penColorBut2:
                changePenColor(Color.WHITE);
                break;
            case R.id.penColorBut3:
                changePenColor(Color.RED);
                break;
            case R.id.penColorBut4:
                changePenColor(Color.YELLOW);
                break;
            case R.id.penColorBut5:
                changePenColor(Color.BLUE);
                break;
            case R.id.penRubberBut:
                closeAllMenus(R.id.penRubberMore);
                // While the eraser is on, this button switches it off instead of opening the menu.
                if(mCurrRubberStatus){ changeRubberStatus(false); }
                else {
                    mPageItem.penRubberMore.setVisibility(mPageItem.penRubberMore.getVisibility() != View.GONE ? View.GONE : View.VISIBLE);
                }
                break;
            case R.id.penRubberBut1:
                changeRubberStatus(true);
                break;
            case R.id.penRubberBut2:
                cleanCurrPenCanvas();
                break;
            case R.id.penRubberBut3:
                cleanCurrCanvasShape();
                break;
            case R.id.penRubberBut4:
                cleanCurrCanvasPhoto();
                break;
            case R.id.shapeBut:
                closeAllMenus(R.id.shapeMore);
                setEditPhotoState(false);
                // Shape mode works the same way: a second press stops drawing shapes instead of
                // reopening the menu, and photo editing is always left first.
                if(mCurrInsertShape != ShapeView.ShapeModel.None){ stopInsertShape(); }
                else{ mPageItem.shapeMore.setVisibility(mPageItem.shapeMore.getVisibility() != View.GONE ? View.GONE : View.VISIBLE); }
                break;
            case R.id.shapeLineBut:
                changeInsertShape(ShapeView.ShapeModel.Line, false);
                break;
            case R.id.shapeRectBut:
                changeInsertShape(ShapeView.ShapeModel.Rect, false);
                break;
            case R.id.shapeRectFillBut:
                changeInsertShape(ShapeView.ShapeModel.Rect, true);
                break;
            case R.id.shapeRoundBut:
                changeInsertShape(ShapeView.ShapeModel.Circle, false);
                break;
            case R.id.shapeRoundFillBut:
                changeInsertShape(ShapeView.ShapeModel.Circle, true);
                break;
            case R.id.insertPhotoBut:
                // A press while editing photos leaves edit mode; otherwise shape mode is stopped
                // and the menu opens only if the current page has fewer than ten photos.
                if(isInsertPhoto){ setEditPhotoState(false); }
                else{
                    closeAllMenus(R.id.insertPhotoMore);
                    stopInsertShape();
                    if(getCurrCanvasView().getPhotoCount() >= VALUE_PHOTO_MAX){
                        alertError(String.format(getString(R.string.error_photo_max), VALUE_PHOTO_MAX));
                    }else {
                        // Here INVISIBLE also counts as hidden, so the menu toggles on VISIBLE
                        // rather than on GONE like the others.
                        mPageItem.insertPhotoMore.setVisibility(mPageItem.insertPhotoMore.getVisibility() != View.VISIBLE ? View.VISIBLE : View.GONE);
                    }
                }
                break;
            case R.id.insertFolderPhotoBut:
                insertFolderPhoto();
                // The menu closes right after the picker starts; the chosen photo comes back later
                // through onActivityResult.
                mPageItem.insertPhotoMore.setVisibility(View.GONE);
                break;
            case R.id.insertCameraPhotoBut:
                insertCameraPhoto();
                mPageItem.insertPhotoMore.setVisibility(View.GONE);
                break;
            case R.id.selectPhotoBut:
                setEditPhotoState(true);
                mPageItem.insertPhotoMore.setVisibility(View.GONE);
                break;
            case R.id.cameraBut:
                // The module saves the snapshot into the photo directory set in onAttach and
                // reports success as a boolean.
                int resultId = mImageRecordModule.saveSnapshot() ? R.string.success_snapshot : R.string.error_snapshot;
                Toast.makeText(getActivity(), resultId, Toast.LENGTH_LONG).show();
                break;
            case R.id.screenBut:
                changeScreenType();// 屏幕方向改变
                break;
            case R.id.pauseBut:
                changePauseState();
                break;
            case R.id.recordBut:
                // The same button starts and stops recording, based on the fragment's flag.
                startRecord(!isRecording);
                break;
            case R.id.delCanvasBut:
                delCurrCanvasView();
                break;
            case R.id.firstBut:
                firstPenCanvas();
                break;
            case R.id.previousBut:
                previousPenCanvas();
                break;
            case R.id.nextBut:
                nextPenCanvas();
                break;
            case R.id.lastBut:
                lastPenCanvas();
                break;
            case R.id.drawerBut:
                ((MainActivity) getActivity()).showDrawerMenus();
                break;
        }
    }
    //endregion

    // 是否正在录制视频
    public boolean getIsRecording(){ return isRecording; }

    /**
     * 初始化整个页面
     */
    private void initSceneType(){
        // A scene of NOTHING falls back to A4; in landscape A4 and A5 become their horizontal
        // variants and in portrait the reverse, so the paper always follows the screen, and the
        // 100 dp toolbar is subtracted from the width in landscape but from the height in
        // portrait, with the status bar always taken from the height.
        SceneType sceneType = mPenService.getSceneType();// 取得笔纸规格
        if(sceneType == SceneType.NOTHING){ sceneType = SceneType.A4; }

        int windowTop = MicrocClassApplication.getInstance().statusBarHeight;
        int menuHeight = SystemUtil.dip2px(getActivity(), 100);
        Log.v(TAG, "window top:" + windowTop);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (sceneType == SceneType.A4) {
                sceneType = SceneType.A4_horizontal;
            }
            if (sceneType == SceneType.A5) {
                sceneType = SceneType.A5_horizontal;
            }
            // The icon shown in each orientation marks which way the screen button will switch.
            mPageItem.screenBut.setImageResource(R.drawable.ic_landscape);// 横屏切到竖屏

            mCanvasSizeObject.frameWidth = mDisplayWidth - menuHeight;
            mCanvasSizeObject.frameHeight = mDisplayHeight - windowTop;
        }else{
            if (sceneType == SceneType.A4_horizontal) {
                sceneType = SceneType.A4;
            }
            if (sceneType == SceneType.A5_horizontal) {
                sceneType = SceneType.A5;
            }
            mPageItem.screenBut.setImageResource(R.drawable.ic_portrait);// 竖屏切到横屏

            // For example, on a 1080x1920 portrait screen with 300 px of toolbar and a 75 px
            // status bar the frame is 1080x1545.
            mCanvasSizeObject.frameWidth = mDisplayWidth;
            mCanvasSizeObject.frameHeight = mDisplayHeight - (menuHeight + windowTop);
        }
        // The adjusted scene is written back before initView, which reads the scene width and
        // height from the service.
        mPenService.setSceneType(sceneType);// 设置笔纸规格

        initView();
    }

    /**
     * 初化界面大小
     */
    private void initView(){
        // Listeners are registered here on every resume because onPause removes them.
        mPenService.setOnConnectStateListener(onConnectStateListener);
        mPenService.setOnPointChangeListener(onPointChangeListener);

        mCanvasSizeObject.sceneWidth = mPenService.getSceneWidth();
        mCanvasSizeObject.sceneHeight = mPenService.getSceneHeight();
        // initWindowSize runs only after both the frame size from initSceneType and the scene size
        // here are set, and the window size it leaves is used for layout, pages and recording.
        mCanvasSizeObject.initWindowSize();

        int recordLevel = mImageRecordModule.getRecordLevel();
        // Levels below 21 also set a zoom size from the record level; from 21 up the zoom size is
        // left as is, and startRecord uses it only when both zoom values are positive.
        if(recordLevel < 21){ mCanvasSizeObject.setWindowZoomSize(RecordLevel.getFrameProgressive(recordLevel)); }

        Log.v(TAG, "sceneWidth:" + mCanvasSizeObject.sceneWidth + ",sceneHeight:" + mCanvasSizeObject.sceneHeight);
        Log.v(TAG, "DisplayWidth:" + mDisplayWidth + ",DisplayHeight:" + mDisplayHeight);
        Log.v(TAG, "windowWidth:" + mCanvasSizeObject.windowWidth + ",windowHeight:" + mCanvasSizeObject.windowHeight);
        Log.v(TAG, "zoomWidth:" + mCanvasSizeObject.zoomWidth + ",zoomHeight:" + mCanvasSizeObject.zoomHeight);

        // canvasLayout gets exactly the window size, so captured frames match the size given to
        // setRecordSize.
        RelativeLayout.LayoutParams canvasLayoutPar = new RelativeLayout.LayoutParams(mCanvasSizeObject.windowWidth, mCanvasSizeObject.windowHeight);
        mPageItem.canvasLayout.setLayoutParams(canvasLayoutPar);

        // On the first run there are no pages, so this creates the first one; on later resumes it
        // just shows the current page again.
        selectPenCanvas(mSelectPenCanvasIndex);

        initOfflineButStatus();

        if(mInsertBitmap != null){
            // Photo editing is switched on before the photo is inserted on the current page.
            setEditPhotoState(true);
            currCanvasInsertPhoto(mInsertBitmap);// 在视图上插入图片
            if(mInsertBitmap.isRecycled()){ mInsertBitmap.recycle(); }
            // Clearing the reference makes the photo go in only once, even though initView runs on
            // every resume.
            mInsertBitmap = null;
        }
    }

    /**
     * 判断连接状态离线按钮是否显示
     */
    private void initOfflineButStatus(){
        // The offline button shows only when the service reports no connected device.
        DeviceObject deviceObject = mPenService.getConnectDevice();
        if(deviceObject != null){ mPageItem.offlineBut.setVisibility(View.GONE); }
        else{ mPageItem.offlineBut.setVisibility(View.VISIBLE); }
    }

    /**
     * A valid index shows that page and hides the rest; an out-of-range index with ten pages is
     * clamped and an error shown; otherwise a new page is made, appended for an index past the end
     * or put first for a negative one. With 3 pages, index 3 adds a fourth page and shows "4 / 4",
     * and index -1 adds a page in front and shows "1 / 4".
     */
    private void selectPenCanvas(int index){
        int viewCount = mPageItem.penCanvases.getChildCount();
        if(viewCount > 0 && index >= 0 && index < viewCount){// 显示某一个视图，隐藏其它视图
            for(int i = 0; i < viewCount; i++){
                if(i == index){ mPageItem.penCanvases.getChildAt(i).setVisibility(View.VISIBLE); }
                else{ mPageItem.penCanvases.getChildAt(i).setVisibility(View.GONE); }
            }
        }else if(viewCount >= VALUE_PAGE_MAX){
            // Clamping keeps the index on the page that is already visible, so visibility need not
            // change here.
            if(mSelectPenCanvasIndex < 0){ mSelectPenCanvasIndex = 0; }
            if(mSelectPenCanvasIndex >= viewCount){ mSelectPenCanvasIndex = viewCount - 1; }
            alertError(getString(R.string.error_page_max));
        }else{
            // The new page takes this fragment as its settings source, so it starts with the
            // current pen, color and eraser state.
            MultipleCanvasView newView = new MultipleCanvasView(getActivity(), this);
            if(index >= viewCount){// 插入一个新视图放到最后
                mSelectPenCanvasIndex = viewCount;
                mPageItem.penCanvases.addView(newView);
                // New views start visible, so only the older pages need hiding.
                for(int i = 0; i < viewCount; i++){ mPageItem.penCanvases.getChildAt(i).setVisibility(View.GONE); }
            }else{// 插入一个新的视图放到第一
                mSelectPenCanvasIndex = 0;
                mPageItem.penCanvases.addView(newView, 0);
                // After inserting at 0 the old pages occupy 1..viewCount, so all of them are
                // hidden and only the new first page stays visible.
                for(int i = 1; i <= viewCount; i++){ mPageItem.penCanvases.getChildAt(i).setVisibility(View.GONE); }
            }
        }
        // The label is 1-based, showing the current page over the page count.
        mPageItem.pageInfoText.setText((mSelectPenCanvasIndex + 1) + " / " + mPageItem.penCanvases.getChildCount());
    }

    /**
     * 删除当前画布
     */
    private void delCurrCanvasView(){
        // The last page is never deleted; its content is cleared before removal, and the following
        // page slides into the freed index.
        if(mPageItem.penCanvases.getChildCount() > 1){
            MultipleCanvasView currView = getCurrCanvasView();
            currView.cleanAll();
            mPageItem.penCanvases.removeView(currView);
            // Deleting the last of 3 pages at index 2 moves the selection to index 1; deleting a
            // middle page keeps the index and shows the next page.
            if(mSelectPenCanvasIndex >= mPageItem.penCanvases.getChildCount()){ mSelectPenCanvasIndex = mPageItem.penCanvases.getChildCount() - 1; }
            selectPenCanvas(mSelectPenCanvasIndex);
        }else{
            alertError(getString(R.string.error_del_view_lose));
        }
    }

    /**
     * When no page exists yet, one is created first; otherwise callers rely on
     * mSelectPenCanvasIndex already being in range.
     */
    private MultipleCanvasView getCurrCanvasView(){
        if(mPageItem.penCanvases.getChildCount() < 1){
            mSelectPenCanvasIndex = 0;
            selectPenCanvas(mSelectPenCanvasIndex);
        }
        return (MultipleCanvasView) mPageItem.penCanvases.getChildAt(mSelectPenCanvasIndex);
    }

    /**
     * Photo editing is ended on the page being left, since setEditPhotoState only acts on the
     * current page; going back from the first page reaches -1, which adds a new page in front
     * while under the limit.
     */
    private void previousPenCanvas(){
        setEditPhotoState(false);
        --mSelectPenCanvasIndex;
        selectPenCanvas(mSelectPenCanvasIndex);
    }

    /**
     * Going past the last page adds a new page at the end while under the limit.
     */
    private void nextPenCanvas(){
        setEditPhotoState(false);
        ++mSelectPenCanvasIndex;
        selectPenCanvas(mSelectPenCanvasIndex);
    }

    private void firstPenCanvas(){
        setEditPhotoState(false);
        mSelectPenCanvasIndex = 0;
        selectPenCanvas(mSelectPenCanvasIndex);
    }

    /**
     * With a single page this selects index 0.
     */
    private void lastPenCanvas(){
        setEditPhotoState(false);
        mSelectPenCanvasIndex = mPageItem.penCanvases.getChildCount() - 1;
        selectPenCanvas(mSelectPenCanvasIndex);
    }

    /**
     * 开始或结束录制
     * @param isStart
     */
    private void startRecord(boolean isStart){
        // The flag is set first; stopping resets the buttons and ends the module's recording,
        // after which encoding progress arrives through videoCodeState. Starting uses the zoom
        // size when both zoom values are positive, else the window size, and any failure resets
        // the flag and shows an error.
        isRecording = isStart;
        if (!isStart) {
            mPageItem.pauseBut.setImageResource(R.drawable.ic_pause);
            mPageItem.recordBut.setBackgroundResource(R.drawable.record_start);
            mImageRecordModule.endRecord();// 录制视频结束
        } else {
            boolean setRecordSizeSuccess;
            if(mCanvasSizeObject.zoomWidth > 0 && mCanvasSizeObject.zoomHeight > 0){
                setRecordSizeSuccess = mImageRecordModule.setRecordSize(mCanvasSizeObject.windowWidth, mCanvasSizeObject.windowHeight
                        , mCanvasSizeObject.zoomWidth, mCanvasSizeObject.zoomHeight);
            }else{
                setRecordSizeSuccess = mImageRecordModule.setRecordSize(mCanvasSizeObject.windowWidth, mCanvasSizeObject.windowHeight);
            }
            if (setRecordSizeSuccess && mImageRecordModule.startRecord()) {// 录制视频开始
                mPageItem.recordBut.setBackgroundResource(R.drawable.record_end);
            }else{
                isRecording = false;
                alertError(getString(R.string.error_record_start));
            }
        }
        // The pause button is shown only while recording, and the screen-rotation button only
        // while not recording.
        mPageItem.pauseBut.setVisibility(isRecording ? View.VISIBLE : View.GONE);
        mPageItem.screenBut.setVisibility(!isRecording ? View.VISIBLE : View.GONE);
    }

    /**
     * Only pauses; a recording already paused stays paused.
     */
    private void pauseRecord(){
        if(!mImageRecordModule.getIsPause()){ changePauseState(); }
    }

    /**
     * Flips the module's pause state; the icon shows what the next press will do, play while
     * paused and pause while running.
     */
    private void changePauseState(){
        if(mImageRecordModule.getIsPause()){
            mImageRecordModule.setIsPause(false);
            mPageItem.pauseBut.setImageResource(R.drawable.ic_pause);
        }else{
            mImageRecordModule.setIsPause(true);
            mPageItem.pauseBut.setImageResource(R.drawable.ic_play);
        }
    }

    /**
     * 关闭除自身外的所有菜单
     * @param excludeId
     */
    private void closeAllMenus(int excludeId){
        // Each menu is compared by its layout id, not by the id of the button that opened it.
        if(excludeId != R.id.penLineMore){ mPageItem.penLineMore.setVisibility(View.GONE); }
        if(excludeId != R.id.penColorMore){ mPageItem.penColorMore.setVisibility(View.GONE); }
        if(excludeId != R.id.penRubberMore){ mPageItem.penRubberMore.setVisibility(View.GONE); }
        if(excludeId != R.id.shapeMore){ mPageItem.shapeMore.setVisibility(View.GONE); }
        if(excludeId != R.id.insertPhotoMore){ mPageItem.insertPhotoMore.setVisibility(View.GONE); }
    }

    /**
     * The weight is applied to every existing page, and pages made later read it through
     * getPenWeight.
     */
    private void changePenLine(int weight){
        setEditPhotoState(false);
        mCurrPenWeight = weight;
        for(int i = 0; i < mPageItem.penCanvases.getChildCount(); i++){
            ((MultipleCanvasView)mPageItem.penCanvases.getChildAt(i)).setPenWeight(mCurrPenWeight);
        }
        mPageItem.penLineMore.setVisibility(View.GONE);
    }

    private void changePenColor(int color){
        setEditPhotoState(false);
        mCurrPenColor = color;
        for(int i = 0; i < mPageItem.penCanvases.getChildCount(); i++){
            ((MultipleCanvasView)mPageItem.penCanvases.getChildAt(i)).setPenColor(mCurrPenColor);
        }
        // The swatch next to the color button shows the chosen color.
        mPageItem.penColorSelect.setBackgroundColor(mCurrPenColor);
        mPageItem.penColorMore.setVisibility(View.GONE);
    }

    /**
     * Turning the eraser on also stops shape mode; the state is applied to every page and the
     * button stays highlighted while it is on.
     */
    private void changeRubberStatus(boolean isRubber){
        setEditPhotoState(false);
        mCurrRubberStatus = isRubber;
        if(mCurrRubberStatus){
            stopInsertShape();
            mPageItem.penRubberBut.setBackgroundResource(R.color.bg_click_but);
        }else{
            mPageItem.penRubberBut.setBackgroundResource(R.drawable.but_style_bg);
        }
        for(int i = 0; i < mPageItem.penCanvases.getChildCount(); i++){
            ((MultipleCanvasView)mPageItem.penCanvases.getChildAt(i)).setIsRubber(mCurrRubberStatus);
        }
        mPageItem.penRubberMore.setVisibility(View.GONE);
    }

    private void stopInsertShape(){
        changeInsertShape(ShapeView.ShapeModel.None, false);
    }

    /**
     * The fill flag changes the icon only for rectangles and circles, and it is passed to every
     * page with the shape; None restores the plain icon and background.
     */
    private void changeInsertShape(ShapeView.ShapeModel shape, boolean isFill){
        mCurrInsertShape = shape;
        switch (mCurrInsertShape){
            case Line:
                mPageItem.shapeBut.setImageResource(R.drawable.ic_shape_line);
                mPageItem.shapeBut.setBackgroundResource(R.color.bg_click_but);
                break;
            case Rect:
                mPageItem.shapeBut.setImageResource(isFill ? R.drawable.ic_shape_rect_fill : R.drawable.ic_shape_rect);
                mPageItem.shapeBut.setBackgroundResource(R.color.bg_click_but);
                break;
            case Circle:
                mPageItem.shapeBut.setImageResource(isFill ? R.drawable.ic_shape_round_fill : R.drawable.ic_shape_round);
                mPageItem.shapeBut.setBackgroundResource(R.color.bg_click_but);
                break;
            default:
                mPageItem.shapeBut.setImageResource(R.drawable.ic_shape);
                mPageItem.shapeBut.setBackgroundResource(R.drawable.but_style_bg);
                break;
        }
        for(int i = 0; i < mPageItem.penCanvases.getChildCount(); i++){
            ((MultipleCanvasView)mPageItem.penCanvases.getChildAt(i)).setInsertShape(mCurrInsertShape, isFill);
        }
        mPageItem.shapeMore.setVisibility(View.GONE);
    }

    /**
     * 改变屏幕方向
     */
    private void changeScreenType(){
        // Asks for confirmation, then requests the orientation opposite to the current one.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setTitle(R.string.title);
        dialogBuilder.setMessage(R.string.title_check_scene_change);
        dialogBuilder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }else{
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            }
        });
        dialogBuilder.setNegativeButton(R.string.cancel, null);
        dialogBuilder.show();
    }

    /**
     * 清空当前画布内容
     */
    private void cleanCurrPenCanvas(){
        // Clears drawn strokes on the current page only, as do the shape and photo variants below
        // for their content.
        MultipleCanvasView canvasView = getCurrCanvasView();
        canvasView.cleanAllDraw();
        mPageItem.penRubberMore.setVisibility(View.GONE);
    }

    /**
     * 清空当前画布图形
     */
    private void cleanCurrCanvasShape(){
        MultipleCanvasView canvasView = getCurrCanvasView();
        canvasView.cleanAllShape();
        mPageItem.penRubberMore.setVisibility(View.GONE);
    }

    /**
     * 清空当前画布图片
     */
    private void cleanCurrCanvasPhoto(){
        MultipleCanvasView canvasView = getCurrCanvasView();
        canvasView.cleanAllPhoto();
        mPageItem.penRubberMore.setVisibility(View.GONE);
    }

    /**
     * 当前画布插入图片
     * @param bitmap
     */
    private void currCanvasInsertPhoto(Bitmap bitmap){
        // A null bitmap is ignored; otherwise it is scaled with the display height as the bound
        // and placed on the current page.
        if(bitmap != null){
            Bitmap scaledBitmap = BitmapUtil.zoomBitmap(bitmap, mDisplayHeight);
            MultipleCanvasView canvasView = getCurrCanvasView();
            canvasView.insertPhoto(scaledBitmap);
        }
    }

    /**
     * The button look and menu are shared, but the edit state reaches only the current page, which
     * is why page changes turn it off before switching.
     */
    private void setEditPhotoState(boolean isEnable){
        isInsertPhoto = isEnable;
        mPageItem.insertPhotoBut.setImageResource(isEnable ? R.drawable.ic_image_select : R.drawable.ic_image);
        mPageItem.insertPhotoBut.setBackgroundResource(isEnable ? R.color.bg_click_but : R.drawable.but_style_bg);
        if(!isEnable){
            mPageItem.insertPhotoMore.setVisibility(View.GONE);
        }
        getCurrCanvasView().setPhotoEditState(isEnable);
    }

    private void insertFolderPhoto(){
        System.gc();
        // Asks any app that can return an openable image; the result comes back with
        // SELECT_PICTURE.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, getString(R.string.please_select_image)), SELECT_PICTURE);
    }

    private void insertCameraPhoto(){
        System.gc();
        // The temporary file is created ahead of time and its Uri handed to the camera app;
        // onActivityResult reads the same path back, and a failed create is only logged.
        String outFilePath = FileUtils.getSavePath("buffer") + TMP_CAMERA_IMAGE_NAME;
        File saveFile = new File(outFilePath);
        if (!saveFile.exists()) {
            try {
                saveFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(saveFile));
        startActivityForResult(intent, SELECT_CAMERA);
    }

    /**
     * 初始化PenService，加载服务参数
     */
    private void initPenService(){
        // If the application has no service yet, it is asked to bind the USB pen service, and the
        // readiness check then polls for it.
        if(mPenService == null) {
            mPenService = MicrocClassApplication.getInstance().getPenService();
        }
        if(mPenService == null){
            MicrocClassApplication.getInstance().bindPenService("com.smart.pen.core.services.UsbPenService");// 加载搜索服务
        }
        isPenServiceReady();
    }

    /**
     * 判断是否绑定成功
     */
    private void isPenServiceReady(){
        // The service is fetched fresh on each check; once present, the wait dialog is closed and
        // scene setup begins.
        mPenService = MicrocClassApplication.getInstance().getPenService();
        if(mPenService != null){
            dismissProgressDialog();
            initSceneType();
        }else {
            // The wait dialog is shown once and reused across retries.
            if (mProgressDialog == null) {
                mProgressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.wait_service_bind), true);
            }
            View fragmentView = getView();
            // Retries every 500 ms through the fragment's view with no limit; if the view is gone
            // the checks stop with a load error.
            if(fragmentView != null){ fragmentView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isPenServiceReady();
                }
            }, 500); }
            else{
                dismissProgressDialog();
                alertError(getString(R.string.error_load));
            }
        }
    }

    /**
     * 弹出错误信息
     * @param errorMessage
     */
    private void alertError(String errorMessage){
        // The dialog only shows the message; its OK button just closes it.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setTitle(R.string.title);
        dialogBuilder.setMessage(errorMessage);
        dialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialogBuilder.show();
    }

    /**
     * 手动释放进度条对象
     */
    private void dismissProgressDialog(){
        // The dialog is dismissed only if showing, but the reference is always cleared so a new
        // one is created next time.
        if(mProgressDialog != null){
            if(mProgressDialog.isShowing()){ mProgressDialog.dismiss(); }
            mProgressDialog = null;
        }
    }

    //=================================================================================
    // 监听事件
    //=================================================================================

    /**
     * 添加笔连接状态事件
     */
    private Listeners.OnConnectStateListener onConnectStateListener = new Listeners.OnConnectStateListener() {
        // Every state change refreshes the offline button; only CONNECTED and DISCONNECTED also
        // show a toast.
        @Override
        public void stateChange(String address, ConnectState state) {
            initOfflineButStatus();
            switch (state) {
                case CONNECTED:
                    Toast.makeText(getActivity(), R.string.pen_connected, Toast.LENGTH_LONG).show();
                    break;
                case DISCONNECTED:
                    Toast.makeText(getActivity(), R.string.pen_disconnected, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    /**
     * 添加点坐标改变事件
     */
    private Listeners.OnPointChangeListener onPointChangeListener = new Listeners.OnPointChangeListener() {
        @Override
        public void change(PointObject point) {
            // Each point that reports low battery shows a toast.
            if(point.battery == BatteryState.LOW){// 电池电量不足
                Toast.makeText(getActivity(), R.string.pen_battery_low, Toast.LENGTH_LONG).show();
            }
            // Pen coordinates are scaled to the current page's window size, moved onto the PenView
            // cursor, and drawn on the current page only, with isRoute passed through.
            int sceneX = point.getSceneX(getCurrCanvasView().getWindowWidth());
            int sceneY = point.getSceneY(getCurrCanvasView().getWindowHeight());
            mPageItem.penView.bitmapX = sceneX;
            mPageItem.penView.bitmapY = sceneY;
            mPageItem.penView.isRoute = point.isRoute;
            mPageItem.penView.invalidate();

            getCurrCanvasView().drawLine(sceneX, sceneY, point.isRoute);
        }
    };
}
