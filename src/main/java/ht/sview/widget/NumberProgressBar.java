/*
 * Draws a horizontal bar in three pieces on one centre line: the reached part, then the percentage
 * text starting where that part ends, then the unreached part after the text. setProgress keeps
 * progress within 0..max and setMax keeps max positive, so the divisions in onDraw never divide by
 * zero. Each setter calls invalidate to redraw.
 */
package ht.sview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A flat progress bar with the percentage written at the head of the reached part.
 */
public class NumberProgressBar extends View {
    private int max = 100;
    private int progress = 0;
    private final Paint reachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unreachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public NumberProgressBar(Context context) {
        this(context, null);
    }

    public NumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        reachedPaint.setColor(Color.rgb(66, 145, 241));
        unreachedPaint.setColor(Color.rgb(204, 204, 204));
        textPaint.setColor(Color.rgb(66, 145, 241));
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10,
                getResources().getDisplayMetrics()));
    }

    public int getMax() {
        return max;
    }

    /**
     * Zero and negative values are ignored, so max stays usable as a divisor.
     */
    public void setMax(int max) {
        if (max > 0) {
            this.max = max;
            invalidate();
        }
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The wanted height is one and a half text heights plus the vertical padding: 10sp at
        // density 2 is 20 px, which gives 30 px plus padding. resolveSize may shrink it to the
        // parent's limit.
        int height = (int) (textPaint.getTextSize() * 1.5f) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The percentage is an integer rounded down, so progress 1 of max 3 gives 100 / 3 = 33%.
        String text = progress * 100 / max + "%";
        float textWidth = textPaint.measureText(text);
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float cy = getHeight() / 2f;
        float barHeight = Math.max(2f, textPaint.getTextSize() / 5f);
        // The reached part grows over the width minus the text width, so the text still fits at
        // 100%. With 300 px of room, 30 px of text and progress 50 of 100, it ends (300 - 30) * 50
        // / 100 = 135 px from the left padding.
        float reachedEnd = left + (right - left - textWidth) * progress / max;
        canvas.drawRect(left, cy - barHeight / 2, reachedEnd, cy + barHeight / 2, reachedPaint);
        // Moving the baseline by minus half of ascent plus descent centres the text vertically on
        // the bar.
        canvas.drawText(text, reachedEnd, cy - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        float unreachedStart = reachedEnd + textWidth;
        // At full progress the text ends at the right edge, so no unreached part is drawn.
        if (unreachedStart < right) {
            canvas.drawRect(unreachedStart, cy - barHeight / 2, right, cy + barHeight / 2, unreachedPaint);
        }
    }
}
