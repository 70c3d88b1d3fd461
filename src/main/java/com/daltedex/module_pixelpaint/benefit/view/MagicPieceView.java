/*
 * A vertical panel, inflated from its layout, that shows how many magic pieces count toward the
 * next draw and passes taps on its two buttons to one listener. The owner sets the listener and
 * calls bind whenever the count may have changed. The text, the bar and the play button's label
 * are refreshed only in bind.
 */
package com.daltedex.module_pixelpaint.benefit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.daltedex.module_pixelpaint.R;
import com.daltedex.module_pixelpaint.benefit.util.ClickUtils;
import com.daltedex.module_pixelpaint.benefit.util.MagicPieceHelper;

/**
 * Magic-piece panel: finished puzzles counted toward the next super-chip draw (10 each), a draw
 * button ("去拼图" until 10 are reached) and the super-chip exchange button.
 */
public class MagicPieceView extends LinearLayout {
    /**
     * Serves both as the bar's maximum and as the cap on the shown count, so with 13 stored pieces
     * the panel still reads 10/10.
     */
    private static final int PIECES_PER_DRAW = 10;

    private TextView mProgressText;
    private ProgressBar mProgressBar;
    private TextView mPlayBtn;
    private OnActionListener mListener;

    public interface OnActionListener {
        void onPlayClick();

        void onChangeClick();
    }

    public MagicPieceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.view_magic_piece, this);
        mProgressText = findViewById(R.id.tv_magic_progress);
        mProgressBar = findViewById(R.id.magic_progress_bar);
        mPlayBtn = findViewById(R.id.btn_magic_play);
        // A tap is dropped when ClickUtils reports a fast click, and also when no listener has
        // been set yet.
        mPlayBtn.setOnClickListener(v -> {
            if (!ClickUtils.isFastClick() && mListener != null) {
                mListener.onPlayClick();
            }
        });
        findViewById(R.id.btn_magic_change).setOnClickListener(v -> {
            if (!ClickUtils.isFastClick() && mListener != null) {
                mListener.onChangeClick();
            }
        });
    }

    public void setOnActionListener(OnActionListener listener) {
        mListener = listener;
    }

    public void bind() {
        // The count is clamped so the bar never passes its max. The button label below asks the
        // helper's canConsume instead of comparing this count with 10.
        int count = Math.min(MagicPieceHelper.getInst().getCurrentCount(), PIECES_PER_DRAW);
        mProgressText.setText("魔法碎片 " + count + "/" + PIECES_PER_DRAW);
        mProgressBar.setMax(PIECES_PER_DRAW);
        mProgressBar.setProgress(count);
        mPlayBtn.setText(MagicPieceHelper.getInst().canConsume() ? "立即抽取" : "去拼图");
    }
}
