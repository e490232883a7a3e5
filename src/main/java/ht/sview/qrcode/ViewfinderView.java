/*
 * Each onDraw reads the framing rectangle from CameraManager's shared instance, paints translucent
 * bands around it, eight short bars forming corner brackets, and a thin line that moves down the
 * frame, then plots the candidate points gathered since the last draw and drops them. It then
 * schedules another redraw of just the frame area after ANIMATION_DELAY, so the animation keeps
 * going as long as the view draws. addPossibleResultPoint is synchronized on the view and onDraw
 * swaps the list under the same lock, so a point added during a draw lands in the next batch.
 */
package ht.sview.qrcode;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Drawn over the camera preview: darkens everything outside the framing square, outlines the
 * square with corner marks and a moving scan line, and shows the candidate points the decoder
 * reports.
 */
public final class ViewfinderView extends View {

    /**
     * An alpha of 0x60 is about 38% black over the preview.
     */
    private static final int MASK_COLOR = 0x60000000;
    private static final int FRAME_COLOR = 0xff1e88e5;
    private static final int POINT_COLOR = 0xc0ffbd21;
    /**
     * 20 ms between redraws, about 50 frames a second.
     */
    private static final long ANIMATION_DELAY = 20L;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Replaced by a fresh list on each draw, so every point is shown once.
     */
    private List<ResultPoint> possiblePoints = new ArrayList<ResultPoint>();
    /**
     * Kept between draws so the scan line moves on from where it was.
     */
    private int scanLineOffset;

    public ViewfinderView(Context context) {
        super(context);
    }

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        CameraManager manager = CameraManager.get();
        // Returning here also skips the delayed redraw, so the animation stops until something
        // invalidates the view again.
        if (manager == null) {
            return;
        }
        Rect frame = manager.getFramingRect();
        int width = getWidth();
        int height = getHeight();
        paint.setColor(MASK_COLOR);
        // Top and bottom bands span the full width; the side bands fill only between frame.top and
        // frame.bottom, so no area is darkened twice.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);

        paint.setColor(FRAME_COLOR);
        // Each corner arm is a tenth of the frame width: a 400-pixel frame gets 40-pixel arms, 6
        // pixels thick.
        int corner = frame.width() / 10;
        int thick = 6;
        canvas.drawRect(frame.left, frame.top, frame.left + corner, frame.top + thick, paint);
        canvas.drawRect(frame.left, frame.top, frame.left + thick, frame.top + corner, paint);
        canvas.drawRect(frame.right - corner, frame.top, frame.right, frame.top + thick, paint);
        canvas.drawRect(frame.right - thick, frame.top, frame.right, frame.top + corner, paint);
        canvas.drawRect(frame.left, frame.bottom - thick, frame.left + corner, frame.bottom, paint);
        canvas.drawRect(frame.left, frame.bottom - corner, frame.left + thick, frame.bottom, paint);
        canvas.drawRect(frame.right - corner, frame.bottom - thick, frame.right, frame.bottom, paint);
        canvas.drawRect(frame.right - thick, frame.bottom - corner, frame.right, frame.bottom, paint);

        // Moves 5 pixels per draw and wraps at the frame height: with height 300, offset 295
        // becomes 0. Math.max keeps an empty frame from dividing by zero.
        scanLineOffset = (scanLineOffset + 5) % Math.max(1, frame.height());
        // Inset by the bracket thickness on both sides, 3 pixels tall, in the frame colour still
        // set on the paint.
        canvas.drawRect(frame.left + thick, frame.top + scanLineOffset, frame.right - thick,
                frame.top + scanLineOffset + 3, paint);

        List<ResultPoint> points;
        // Swapping instead of copying lets the decoder keep adding to the new list while the old
        // one is drawn outside the lock.
        synchronized (this) {
            points = possiblePoints;
            possiblePoints = new ArrayList<ResultPoint>();
        }
        paint.setColor(POINT_COLOR);
        for (ResultPoint point : points) {
            // Point coordinates are taken as relative to the frame's top-left corner.
            canvas.drawCircle(frame.left + point.getX(), frame.top + point.getY(), 6f, paint);
        }
        // Only the frame area is invalidated, so the mask and brackets outside it are not redrawn
        // by the animation.
        postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
    }

    /**
     * A full redraw, unlike the frame-only one onDraw schedules.
     */
    public void drawViewfinder() {
        invalidate();
    }

    public synchronized void addPossibleResultPoint(ResultPoint point) {
        possiblePoints.add(point);
    }
}
