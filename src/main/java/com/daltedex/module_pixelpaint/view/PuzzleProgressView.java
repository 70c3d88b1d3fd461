/*
 * Draws everything itself in onDraw from two stored values, progress and pieceCount. Each setter
 * clamps or derives its value, then calls invalidate so the next frame redraws. The three paints
 * and the rect are reused on every frame instead of being allocated in onDraw.
 */
package com.daltedex.module_pixelpaint.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.daltedex.module_pixelpaint.datacenter.model.ImageModel;

/**
 * Progress bar of the puzzle screen: a rounded track filled to the share of pieces in their right
 * place, with the count of those pieces out of all pieces of the picture.
 */
public class PuzzleProgressView extends View {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    /**
     * Always within 0..100 after setProgress.
     */
    private int progress;
    /**
     * Zero when no model is set, which switches the label to a percentage.
     */
    private int pieceCount;

    public PuzzleProgressView(Context context) {
        this(context, null);
    }

    public PuzzleProgressView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PuzzleProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        trackPaint.setColor(Color.parseColor("#E0E0E0"));
        progressPaint.setColor(Color.parseColor("#FF8A27"));
        textPaint.setColor(Color.parseColor("#333333"));
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * @param progress 0..100
     */
    public void setProgress(int progress) {
        // Clamps out-of-range input: 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public void setImageModel(ImageModel imageModel) {
        int pieces = imageModel == null ? 0 : imageModel.pieces();
        // pieces() is squared, so a value of 4 gives a total of 16.
        pieceCount = pieces * pieces;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Nothing is drawn before layout, or when the padding takes up the whole view.
        if (width <= 0 || height <= 0) {
            return;
        }
        // Half the height gives fully rounded, pill-shaped ends.
        float radius = height / 2;
        rect.set(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + width, getPaddingTop() + height);
        canvas.drawRoundRect(rect, radius, radius, trackPaint);
        if (progress > 0) {
            // The fill is at least as wide as it is high so the rounded ends stay intact. With
            // width 300, height 20 and progress 3, the raw 9 becomes 20.
            rect.right = getPaddingLeft() + Math.max(height, width * progress / 100f);
            canvas.drawRoundRect(rect, radius, radius, progressPaint);
        }
        // The count is rounded: with 16 pieces, progress 50 shows 8/16 and progress 33 shows 5/16
        // (5.28 rounded).
        String text = pieceCount > 0
                ? Math.round(pieceCount * progress / 100f) + "/" + pieceCount
                : progress + "%";
        textPaint.setTextSize(height * 0.7f);
        // Ascent is negative, so subtracting half of descent plus ascent centres the glyphs on the
        // track's midline.
        float baseline = getPaddingTop() + radius - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(text, getPaddingLeft() + width / 2, baseline, textPaint);
    }
}
