package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Stand-in for SimpleCropView's CropImageView: an ImageView that, while cropping is enabled, draws
 * a crop frame over the shown image. The frame is moved by dragging inside it and resized by
 * dragging its edges; getCroppedBitmap cuts the framed part out of the shown bitmap.
 */
public class CropImageView extends ImageView {

    private final RectF frame = new RectF();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dimPaint = new Paint();
    private final float grab;

    private boolean cropEnabled = false;
    private boolean moving, dragLeft, dragTop, dragRight, dragBottom;
    private float lastX, lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        grab = 24 * density;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * density);
        framePaint.setColor(Color.WHITE);
        dimPaint.setColor(0x99000000);
    }

    /**
     * Turning cropping on puts the frame over the whole shown image.
     */
    public void setCropEnabled(boolean enabled) {
        cropEnabled = enabled;
        if (enabled) {
            frame.set(getImageRect());
        }
        invalidate();
    }

    /**
     * The part of the shown bitmap under the crop frame, in the bitmap's own pixels.
     */
    public Bitmap getCroppedBitmap() {
        Bitmap source = ((BitmapDrawable) getDrawable()).getBitmap();
        Matrix toBitmap = new Matrix();
        getImageMatrix().invert(toBitmap);
        float scale = (float) source.getWidth() / getDrawable().getIntrinsicWidth();
        toBitmap.postScale(scale, scale);

        RectF cropped = new RectF(frame);
        cropped.offset(-getPaddingLeft(), -getPaddingTop());
        toBitmap.mapRect(cropped);
        Rect area = new Rect();
        cropped.round(area);
        area.intersect(0, 0, source.getWidth(), source.getHeight());
        return Bitmap.createBitmap(source, area.left, area.top, area.width(), area.height());
    }

    private RectF getImageRect() {
        RectF rect = new RectF(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
        getImageMatrix().mapRect(rect);
        rect.offset(getPaddingLeft(), getPaddingTop());
        return rect;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!cropEnabled) {
            return;
        }
        Path outside = new Path();
        outside.setFillType(Path.FillType.EVEN_ODD);
        outside.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        outside.addRect(frame, Path.Direction.CW);
        canvas.drawPath(outside, dimPaint);
        canvas.drawRect(frame, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!cropEnabled) {
            return super.onTouchEvent(event);
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                boolean near = x > frame.left - grab && x < frame.right + grab
                        && y > frame.top - grab && y < frame.bottom + grab;
                dragLeft = near && Math.abs(x - frame.left) < grab;
                dragRight = near && !dragLeft && Math.abs(x - frame.right) < grab;
                dragTop = near && Math.abs(y - frame.top) < grab;
                dragBottom = near && !dragTop && Math.abs(y - frame.bottom) < grab;
                moving = !dragLeft && !dragRight && !dragTop && !dragBottom && frame.contains(x, y);
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                drag(x - lastX, y - lastY);
                invalidate();
                break;
        }
        lastX = x;
        lastY = y;
        return true;
    }

    /**
     * Moves the frame or its grabbed edges, keeping it inside the image and no smaller than the
     * grab size.
     */
    private void drag(float dx, float dy) {
        RectF image = getImageRect();
        if (moving) {
            dx = Math.max(image.left - frame.left, Math.min(image.right - frame.right, dx));
            dy = Math.max(image.top - frame.top, Math.min(image.bottom - frame.bottom, dy));
            frame.offset(dx, dy);
            return;
        }
        if (dragLeft) {
            frame.left = Math.max(image.left, Math.min(frame.right - grab, frame.left + dx));
        }
        if (dragRight) {
            frame.right = Math.min(image.right, Math.max(frame.left + grab, frame.right + dx));
        }
        if (dragTop) {
            frame.top = Math.max(image.top, Math.min(frame.bottom - grab, frame.top + dy));
        }
        if (dragBottom) {
            frame.bottom = Math.min(image.bottom, Math.max(frame.top + grab, frame.bottom + dy));
        }
    }

    /**
     * Rotation steps; getValue gives the angle in degrees, clockwise.
     */
    public enum RotateDegrees {
        /**
         * Only two steps are defined here; the library's enum also has a 180-degree step.
         */
        ROTATE_90D(90), ROTATE_270D(270);

        private final int value;

        RotateDegrees(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
