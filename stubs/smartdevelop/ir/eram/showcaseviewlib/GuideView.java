/*
 * Small working replacement for the GuideView library: show() adds the guide as a full-size child
 * of the activity window's decor view. It dims the window except for the target view's on-screen
 * bounds, which it outlines, and puts the title and the content text (content at the given size
 * in sp) in TextViews inside a box below the target (above it when there is no room below),
 * centred on the target with Gravity.center. With DismissType.anywhere a touch anywhere removes it
 * from its parent.
 */
package smartdevelop.ir.eram.showcaseviewlib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import smartdevelop.ir.eram.showcaseviewlib.config.DismissType;
import smartdevelop.ir.eram.showcaseviewlib.config.Gravity;

public class GuideView extends FrameLayout {
    private final View target;
    private final Gravity gravity;
    private final DismissType dismissType;
    private final LinearLayout messageBox;
    private final int margin;
    private final RectF targetRect = new RectF();
    private final Path dimPath = new Path();
    private final Paint dimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private GuideView(Builder builder) {
        super(builder.context);
        target = builder.targetView;
        gravity = builder.gravity;
        dismissType = builder.dismissType;
        float density = getResources().getDisplayMetrics().density;
        margin = (int) (16 * density);
        setWillNotDraw(false);

        dimPaint.setColor(0xB3000000);
        dimPath.setFillType(Path.FillType.EVEN_ODD);
        outlinePaint.setColor(Color.WHITE);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(2 * density);

        TextView title = new TextView(builder.context);
        title.setText(builder.title);
        title.setTextColor(Color.BLACK);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        // The title is always bold black at 20 sp here; the library's Builder also offers setters
        // for the title's size and typeface, which this stub lacks.
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

        TextView content = new TextView(builder.context);
        content.setText(builder.contentText);
        content.setTextColor(Color.DKGRAY);
        content.setTextSize(TypedValue.COMPLEX_UNIT_SP, builder.contentTextSize);

        messageBox = new LinearLayout(builder.context);
        messageBox.setOrientation(LinearLayout.VERTICAL);
        messageBox.setBackgroundColor(Color.WHITE);
        messageBox.setPadding(margin, margin, margin, margin);
        messageBox.addView(title);
        messageBox.addView(content);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(margin, margin, margin, margin);
        addView(messageBox, params);
    }

    public void show() {
        ViewGroup decor = (ViewGroup) ((Activity) getContext()).getWindow().getDecorView();
        decor.addView(this, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int[] own = new int[2];
        int[] at = new int[2];
        getLocationOnScreen(own);
        target.getLocationOnScreen(at);
        float x = at[0] - own[0];
        float y = at[1] - own[1];
        float pad = margin / 4f;
        targetRect.set(x - pad, y - pad, x + target.getWidth() + pad, y + target.getHeight() + pad);
        dimPath.reset();
        dimPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        dimPath.addRect(targetRect, Path.Direction.CW);

        int width = messageBox.getMeasuredWidth();
        int height = messageBox.getMeasuredHeight();
        int boxLeft = (int) (gravity == Gravity.center ? targetRect.centerX() - width / 2f : targetRect.left);
        boxLeft = Math.max(margin, Math.min(boxLeft, getWidth() - margin - width));
        int boxTop = (int) targetRect.bottom + margin;
        if (boxTop + height > getHeight()) {
            boxTop = Math.max(0, (int) targetRect.top - margin - height);
        }
        messageBox.layout(boxLeft, boxTop, boxLeft + width, boxTop + height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawPath(dimPath, dimPaint);
        canvas.drawRect(targetRect, outlinePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Dismissal here just removes the view and tells no one, unlike the library, whose Builder
        // takes a GuideListener that is notified when the guide is dismissed.
        if (dismissType == DismissType.anywhere && getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        return true;
    }

    public static class Builder {
        private final Context context;
        private String title;
        private String contentText;
        private Gravity gravity;
        private View targetView;
        private int contentTextSize = 14;
        private DismissType dismissType;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContentText(String contentText) {
            this.contentText = contentText;
            return this;
        }

        public Builder setGravity(Gravity gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder setTargetView(View targetView) {
            this.targetView = targetView;
            return this;
        }

        public Builder setContentTextSize(int contentTextSize) {
            this.contentTextSize = contentTextSize;
            return this;
        }

        public Builder setDismissType(DismissType dismissType) {
            this.dismissType = dismissType;
            return this;
        }

        public GuideView build() {
            return new GuideView(this);
        }
    }
}
