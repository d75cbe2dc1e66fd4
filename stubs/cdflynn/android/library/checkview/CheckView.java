/*
 * Small working replacement for the CheckView library: an empty View until check() is called,
 * after which it draws a check mark across its bounds.
 */
package cdflynn.android.library.checkview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stays blank until check(), which draws the mark at once, unlike the library's CheckView, which
 * animates the stroke.
 */
public class CheckView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private boolean checked;

    public CheckView(Context context) {
        this(context, null);
    }

    public CheckView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF4CAF50);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void check() {
        checked = true;
        invalidate();
    }

    public boolean isChecked() {
        return checked;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!checked) {
            return;
        }
        float w = getWidth();
        float h = getHeight();
        paint.setStrokeWidth(Math.min(w, h) / 10f);
        path.reset();
        path.moveTo(w * 0.22f, h * 0.52f);
        path.lineTo(w * 0.42f, h * 0.72f);
        path.lineTo(w * 0.78f, h * 0.32f);
        canvas.drawPath(path, paint);
    }
}
