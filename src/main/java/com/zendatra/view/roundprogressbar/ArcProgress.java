/*
 * Custom view that draws a 270° arc track and, over it, a white arc whose length follows mProgress
 * out of mMax. Each setter stores its value and calls invalidate, so onDraw recomputes the stroke
 * and bounds from the current size on every frame. Any centre content is delegated to an optional
 * OnCenterDraw, which receives the same bounds and stroke.
 */
package com.zendatra.view.roundprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round progress bar: a grey 270° track with the progress drawn over it from the lower left,
 * clockwise. What is written in the middle is left to an OnCenterDraw.
 */
public class ArcProgress extends View {
    /**
     * Canvas angles run clockwise from the 3 o'clock position, so 135 starts at the lower left and
     * a 270 sweep ends at the lower right, leaving a 90° gap at the bottom.
     */
    private static final float START_ANGLE = 135;
    private static final float SWEEP_ANGLE = 270;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArcBounds = new RectF();
    private int mMax = 100;
    private int mProgress = 0;
    private OnCenterDraw mOnCenterDraw;

    public interface OnCenterDraw {
        void draw(Canvas canvas, RectF arcBounds, float centerX, float centerY, float strokeWidth, int progress);
    }

    public ArcProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setOnCenterDraw(OnCenterDraw vOnCenterDraw) {
        mOnCenterDraw = vOnCenterDraw;
        invalidate();
    }

    public void setMax(int vMax) {
        mMax = vMax;
        invalidate();
    }

    public void setProgress(int vProgress) {
        mProgress = vProgress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is a tenth of the shorter side; a 200x160 view gives 16 px, and the
        // half-stroke inset of 8 keeps the stroke inside the view.
        float iStrokeWidth = Math.min(getWidth(), getHeight()) / 10f;
        float iInset = iStrokeWidth / 2;
        mArcBounds.set(iInset, iInset, getWidth() - iInset, getHeight() - iInset);
        mPaint.setStrokeWidth(iStrokeWidth);
        mPaint.setColor(Color.argb(0x66, 0xFF, 0xFF, 0xFF));
        canvas.drawArc(mArcBounds, START_ANGLE, SWEEP_ANGLE, false, mPaint);
        mPaint.setColor(Color.WHITE);
        // Progress is capped at mMax, so larger values draw the full track; for example, 50 of 100
        // sweeps 135°.
        canvas.drawArc(mArcBounds, START_ANGLE, SWEEP_ANGLE * Math.min(mProgress, mMax) / mMax, false, mPaint);
        if (mOnCenterDraw != null) {
            // The uncapped progress is handed to the centre drawer together with the geometry used
            // for the arc.
            mOnCenterDraw.draw(canvas, mArcBounds, getWidth() / 2f, getHeight() / 2f, iStrokeWidth, mProgress);
        }
    }
}
