// Stand-in for the velocimeter library, whose only repository is gone: a dial whose needle stands
// at value of max, with the reading, value times ratio, written under it.
package com.github.glomadrian.velocimeterlibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class VelocimeterView extends View {
    private static final float START_ANGLE = 135;
    private static final float SWEEP_ANGLE = 270;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int max = 100;
    private float ratio = 1;
    private float value = 0;

    public VelocimeterView(Context context, AttributeSet attrs) {
        // None of the library's own XML attributes are read, so a max set in layout stays 100
        // until setMax is called.
        super(context, attrs);
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(24 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
        invalidate();
    }

    public void setValue(float value) {
        this.value = value;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy) - paint.getStrokeWidth();
        RectF dial = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xFF90CAF9);
        canvas.drawArc(dial, START_ANGLE, SWEEP_ANGLE, false, paint);

        float share = max > 0 ? Math.max(0, Math.min(1, value / max)) : 0;
        double angle = Math.toRadians(START_ANGLE + SWEEP_ANGLE * share);
        paint.setColor(0xFFE53935);
        canvas.drawLine(cx, cy, cx + (float) Math.cos(angle) * radius * 0.9f, cy + (float) Math.sin(angle) * radius * 0.9f, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFFFFFFFF);
        canvas.drawText(String.valueOf(Math.round(value * ratio)), cx, cy + radius * 0.6f, paint);
    }
}
