/*
 * Overlay layout that shows feedback over placed puzzle pieces. attachTipAnim positions one
 * reusable Lottie view over a piece and plays the tips_ok animation. startOkAnim takes the piece's
 * bitmap out of whatever drawable wrapper is on the view, turns it into a white silhouette, places
 * it in one reusable item view at the piece's position and fades that view. The silhouette bitmap,
 * the Lottie view and the item view are each created once and reused on later calls. The last fade
 * target is handed back to its cache when the layout leaves the window.
 */
package com.daltedex.module_pixelpaint.puzzle.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.request.target.SquaringDrawable;
import com.daltedex.module_pixelpaint.R;
import com.daltedex.module_pixelpaint.framework.anim.propertyanim.ObjectAnimatorCache;
import com.daltedex.module_pixelpaint.framework.anim.propertyanim.ObjectAnimatorTarget;
import com.daltedex.module_pixelpaint.util.DensityUtil;
import com.daltedex.module_pixelpaint.util.LottieAnimUtils;

public class PuzzleCover extends FrameLayout
{
    private LottieAnimationView lottieTipsAnimView;
    private ObjectAnimatorTarget mObjectAnimatorTarget;
    /**
     * A 60dp square bitmap shared across calls. drawShapeBitmap redraws it each time instead of
     * allocating a new one.
     */
    private Bitmap shapeBitmap = null;

    public PuzzleCover(Context context)
    {
        super(context);
    }

