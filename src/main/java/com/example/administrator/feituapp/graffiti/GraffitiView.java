/*
 * Draws a bitmap fitted to the view, plus the user's shapes and text, which are stored as
 * image-pixel points in mItemStack; one-finger touches create or edit those items. A screen
 * position equals the centre offset plus the user translation plus the image pixel times the fit
 * scale times the user scale. onDraw applies this mapping and toX and toY undo it, so both must
 * change together. rotate turns the bitmap and every stored point with one matrix. The
 * "angleFlage" preference is written as each stroke of an angle finishes.
 */
package com.example.administrator.feituapp.graffiti;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.example.administrator.feituapp.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示图片并在上面涂鸦(直线测长、测角、椭圆、圆、文字、手绘)的视图。
 * 图形以图片像素坐标保存，随图片一起缩放、平移和旋转；换图(setImage)时保留图形和缩放平移。
 */
public class GraffitiView extends View implements Undoable {

    /**
     * 画笔：HAND画当前形状，TEXT点击处写文字
     */
    public enum Pen {
        HAND, TEXT
    }

    /**
     * 形状
     */
    public enum Shape {
        HAND_WRITE, // 手绘
        LINE, // 直线，显示长度
        ANGLE, // 测角，分两笔画两条边
        OVAL, // 椭圆
        HOLLOW_CIRCLE // 空心圆
    }

    /**
     * 缩放比例改变时回调
     */
    public interface ScalListion {
        /**
         * Called from setScale, and so also from centrePic, with the new user scale.
         */
        void scalData(float scal);
    }

    /**
     * 为false时只显示图片，不显示图形和智能标注；开始画新图形时恢复为true
     */
    public boolean showFlage = true;

    private GraffitiListener mGraffitiListener;
    private ScalListion mScalListion;
    private Bitmap mBitmap;

    private float mPrivateScale = 1; // 图片适应视图的缩放
    private float mCentreTranX, mCentreTranY; // 图片居中的偏移
    private float mScale; // 用户缩放，1为适应视图
    private float mTransX, mTransY; // 用户平移
    private int mRotateDegree; // 旋转角度，0到359

    private Pen mPen = Pen.HAND;
    private Shape mShape = Shape.HAND_WRITE;
    private int mColor = Color.RED;
    private float mTextSize = 20;
    private boolean mIsDrawableOutside = true;
    private boolean mReady = false;

    /**
     * Items in drawing order: the last one is drawn on top, is the one undo removes, and is the
     * one an unfinished angle continues.
     */
    private List<GraffitiItem> mItemStack = new ArrayList<>();
    private GraffitiItem mCurrentItem; // 正在画的图形
    private GraffitiItem mSelectedText; // 正在拖动的文字
    private float mTouchDownX, mTouchDownY;

    private List<PointF> mSmartPoints = new ArrayList<>();
    private Path mSmartPath;

    private Paint mPaint, mTextPaint, mSmartPaint;

    /**
     * 一个图形，点都是图片像素坐标
     */
    private static class GraffitiItem {
        Pen pen;
        Shape shape;
        int color;
        /**
         * LINE, OVAL and HOLLOW_CIRCLE have two points (start and drag end); ANGLE has two, then
         * three (side end, vertex, side end); HAND_WRITE has any number; TEXT has one baseline
         * origin.
         */
        List<PointF> points = new ArrayList<>();
        String text;
        float textSize;
    }

    /**
     * @param scale 初始缩放比例，1为图片适应视图
     */
    public GraffitiView(Context context, Bitmap bitmap, float scale, GraffitiListener listener) {
        super(context);
        mBitmap = bitmap;
        mScale = scale;
        mGraffitiListener = listener;

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mSmartPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mSmartPaint.setStyle(Paint.Style.STROKE);
        mSmartPaint.setColor(Color.RED);
    }

    public void setScalListion(ScalListion scalListion) {
        mScalListion = scalListion;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The fit scale and centring depend on the view size, so they are recomputed on every size
        // change.
        initCanvas();
        // onReady fires only once, after the first size, because before that toX and toY have no
        // fit to the view.
        if (!mReady) {
            mReady = true;
            mGraffitiListener.onReady();
        }
    }

