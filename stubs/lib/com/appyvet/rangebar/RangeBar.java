/*
 * Attribute values must be plain numbers, since any other value makes Float.parseFloat throw; the
 * library reads tickStart, tickEnd and tickInterval through its own styled attributes.
 */
package com.appyvet.rangebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for the appyvet RangeBar: a bar of ticks from tickStart to tickEnd (step
 * tickInterval, read from the layout attributes of those names) with a left and a right thumb.
 * A touch moves the nearer thumb to the nearest tick; the values are drawn above the thumbs.
 */
public class RangeBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    private float tickStart = 0;
    private float tickEnd = 5;
    private float tickInterval = 1;
    private int leftIndex;
    private int rightIndex;
    private boolean draggingLeft;

    public RangeBar(Context context) {
        this(context, null);
    }

    public RangeBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RangeBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = getResources().getDisplayMetrics().density;
        paint.setTextSize(14 * density);
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            String name = attrs.getAttributeName(i);
            if ("tickStart".equals(name)) {
                tickStart = Float.parseFloat(attrs.getAttributeValue(i));
            } else if ("tickEnd".equals(name)) {
                tickEnd = Float.parseFloat(attrs.getAttributeValue(i));
            } else if ("tickInterval".equals(name)) {
                tickInterval = Float.parseFloat(attrs.getAttributeValue(i));
            }
        }
        rightIndex = getTickCount() - 1;
    }

    private int getTickCount() {
        return (int) ((tickEnd - tickStart) / tickInterval) + 1;
    }

    public String getLeftPinValue() {
        return getPinValue(leftIndex);
    }

    public String getRightPinValue() {
        return getPinValue(rightIndex);
    }

    /**
     * Whole values are given without a fraction, so "18" rather than "18.0".
     */
    private String getPinValue(int index) {
        float value = tickStart + index * tickInterval;
        return value == (int) value ? String.valueOf((int) value) : String.valueOf(value);
    }

    public void setRangePinsByValue(float leftPinValue, float rightPinValue) {
        // Values outside tickStart to tickEnd are clamped to the end ticks here and off-tick
        // values are rounded, whereas the library's setRangePinsByValue throws
        // IllegalArgumentException for out-of-range values.
        leftIndex = toIndex(leftPinValue);
        rightIndex = Math.max(leftIndex, toIndex(rightPinValue));
        invalidate();
    }

    private int toIndex(float value) {
        return Math.max(0, Math.min(getTickCount() - 1, Math.round((value - tickStart) / tickInterval)));
    }

    private float getThumbX(int index) {
        float left = getPaddingLeft() + 16 * density;
        float width = getWidth() - getPaddingRight() - 16 * density - left;
        return left + width * index / Math.max(1, getTickCount() - 1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (56 * density) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getPaddingTop() + 40 * density;
        float leftX = getThumbX(leftIndex);
        float rightX = getThumbX(rightIndex);

        paint.setStrokeWidth(2 * density);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(getThumbX(0), y, getThumbX(getTickCount() - 1), y, paint);
        paint.setColor(Color.DKGRAY);
        canvas.drawLine(leftX, y, rightX, y, paint);
        canvas.drawCircle(leftX, y, 8 * density, paint);
        canvas.drawCircle(rightX, y, 8 * density, paint);
        canvas.drawText(getLeftPinValue(), leftX, y - 16 * density, paint);
        canvas.drawText(getRightPinValue(), rightX, y - 16 * density, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            draggingLeft = Math.abs(x - getThumbX(leftIndex)) < Math.abs(x - getThumbX(rightIndex))
                    || (leftIndex == rightIndex && x < getThumbX(leftIndex));
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        float first = getThumbX(0);
        float step = getThumbX(1) - first;
        int index = Math.max(0, Math.min(getTickCount() - 1, Math.round((x - first) / step)));
        if (draggingLeft) {
            leftIndex = Math.min(index, rightIndex);
        } else {
            rightIndex = Math.max(index, leftIndex);
        }
        invalidate();
        return true;
    }
}