    public PuzzleCover(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public PuzzleCover(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }


    public void attachTipAnim(PuzzleView puzzleView)
    {
        if (puzzleView == null)
        {
            return;
        }

        int width = puzzleView.getWidth();
        int height = puzzleView.getHeight();
        // The size is taken from the piece on each call, so the tip view always matches the piece
        // it covers.
        LayoutParams layoutParams = new LayoutParams(width, height);
        // The first call creates and adds the Lottie view and starts it through LottieAnimUtils.
        // Later calls only resize, move and replay it.
        if (lottieTipsAnimView != null)
        {
            lottieTipsAnimView.setLayoutParams(layoutParams);
            lottieTipsAnimView.setX(puzzleView.getX());
            lottieTipsAnimView.setY(puzzleView.getY());
            lottieTipsAnimView.bringToFront();
            lottieTipsAnimView.playAnimation();
        } else
        {
            lottieTipsAnimView = new LottieAnimationView(getContext());
            lottieTipsAnimView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            lottieTipsAnimView.setX(puzzleView.getX());
            lottieTipsAnimView.setY(puzzleView.getY());
            addView(lottieTipsAnimView, layoutParams);

            LottieAnimUtils.startLottieAnim(lottieTipsAnimView, "tips_ok", false, new Animator.AnimatorListener()
            {
                @Override
                public void onAnimationStart(Animator animation)
                {
                    //播放的时候显示
                    lottieTipsAnimView.bringToFront();
                    lottieTipsAnimView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation)
                {

                }

                @Override
                public void onAnimationCancel(Animator animation)
                {

                }

                @Override
                public void onAnimationRepeat(Animator animation)
                {

                }
            });
        }
    }

    /**
     * 放置下碎片，播放ok动画
     */
    public void startOkAnim(PuzzleView puzzleView)
    {
        Bitmap pieceBitmap = null;
        Drawable drawable = puzzleView.getDrawable();
        // Unwraps the drawable: the first layer of a transition, the current drawable of a
        // squaring wrapper, then the bitmap of a Glide or plain BitmapDrawable. Any other type
        // leaves pieceBitmap null.
        if (drawable instanceof TransitionDrawable)
        {
            Drawable temp = ((TransitionDrawable) drawable).getDrawable(0);
            if (temp instanceof SquaringDrawable)
            {
                Drawable current = ((SquaringDrawable) temp).getCurrent();
                if (current instanceof com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable)
                {
                    pieceBitmap = ((com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable) current).getBitmap();
                }
            } else if (temp instanceof com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable)
            {
                pieceBitmap = ((com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable) temp).getBitmap();
            }
        } else if (drawable instanceof SquaringDrawable)
        {
            Drawable current = drawable.getCurrent();
            if (current instanceof com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable)
            {
                pieceBitmap = ((com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable) current).getBitmap();
            }
        } else if (drawable instanceof com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable)
        {
            pieceBitmap = ((com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable) drawable).getBitmap();
        } else if (drawable instanceof BitmapDrawable)
        {
            pieceBitmap = ((BitmapDrawable) drawable).getBitmap();
        }

        // A null or recycled source gives a null silhouette, so the item view then shows no image.
        pieceBitmap = drawShapeBitmap(pieceBitmap);
        // Looked up by id among this layout's views. addItem assigns that id, so later calls find
        // and reuse the same view.
        PuzzleCoverItemView puzzleCoverItemView = findViewById(R.id.puzzle_shine);
        if (puzzleCoverItemView == null)
        {
            puzzleCoverItemView = new PuzzleCoverItemView(getContext());
            // The slice must be set before addItem, because addItem reads puzzleSlice to size the
            // view.
            puzzleCoverItemView.setPuzzleSlice(puzzleView.getPuzzleSlice());
            puzzleCoverItemView.setImageBitmap(pieceBitmap);
            addItem(puzzleCoverItemView, puzzleView.getX(), puzzleView.getY());
        } else
        {
            puzzleCoverItemView.setPuzzleSlice(puzzleView.getPuzzleSlice());
            puzzleCoverItemView.setImageBitmap(pieceBitmap);
            setItem(puzzleCoverItemView, puzzleView.getX(), puzzleView.getY());
        }
        shine(puzzleCoverItemView);
    }

    private Bitmap drawShapeBitmap(Bitmap bitmap)
    {
        if (bitmap == null || bitmap.isRecycled())
        {
            return null;
        }

        // The silhouette is always this fixed square size in pixels, whatever the piece's size.
        final int targetSize = DensityUtil.dp2px(60f);

        if (shapeBitmap != null && !shapeBitmap.isRecycled())
        {
            if (shapeBitmap.getWidth() != targetSize|| shapeBitmap.getHeight() != targetSize)
            {
                shapeBitmap.reconfigure(targetSize, targetSize, Bitmap.Config.ARGB_8888);
            }
        } else
        {
            shapeBitmap = Bitmap.createBitmap(targetSize, targetSize,
                    Bitmap.Config.ARGB_8888);
        }

        shapeBitmap.eraseColor(Color.TRANSPARENT);
        Canvas canvas = new Canvas(shapeBitmap);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        paint.setAntiAlias(true);// 设置画笔的锯齿效果
        paint.setDither(true);// 设置画笔的防抖效果
        // The target is filled with opaque white. With SRC_IN and a destination alpha of 1, each
        // drawn pixel becomes the white source at the source's alpha, so transparent parts of the
        // piece become transparent.
        shapeBitmap.eraseColor(Color.WHITE);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Every drawn pixel turns white while keeping the source alpha.
        paint.setColorFilter(new PorterDuffColorFilter(Color.WHITE,
                PorterDuff.Mode.SRC_IN));

        Matrix matrix = new Matrix();
        // Each axis is scaled separately, so aspect is not kept. For example, with a target size
        // of 180, a 120×90 bitmap scales by 1.5 and 2.0.
        matrix.setScale(targetSize / (float) bitmap.getWidth(), targetSize / (float) bitmap.getHeight());
        canvas.drawBitmap(bitmap, matrix, paint);
        // The shared bitmap is returned, so the next call redraws the image the item view is
        // already showing.
        return shapeBitmap;
    }

    /**
     * Moves an existing item and restores its scale and half alpha. Its layout size stays as
     * addItem set it.
     */
    public void setItem(PuzzleCoverItemView puzzleCoverItemView, float x, float y)
    {
        puzzleCoverItemView.setScaleX(1f);
        puzzleCoverItemView.setScaleY(1f);
        puzzleCoverItemView.setX(x);
        puzzleCoverItemView.setY(y);
        // The image alpha is 128 of 255, about half opacity.
        puzzleCoverItemView.setImageAlpha(128);
    }

    public void addItem(PuzzleCoverItemView puzzleCoverItemView, float x, float y)
    {
        float scale = puzzleCoverItemView.puzzleSlice.scale;
        // The size is the slice size times its scale. For example, a 40×40 slice at scale 1.5
        // gives 60×60 pixels.
        LayoutParams layoutParams = new LayoutParams((int) (puzzleCoverItemView.puzzleSlice.width * scale), (int) (puzzleCoverItemView.puzzleSlice.height * scale));
        puzzleCoverItemView.setId(R.id.puzzle_shine);
        addView(puzzleCoverItemView, layoutParams);
        puzzleCoverItemView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        puzzleCoverItemView.setScaleX(1f);
        puzzleCoverItemView.setScaleY(1f);
        puzzleCoverItemView.setX(x);
        puzzleCoverItemView.setY(y);
        puzzleCoverItemView.setImageAlpha(128);
    }

    private void shine(View view)
    {
        // Fades the view's alpha from 0.5 to 0. With a repeat count of 1, the 500 ms fade runs
        // twice.
        ObjectAnimatorTarget objectAnimatorTarget = ObjectAnimatorCache.ofFloat(view, "alpha", 0.5f, 0f);
        ObjectAnimator objectAnimator = objectAnimatorTarget.getObjectAnimator();
        objectAnimator.setDuration(500);
        objectAnimator.setRepeatCount(1);
        objectAnimator.setInterpolator(new AccelerateInterpolator(1.2f));
        objectAnimator.addListener(new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {

            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
                //清除引用
                ObjectAnimatorCache.getInstance().reset(objectAnimatorTarget);
            }

            @Override
            public void onAnimationCancel(Animator animation)
            {

            }

            @Override
            public void onAnimationRepeat(Animator animation)
            {

            }
        });
        objectAnimator.start();
        // Kept so onDetachedFromWindow can release the most recent target.
        mObjectAnimatorTarget = objectAnimatorTarget;
    }

    @Override
    protected void onDetachedFromWindow()
    {
        // Releases only the latest fade target, which may already have been reset when its
        // animation ended.
        ObjectAnimatorCache.getInstance().reset(mObjectAnimatorTarget);
        super.onDetachedFromWindow();
    }
}
