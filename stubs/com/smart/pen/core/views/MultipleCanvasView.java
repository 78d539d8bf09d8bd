/*
 * Stand-in for the USB pen SDK's page view, which no registry serves; written from this app's
 * calls. One page of the window's size with three layers that clean apart: photos at the bottom,
 * shapes above them and the pen's drawing on top.
 */
package com.smart.pen.core.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class MultipleCanvasView extends FrameLayout {

    public enum PenModel {
        WaterPen
    }

    public interface CanvasManageInterface {
        PenModel getPenModel();

        int getPenWeight();

        int getPenColor();

        int getPenCanvasWidth();

        int getPenCanvasHeight();

        boolean getIsRubber();

        void penRouteStatus(boolean isRoute);
    }

    /** The rubber is this many times wider than the pen. */
    private static final int RUBBER_SCALE = 10;

    private final CanvasManageInterface mCanvasManage;
    private final int mWindowWidth;
    private final int mWindowHeight;
    private final FrameLayout mPhotoLayer;
    private final FrameLayout mShapeLayer;
    private final Bitmap mDrawBitmap;
    private final Canvas mDrawCanvas;
    private final View mDrawLayer;
    private final Paint mPenPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mPenWeight;
    private boolean mIsRubber;
    private ShapeView.ShapeModel mShapeModel = ShapeView.ShapeModel.None;
    private boolean mShapeFill;
    private ShapeView mCurrShape;
    private boolean mIsRoute;
    private int mDownX, mDownY, mLastX, mLastY;
    private boolean mPhotoEditState;
    private View mDragPhoto;
    private float mDragX, mDragY;

    public MultipleCanvasView(Context context, CanvasManageInterface canvasManage) {
        super(context);
        mCanvasManage = canvasManage;
        mWindowWidth = canvasManage.getPenCanvasWidth();
        mWindowHeight = canvasManage.getPenCanvasHeight();
        setLayoutParams(new ViewGroup.LayoutParams(mWindowWidth, mWindowHeight));
        setBackgroundColor(Color.WHITE);

        mPhotoLayer = new FrameLayout(context);
        mShapeLayer = new FrameLayout(context);
        mDrawBitmap = Bitmap.createBitmap(Math.max(mWindowWidth, 1), Math.max(mWindowHeight, 1), Bitmap.Config.ARGB_8888);
        mDrawCanvas = new Canvas(mDrawBitmap);
        mDrawLayer = new View(context) {
            @Override
            protected void onDraw(Canvas canvas) {
                canvas.drawBitmap(mDrawBitmap, 0, 0, null);
            }
        };
        addView(mPhotoLayer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mShapeLayer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mDrawLayer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mPenPaint.setStyle(Paint.Style.STROKE);
        mPenPaint.setStrokeCap(Paint.Cap.ROUND);
        mPenPaint.setStrokeJoin(Paint.Join.ROUND);
        setPenColor(canvasManage.getPenColor());
        setPenWeight(canvasManage.getPenWeight());
        setIsRubber(canvasManage.getIsRubber());
    }

    public int getWindowWidth() {
        return mWindowWidth;
    }

    public int getWindowHeight() {
        return mWindowHeight;
    }

    public void setPenWeight(int weight) {
        mPenWeight = weight;
        mPenPaint.setStrokeWidth(mIsRubber ? weight * RUBBER_SCALE : weight);
    }

    public void setPenColor(int color) {
        mPenPaint.setColor(color);
    }

    public void setIsRubber(boolean isRubber) {
        mIsRubber = isRubber;
        mPenPaint.setXfermode(isRubber ? new PorterDuffXfermode(PorterDuff.Mode.CLEAR) : null);
        setPenWeight(mPenWeight);
    }

    /**
     * With a shape other than None, the next stroke places that shape instead of drawing.
     */
    public void setInsertShape(ShapeView.ShapeModel shapeModel, boolean isFill) {
        mShapeModel = shapeModel;
        mShapeFill = isFill;
    }

    /**
     * Takes one pen report in window units: a stroke runs from pen down to pen up.
     */
    public void drawLine(int x, int y, boolean isRoute) {
        if (!isRoute) {
            if (mIsRoute) {
                mIsRoute = false;
                mCurrShape = null;
                mCanvasManage.penRouteStatus(false);
            }
            return;
        }
        if (!mIsRoute) {
            mIsRoute = true;
            mDownX = mLastX = x;
            mDownY = mLastY = y;
            mCanvasManage.penRouteStatus(true);
            if (mShapeModel != ShapeView.ShapeModel.None) {
                mCurrShape = new ShapeView(getContext(), mShapeModel, mShapeFill, mPenPaint.getColor(), mPenWeight);
                mShapeLayer.addView(mCurrShape, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
        }
        if (mCurrShape != null) {
            mCurrShape.setPoints(mDownX, mDownY, x, y);
        } else {
            mDrawCanvas.drawLine(mLastX, mLastY, x, y, mPenPaint);
            mDrawLayer.invalidate();
        }
        mLastX = x;
        mLastY = y;
    }

    public void insertPhoto(Bitmap bitmap) {
        ImageView photo = new ImageView(getContext());
        photo.setImageBitmap(bitmap);
        mPhotoLayer.addView(photo, new LayoutParams(bitmap.getWidth(), bitmap.getHeight()));
    }

    public int getPhotoCount() {
        return mPhotoLayer.getChildCount();
    }

    /**
     * While on, a touch drags the topmost photo under it.
     */
    public void setPhotoEditState(boolean isEdit) {
        mPhotoEditState = isEdit;
        mDragPhoto = null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return mPhotoEditState;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mPhotoEditState) {
            return super.onTouchEvent(event);
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDragPhoto = null;
                for (int i = mPhotoLayer.getChildCount() - 1; i >= 0 && mDragPhoto == null; i--) {
                    View photo = mPhotoLayer.getChildAt(i);
                    float left = photo.getLeft() + photo.getTranslationX();
                    float top = photo.getTop() + photo.getTranslationY();
                    if (x >= left && x < left + photo.getWidth() && y >= top && y < top + photo.getHeight()) {
                        mDragPhoto = photo;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDragPhoto != null) {
                    mDragPhoto.setTranslationX(mDragPhoto.getTranslationX() + x - mDragX);
                    mDragPhoto.setTranslationY(mDragPhoto.getTranslationY() + y - mDragY);
                }
                break;
            default:
                mDragPhoto = null;
                break;
        }
        mDragX = x;
        mDragY = y;
        return true;
    }

    public void cleanAllDraw() {
        mDrawBitmap.eraseColor(Color.TRANSPARENT);
        mDrawLayer.invalidate();
    }

    public void cleanAllShape() {
        mShapeLayer.removeAllViews();
    }

    public void cleanAllPhoto() {
        mPhotoLayer.removeAllViews();
    }

    public void cleanAll() {
        cleanAllDraw();
        cleanAllShape();
        cleanAllPhoto();
    }
}
