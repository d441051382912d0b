// Stand-in for com.liulishuo.magicprogresswidget.MagicProgressCircle (not served): a ring with the percent arc drawn over it.
package com.liulishuo.magicprogresswidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

public class MagicProgressCircle extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float percent;
    private int startColor = 0xFF00C853;
    private int endColor = 0xFF00C853;
    private int defaultColor = 0xFFE0E0E0;
    private int strokeWidth;

    public MagicProgressCircle(Context context) {
        this(context, null);
    }

    public MagicProgressCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only the width is set, to 6 dp, and the XML attributes are ignored here, whereas the
        // library's view reads its percent, colors and width from them.
        strokeWidth = (int) (6 * context.getResources().getDisplayMetrics().density);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setPercent(float percent) {
        this.percent = Math.max(0, Math.min(1, percent));
        invalidate();
    }

    public void setStartColor(int startColor) {
        this.startColor = startColor;
        invalidate();
    }

    public void setEndColor(int endColor) {
        this.endColor = endColor;
        invalidate();
    }

    public void setDefaultColor(int defaultColor) {
        this.defaultColor = defaultColor;
        invalidate();
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = strokeWidth / 2f;
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2f + half;
        float top = (getHeight() - size) / 2f + half;
        oval.set(left, top, left + size - strokeWidth, top + size - strokeWidth);
        paint.setStrokeWidth(strokeWidth);

        paint.setShader(null);
        paint.setColor(defaultColor);
        canvas.drawOval(oval, paint);

        // The gradient runs clockwise from the top, where the arc starts.
        SweepGradient gradient = new SweepGradient(oval.centerX(), oval.centerY(), startColor, endColor);
        Matrix rotation = new Matrix();
        rotation.setRotate(-90, oval.centerX(), oval.centerY());
        gradient.setLocalMatrix(rotation);
        paint.setShader(gradient);
        canvas.drawArc(oval, -90, 360 * percent, false, paint);
    }
}
