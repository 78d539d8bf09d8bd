/*
 * Stand-in for the USB pen SDK's shape view, which no registry serves; written from this app's
 * calls. It draws one shape between two points, outlined or filled, in a colour and weight.
 */
package com.smart.pen.core.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

public class ShapeView extends View {

    public enum ShapeModel {
        None, Line, Rect, Circle
    }

    private final ShapeModel mShapeModel;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mStartX, mStartY, mEndX, mEndY;

    public ShapeView(Context context, ShapeModel shapeModel, boolean isFill, int color, int weight) {
        super(context);
        mShapeModel = shapeModel;
        mPaint.setColor(color);
        mPaint.setStrokeWidth(weight);
        mPaint.setStyle(isFill && shapeModel != ShapeModel.Line ? Paint.Style.FILL : Paint.Style.STROKE);
    }

    public void setPoints(float startX, float startY, float endX, float endY) {
        mStartX = startX;
        mStartY = startY;
        mEndX = endX;
        mEndY = endY;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        switch (mShapeModel) {
            case Line:
                canvas.drawLine(mStartX, mStartY, mEndX, mEndY, mPaint);
                break;
            case Rect:
                canvas.drawRect(Math.min(mStartX, mEndX), Math.min(mStartY, mEndY),
                        Math.max(mStartX, mEndX), Math.max(mStartY, mEndY), mPaint);
                break;
            case Circle:
                float radius = (float) Math.hypot(mEndX - mStartX, mEndY - mStartY) / 2;
                canvas.drawCircle((mStartX + mEndX) / 2, (mStartY + mEndY) / 2, radius, mPaint);
                break;
            default:
                break;
        }
    }
}
