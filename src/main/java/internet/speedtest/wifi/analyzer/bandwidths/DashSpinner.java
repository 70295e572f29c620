/*
 * Custom view that draws its whole state in onDraw, and each setter stores a value and calls
 * invalidate, so any change is followed by a redraw and the view keeps no other state.
 */
package internet.speedtest.wifi.analyzer.bandwidths;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring of dashes on the boosting page: progress (0 to 1) lights that share of the dashes, and
 * success lights them all and adds a check mark.
 */
public class DashSpinner extends View {
    private static final int DASH_COUNT = 40;
    private static final int COLOR_OFF = 0xFF455A64;
    private static final int COLOR_ON = 0xFF43A047;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float progress = 0;
    private boolean success = false;

    public DashSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stroke width is 6 dp turned into pixels, so dashes look equally thick at any screen
        // density.
        paint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void resetValues() {
        progress = 0;
        success = false;
        invalidate();
    }

    public void setProgress(float progress) {
        // Out-of-range input is clamped: 1.3 becomes 1 and -0.2 becomes 0.
        this.progress = Math.max(0, Math.min(1, progress));
        invalidate();
    }

    public void showSuccess() {
        progress = 1;
        success = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The stroke width is taken off the radius so the round dash ends stay inside the view.
        float outer = Math.min(cx, cy) - paint.getStrokeWidth();
        float inner = outer * 0.8f;
        // At 0.5 this is 20 of the 40 dashes; at 0.51 it rounds 20.4 down to 20.
        int lit = Math.round(progress * DASH_COUNT);
        for (int i = 0; i < DASH_COUNT; i++) {
            // Subtracting π/2 puts dash 0 at the top, and since canvas y grows downward the dashes
            // run clockwise; dash 10 sits at the right.
            double angle = 2 * Math.PI * i / DASH_COUNT - Math.PI / 2;
            float cos = (float) Math.cos(angle);
            float sin = (float) Math.sin(angle);
            paint.setColor(i < lit ? COLOR_ON : COLOR_OFF);
            canvas.drawLine(cx + cos * inner, cy + sin * inner, cx + cos * outer, cy + sin * outer, paint);
        }
        if (success) {
            paint.setColor(COLOR_ON);
            // The check mark is sized from half the inner radius: a short stroke down to just left
            // of centre, then a long one up to the right.
            float s = inner / 2;
            canvas.drawLine(cx - s, cy, cx - s / 3, cy + s * 2 / 3, paint);
            canvas.drawLine(cx - s / 3, cy + s * 2 / 3, cx + s, cy - s * 2 / 3, paint);
        }
    }
}
