/*
 * Draws an opaque cover bitmap the size of the view and erases it along the user's drag, reporting
 * after every move what share of the cover is now transparent. The cover bitmap, its canvas and a
 * pixel buffer are made together in onSizeChanged. The drawable is painted onto the cover only
 * once both it and the canvas exist, whichever arrives second. Until then nothing is drawn and
 * touches are refused. Each move redraws the whole path of the current touch with a clearing
 * paint, then scans every pixel to compute the fraction.
 */
package com.app.scratchtowin.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

/**
 * A scratch card: the drawable covers the card, a finger erases the cover along its path, and what
 * lies under the card shows through.
 */
public class Card extends View {
    private Drawable mScratchDrawable;
    private Bitmap mCover;
    private Canvas mCoverCanvas;
    /**
     * Reused buffer for erasedFraction, sized width times height, so a scan does not allocate on
     * every move.
     */
    private int[] mPixels;
    private final Paint mErasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private OnScratchListener mListener;

    public interface OnScratchListener {
        void onScratch(Card scratchCard, float visiblePercent);
    }

    public Card(Context context) {
        super(context);
        // CLEAR sets the stroked pixels to fully transparent rather than painting a colour, which
        // is what lets the content behind the view show through.
        mErasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        mErasePaint.setStyle(Paint.Style.STROKE);
        mErasePaint.setStrokeCap(Paint.Cap.ROUND);
        mErasePaint.setStrokeJoin(Paint.Join.ROUND);
        // 30 dp converted to pixels; on a density-2 screen the stroke is 60 px wide.
        mErasePaint.setStrokeWidth(30 * getResources().getDisplayMetrics().density);
    }

    public void setScratchDrawable(Drawable drawable) {
        mScratchDrawable = drawable;
        drawCover();
    }

    public void setOnScratchListener(OnScratchListener listener) {
        mListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new size replaces the cover, so earlier scratching is lost and the drawable is painted
        // afresh; a zero dimension keeps the old cover, since createBitmap rejects zero sizes.
        if (w > 0 && h > 0) {
            mCover = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            mCoverCanvas = new Canvas(mCover);
            mPixels = new int[w * h];
            drawCover();
        }
    }

    private void drawCover() {
        if (mCoverCanvas != null && mScratchDrawable != null) {
            mScratchDrawable.setBounds(0, 0, mCover.getWidth(), mCover.getHeight());
            mScratchDrawable.draw(mCoverCanvas);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mCover != null) {
            canvas.drawBitmap(mCover, 0, 0, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mCoverCanvas == null || !isShown()) {
            // Returning false for the down event declines the whole gesture, so its later moves
            // are not delivered here.
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each new touch starts a fresh path; strokes from earlier touches are already
                // baked into the cover.
                mPath.reset();
                mPath.moveTo(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                mPath.lineTo(event.getX(), event.getY());
                // The whole path so far is redrawn on each move; clearing pixels that are already
                // clear changes nothing, so only the newest segment has a visible effect.
                mCoverCanvas.drawPath(mPath, mErasePaint);
                invalidate();
                if (mListener != null) {
                    mListener.onScratch(this, erasedFraction());
                }
                return true;
            default:
                return true;
        }
    }

    /** The share of the cover that is erased, from 0 to 1. */
    private float erasedFraction() {
        int width = mCover.getWidth();
        int height = mCover.getHeight();
        mCover.getPixels(mPixels, 0, width, 0, 0, width, height);
        int erased = 0;
        for (int pixel : mPixels) {
            // The top byte is alpha, and only fully transparent pixels count, so anti-aliased
            // stroke edges with partial alpha are left out.
            if (pixel >>> 24 == 0) {
                erased++;
            }
        }
        // For example, 30000 erased pixels on a 300 by 200 cover give 0.5; every call reads all
        // pixels, so the cost grows with the view's area.
        return erased / (float) mPixels.length;
    }
}
