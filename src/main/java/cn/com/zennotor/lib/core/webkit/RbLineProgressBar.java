/*
 * setProgress stores the value and calls invalidate, so onDraw repaints the bar at its new width
 * with a fill paint whose color is set once in the constructor.
 */
package cn.com.zennotor.lib.core.webkit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 网页加载用的细线进度条：从左起按进度（0-100）画出相应长度的色条
 */
public class RbLineProgressBar extends View {

    private static final int PROGRESS_COLOR = 0xFFE53935;

    private int progress;
    private final Paint paint = new Paint();

    public RbLineProgressBar(Context context) {
        this(context, null);
    }

    public RbLineProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(PROGRESS_COLOR);
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * @param progress 进度，0-100
     */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Dividing by 100f keeps the fraction: at width 720 and progress 45 the bar ends at 324
        // px.
        float right = getWidth() * progress / 100f;
        canvas.drawRect(0, 0, right, getHeight(), paint);
    }
}