    /**
     * 按视图和图片大小算适应缩放和居中偏移
     */
    private void initCanvas() {
        if (mBitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float w = mBitmap.getWidth();
        float h = mBitmap.getHeight();
        // The fit keeps the whole image visible: a 512x512 image in a 1080x1920 view gets
        // min(2.109, 3.75) = 2.109 and is centred 420 px down with no horizontal offset.
        mPrivateScale = Math.min(getWidth() / w, getHeight() / h);
        mCentreTranX = (getWidth() - w * mPrivateScale) / 2;
        mCentreTranY = (getHeight() - h * mPrivateScale) / 2;
        // Tells DrawUtil how many image pixels one dp covers at fit; with density 3 and fit 2.109
        // that is about 1.42.
        DrawUtil.setGraffitiPixelUnit(getResources().getDisplayMetrics().density / mPrivateScale);
    }

    /**
     * 换图(窗宽窗位改变或换页)，保留图形、缩放和平移。图片须已是当前的旋转方向。
     */
    public void setImage(Bitmap bitmap) {
        // An image of a new size, such as a rotated one, needs a new fit; an image of the same
        // size keeps the old fit, so the shapes stay in place.
        boolean sizeChanged = mBitmap == null || mBitmap.getWidth() != bitmap.getWidth() || mBitmap.getHeight() != bitmap.getHeight();
        mBitmap = bitmap;
        if (sizeChanged) {
            initCanvas();
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap == null || mBitmap.isRecycled()) {
            return;
        }
        // The total factor maps image pixels to screen pixels. Translating and then scaling gives
        // screen = centre + trans + pixel * scale, the mapping that toX and toY invert.
        float scale = mPrivateScale * mScale;
        canvas.save();
        canvas.translate(mCentreTranX + mTransX, mCentreTranY + mTransY);
        canvas.scale(scale, scale);
        canvas.drawBitmap(mBitmap, 0, 0, null);
        if (showFlage) {
            // 线宽和标注文字在屏幕上保持固定大小
            float unit = getResources().getDisplayMetrics().density / scale;
            // unit is one dp in image pixels at the current zoom. For example, density 3 and total
            // scale 6 give unit 0.5 and a 1-pixel stroke in image space.
            mPaint.setStrokeWidth(2 * unit);
            mSmartPaint.setStrokeWidth(2 * unit);
            // Line numbers restart every frame and follow stack order, so undoing a line renumbers
            // the lines after it.
            DrawUtil.NUMBERLINE = 0;
            for (GraffitiItem item : mItemStack) {
                mPaint.setColor(item.color);
                mTextPaint.setColor(item.color);
                // Text items keep their own image-pixel size, while measurement labels use 14 dp
                // on screen.
                mTextPaint.setTextSize(item.pen == Pen.TEXT ? item.textSize : 14 * unit);
                drawItem(canvas, item);
            }
            if (mSmartPath != null) {
                canvas.drawPath(mSmartPath, mSmartPaint);
            }
        }
        canvas.restore();
    }

    private void drawItem(Canvas canvas, GraffitiItem item) {
        List<PointF> p = item.points;
        if (item.pen == Pen.TEXT) {
            canvas.drawText(item.text, p.get(0).x, p.get(0).y, mTextPaint);
            return;
        }
        switch (item.shape) {
            case HAND_WRITE:
                Path path = new Path();
                path.moveTo(p.get(0).x, p.get(0).y);
                for (int i = 1; i < p.size(); i++) {
                    path.lineTo(p.get(i).x, p.get(i).y);
                }
                canvas.drawPath(path, mPaint);
                break;
            case LINE:
                // At 90 or 270 degrees the bitmap's axes are swapped, so DrawUtil swaps the row
                // and column spacing.
                DrawUtil.drawLine(canvas, p.get(0).x, p.get(0).y, p.get(1).x, p.get(1).y, mRotateDegree % 180 != 0, mPaint, mTextPaint);
                break;
            case ANGLE:
                if (p.size() == 2) {
                    // 只画了第一条边
                    canvas.drawLine(p.get(0).x, p.get(0).y, p.get(1).x, p.get(1).y, mPaint);
                } else {
                    // The vertex is point 1, where the first stroke ended. The value is hidden
                    // only while this angle is still being drawn and showAngle is false.
                    DrawUtil.drawAngle(canvas, p.get(0).x, p.get(0).y, p.get(1).x, p.get(1).y, p.get(2).x, p.get(2).y,
                            item != mCurrentItem || DrawUtil.showAngle, mPaint, mTextPaint);
                }
                break;
            case OVAL:
                // Min and max give a valid rectangle whichever way the finger dragged.
                canvas.drawOval(new RectF(Math.min(p.get(0).x, p.get(1).x), Math.min(p.get(0).y, p.get(1).y),
                        Math.max(p.get(0).x, p.get(1).x), Math.max(p.get(0).y, p.get(1).y)), mPaint);
                break;
            case HOLLOW_CIRCLE:
                // The first point is the centre, and the radius is its distance to the drag point.
                canvas.drawCircle(p.get(0).x, p.get(0).y, (float) Math.hypot(p.get(1).x - p.get(0).x, p.get(1).y - p.get(0).y), mPaint);
                break;
        }
    }

    /**
     * 画图模式下由查看页转来的触摸事件：一指画当前形状或写文字
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mBitmap == null) {
            return false;
        }
        // Touches are converted to image pixels first, so stored shapes follow later zoom, pan and
        // rotation.
        float x = toX(event.getX());
        float y = toY(event.getY());
        if (!mIsDrawableOutside) {
            // With drawing outside disabled, each point is clamped to the bitmap; for example, x
            // -30 becomes 0.
            x = Math.max(0, Math.min(x, mBitmap.getWidth()));
            y = Math.max(0, Math.min(y, mBitmap.getHeight()));
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mTouchDownX = x;
                mTouchDownY = y;
                if (mPen == Pen.TEXT) {
                    // With the text pen, a press on existing text selects it for dragging; a press
                    // elsewhere waits for the lift and then asks for new text.
                    mSelectedText = findText(x, y);
                    if (mSelectedText != null) {
                        mGraffitiListener.onSelectedText(true);
                    }
                } else {
                    touchDown(x, y);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mSelectedText != null) {
                    // 拖动选中的文字
                    PointF p = mSelectedText.points.get(0);
                    // The offset is the change since the previous event, and the reference point
                    // moves with it, so each step adds only the new motion.
                    p.offset(x - mTouchDownX, y - mTouchDownY);
                    mTouchDownX = x;
                    mTouchDownY = y;
                } else if (mCurrentItem != null) {
                    if (mCurrentItem.shape == Shape.HAND_WRITE) {
                        // Freehand keeps every sampled point; other shapes move only their last
                        // point, which is the drag end or, on an angle's second stroke, the third
                        // point.
                        mCurrentItem.points.add(new PointF(x, y));
                    } else {
                        mCurrentItem.points.get(mCurrentItem.points.size() - 1).set(x, y);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mPen == Pen.TEXT) {
                    if (mSelectedText != null) {
                        mSelectedText = null;
                        mGraffitiListener.onSelectedText(false);
                    } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                        showTextDialog(mTouchDownX, mTouchDownY);
                    }
                } else if (mCurrentItem != null) {
                    touchUp();
                }
                break;
        }
        // The view redraws after every event, and returning true keeps the rest of the gesture
        // coming to this view.
        invalidate();
        return true;
    }

    private void touchDown(float x, float y) {
        showFlage = true;
        // The angle tool continues the top item while it has only its first side. The new touch
        // becomes the end of the second side, which starts at the vertex.
        GraffitiItem last = mItemStack.isEmpty() ? null : mItemStack.get(mItemStack.size() - 1);
        if (mShape == Shape.ANGLE && isUnfinishedAngle(last)) {
            // 第二笔：从顶点画第二条边
            mCurrentItem = last;
            mCurrentItem.points.add(new PointF(x, y));
            return;
        }
        mCurrentItem = new GraffitiItem();
        mCurrentItem.pen = Pen.HAND;
        mCurrentItem.shape = mShape;
        mCurrentItem.color = mColor;
        // Start and end begin at the same point and moves drag the second one. The item goes on
        // the stack at once, so it is drawn while dragging.
        mCurrentItem.points.add(new PointF(x, y));
        mCurrentItem.points.add(new PointF(x, y));
        if (mShape == Shape.ANGLE) {
            DrawUtil.showAngle = false;
        }
        mItemStack.add(mCurrentItem);
    }

    private void touchUp() {
        List<PointF> p = mCurrentItem.points;
        // A tap leaves start and end equal, so a tapped LINE, OVAL, circle or first angle side is
        // removed; freehand taps are kept.
        if (mCurrentItem.shape != Shape.HAND_WRITE && p.size() == 2 && p.get(0).equals(p.get(1).x, p.get(1).y)) {
            // 只点了一下没有拖动，不留下图形
            mItemStack.remove(mCurrentItem);
            mCurrentItem = null;
            return;
        }
        // Stores false while an angle has only its first side and true once both sides are drawn;
        // completing an angle also shows its value again.
        if (mCurrentItem.shape == Shape.ANGLE) {
            if (mCurrentItem.points.size() == 2) {
                // 第一条边画完，角还没画完
                SPUtils.put("angleFlage", false);
            } else {
                SPUtils.put("angleFlage", true);
                DrawUtil.showAngle = true;
            }
        }
        // Clearing this ends editing, so later moves change nothing until the next press.
        mCurrentItem = null;
    }

    private boolean isUnfinishedAngle(GraffitiItem item) {
        return item != null && item.pen == Pen.HAND && item.shape == Shape.ANGLE && item.points.size() == 2;
    }

    private GraffitiItem findText(float x, float y) {
        // The search starts at the top of the stack, so where texts overlap, the one drawn last is
        // picked.
        for (int i = mItemStack.size() - 1; i >= 0; i--) {
            GraffitiItem item = mItemStack.get(i);
            if (item.pen == Pen.TEXT) {
                mTextPaint.setTextSize(item.textSize);
                PointF p = item.points.get(0);
                // The hit box spans the text width to the right of the origin and one text size
                // above the baseline; for example, origin (100, 200), size 20 and width 60 cover x
                // 100-160 and y 180-200.
                if (x >= p.x && x <= p.x + mTextPaint.measureText(item.text) && y >= p.y - item.textSize && y <= p.y) {
                    return item;
                }
            }
        }
        return null;
    }

    private void showTextDialog(final float x, final float y) {
        final EditText editText = new EditText(getContext());
        // The listener gets true before the dialog opens and false after either button. Text is
        // passed only by the confirm button, and it may be empty.
        mGraffitiListener.onEditText(true, null);
        // The dialog cannot be cancelled, so one of its two buttons always closes it and the false
        // call is always made.
        new AlertDialog.Builder(getContext()).setTitle("请输入文字").setView(editText).setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String text = editText.getText().toString();
                        if (!TextUtils.isEmpty(text)) {
                            showFlage = true;
                            GraffitiItem item = new GraffitiItem();
                            item.pen = Pen.TEXT;
                            item.color = mColor;
                            item.text = text;
                            item.textSize = mTextSize;
                            item.points.add(new PointF(x, y));
                            mItemStack.add(item);
                            invalidate();
                        }
                        mGraffitiListener.onEditText(false, text);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mGraffitiListener.onEditText(false, null);
                    }
                }).show();
    }

    /**
     * 撤销最后一个图形
     */
    public void undo() {
        if (!mItemStack.isEmpty()) {
            GraffitiItem item = mItemStack.remove(mItemStack.size() - 1);
            // Undoing an angle that has only its first side stores true again, as a finished angle
            // would.
            if (isUnfinishedAngle(item)) {
                SPUtils.put("angleFlage", true);
            }
            // Dropping any item in progress means a following move cannot edit the removed item.
            mCurrentItem = null;
            invalidate();
        }
    }

    /**
     * 清除所有图形和智能标注
     */
    public void clear() {
        if (!mItemStack.isEmpty() && isUnfinishedAngle(mItemStack.get(mItemStack.size() - 1))) {
            SPUtils.put("angleFlage", true);
        }
        mItemStack.clear();
        mCurrentItem = null;
        mSelectedText = null;
        mSmartPoints.clear();
        mSmartPath = null;
        invalidate();
    }

    /**
     * 添加一个智能诊断的病灶点(图片像素坐标)，addSmartpath后显示
     */
    public void addPoint(int x, int y) {
        mSmartPoints.add(new PointF(x, y));
    }

    /**
     * 把已添加的病灶点做成标注圈显示
     */
    public void addSmartpath() {
        mSmartPath = new Path();
        // The radius is 15 dp at fit scale, in image pixels: 15 * 1.42 is about 21 pixels, and the
        // circles then zoom with the image.
        float radius = 15 * DrawUtil.getGraffitiPixelUnit();
        for (PointF p : mSmartPoints) {
            mSmartPath.addCircle(p.x, p.y, radius, Path.Direction.CW);
        }
        // The points are consumed, so each call draws only the batch added since the last call and
        // replaces the earlier circles.
        mSmartPoints.clear();
        invalidate();
    }

    public void removeSmartpath() {
        mSmartPoints.clear();
        mSmartPath = null;
        invalidate();
    }

    /**
     * 旋转到degree度：旋转图片和图形，角度按0到359保存
     */
    public void rotate(int degree) {
        degree = normalizeDegree(degree);
        // The bitmap turns only by the change; for example, going from 270 to 450 gives a target
        // of 90 and a delta of normalize(-180) = 180.
        int delta = normalizeDegree(degree - mRotateDegree);
        mRotateDegree = degree;
        if (delta != 0 && mBitmap != null) {
            Matrix matrix = new Matrix();
            // The matrix rotates about the origin, and the mapped bounds give the shift that
            // brings the result back to 0,0. For a 512x256 image turned 90 degrees, bounds x
            // -256..0 become 0..256, so pixel (0,0) lands at (256,0).
            matrix.setRotate(delta);
            RectF rect = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
            matrix.mapRect(rect);
            matrix.postTranslate(-rect.left, -rect.top);
            // createBitmap places the rotated image at the origin of its mapped bounds, so the
            // same translated matrix moves the stored points and lesion circles onto the new
            // bitmap.
            mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), matrix, true);
            float[] xy = new float[2];
            for (GraffitiItem item : mItemStack) {
                for (PointF p : item.points) {
                    xy[0] = p.x;
                    xy[1] = p.y;
                    matrix.mapPoints(xy);
                    p.set(xy[0], xy[1]);
                }
            }
            if (mSmartPath != null) {
                mSmartPath.transform(matrix);
            }
            // Width and height may have swapped, so the fit is recomputed.
            initCanvas();
        }
        invalidate();
    }

    private static int normalizeDegree(int degree) {
        // Java's % keeps the sign, so -90 becomes -90 + 360 = 270.
        return (degree % 360 + 360) % 360;
    }

    public int getRotateDegree() {
        return mRotateDegree;
    }

    /**
     * 只记下角度，不转图片(调用方随后给的是未旋转的图)
     */
    public void setRotateDegree(int degree) {
        // LINE label spacing and the delta of the next rotate depend on this value.
        mRotateDegree = normalizeDegree(degree);
    }

    /**
     * 回到适应视图并居中
     */
    public void centrePic() {
        mTransX = 0;
        mTransY = 0;
        // The view is refitted before the user scale returns to 1, and that step also notifies the
        // scale listener.
        initCanvas();
        setScale(1);
    }

    public void setScale(float scale) {
        mScale = scale;
        if (mScalListion != null) {
            mScalListion.scalData(mScale);
        }
        invalidate();
    }

    public float getScale() {
        return mScale;
    }

    public void setTrans(float transX, float transY) {
        mTransX = transX;
        mTransY = transY;
        invalidate();
    }

    public float getTransX() {
        return mTransX;
    }

    public float getTransY() {
        return mTransY;
    }

    /**
     * 屏幕x坐标转为图片x坐标
     */
    public float toX(float touchX) {
        // Inverse of the onDraw mapping: with no offsets, fit 2.109 and user scale 2, touch x
        // 843.75 becomes image x 200.
        return (touchX - mCentreTranX - mTransX) / (mPrivateScale * mScale);
    }

    public float toY(float touchY) {
        return (touchY - mCentreTranY - mTransY) / (mPrivateScale * mScale);
    }

    /**
     * 使图片x坐标graffitiX显示在屏幕touchX处所需的平移
     */
    public float toTransX(float touchX, float graffitiX) {
        // Gives the translation to pass to setTrans so that an image point stays under a screen
        // point, for example when the scale changes.
        return touchX - graffitiX * mPrivateScale * mScale - mCentreTranX;
    }

    public float toTransY(float touchY, float graffitiY) {
        return touchY - graffitiY * mPrivateScale * mScale - mCentreTranY;
    }

    public void setPen(Pen pen) {
        mPen = pen;
    }

    public void setShape(Shape shape) {
        mShape = shape;
    }

    public Shape getShape() {
        return mShape;
    }

    public void setColor(int color) {
        mColor = color;
    }

    /**
     * 文字大小，单位为图片像素
     */
    public void setTextSize(float textSize) {
        mTextSize = textSize;
    }

    /**
     * 为false时画的点限制在图片内
     */
    public void setIsDrawableOutside(boolean isDrawableOutside) {
        mIsDrawableOutside = isDrawableOutside;
    }
}
