/*
 * Draws 27 labels stacked in equal cells over the view's height and maps touch height to a cell.
 * While a finger is down the touched label is drawn bold and reported once each time it changes;
 * lifting or cancelling clears the bold and tells the listener.
 */
package ht.sview.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * The vertical A-Z (and #) index beside a name list; touching a letter reports it.
 */
public class IndexBar extends View {

    public interface OnIndexListener {
        void onIndexSelected(String indexName);

        void onIndexReleased();
    }

    private static final String[] INDEXES = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnIndexListener listener;
    /**
     * Index into INDEXES of the bold label, or -1 when none is touched.
     */
    private int selected = -1;

    public IndexBar(Context context) {
        this(context, null);
    }

    public IndexBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
    }

    public void setOnIndexListener(OnIndexListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = (float) getHeight() / INDEXES.length;
        for (int i = 0; i < INDEXES.length; i++) {
            paint.setFakeBoldText(i == selected);
            // Puts the text's vertical middle on the cell centre, e.g. height 540 gives cells of
            // 20 px centred at 10, 30 and so on.
            float y = cell * i + cell / 2 - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(INDEXES[i], getWidth() / 2f, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int index = (int) (event.getY() / getHeight() * INDEXES.length);
        // Keeps moves above or below the view on the first or last label, e.g. y 560 of 540 gives
        // 28, clamped to 26 for #.
        index = Math.max(0, Math.min(INDEXES.length - 1, index));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Moves within the same cell report nothing new.
                if (index != selected) {
                    selected = index;
                    if (listener != null) {
                        listener.onIndexSelected(INDEXES[index]);
                    }
                    invalidate();
                }
                // Returning true on down keeps the following moves and the up coming to this view.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                selected = -1;
                if (listener != null) {
                    listener.onIndexReleased();
                }
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }
}
