/*
 * Cuts one puzzle image into square piece PNG files on disk. slice walks the piece indices and,
 * for each missing file, asks getCutBitmap for the piece. getCutBitmap loads the source through
 * Glide once and draws it with padding into a square canvas. It then copies the piece's area
 * through a shape mask from assets using SRC_IN and blends a cover template on top.
 * saveBitmapPiece writes the result, with retries. The loaded source and two scratch bitmaps are
 * instance state reused across pieces and calls, so destroy must be called to recycle them; the
 * piece returned by getCutBitmap is the shared scratch bitmap and is overwritten by the next cut.
 */
package com.daltedex.module_pixelpaint.puzzle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import com.bumptech.glide.Glide;
import com.daltedex.dialer.base.FileUtils;
import com.daltedex.dialer.base.baseutil.BaseUtil;
import com.daltedex.module_pixelpaint.datacenter.model.ImageModel;
import com.daltedex.module_pixelpaint.framework.imageloader.SourceWrapper;
import com.daltedex.module_pixelpaint.manager.ResManager;
import com.daltedex.module_pixelpaint.util.BitmapUtils;
import com.daltedex.module_pixelpaint.util.FileUtil;
import com.daltedex.module_pixelpaint.util.ValueOf;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.concurrent.ExecutionException;

public class PuzzleCutManager {
    private static volatile PuzzleCutManager sInst;
    private static final String TAG = "PuzzleCutManager";
    /**
     * Padded canvas holding the whole source, soft-referenced so the system can reclaim it; the
     * getter rebuilds it when the reference is cleared or the bitmap recycled.
     */
    private SoftReference<Bitmap> sourceScaleBitmap;
    /**
     * Piece-sized scratch bitmap; it is also the bitmap getCutBitmap returns, so it is only valid
     * until the next cut.
     */
    private SoftReference<Bitmap> pieceScaleBitmap;


    /**
     * Decoded full image, kept across slice calls until destroy recycles it; getCutBitmap reloads
     * it only when it is null or recycled.
     */
    Bitmap source = null;

    private PuzzleCutManager() {
    }

    /**
     * Static synchronized, so every call already holds the class lock before the inner check runs.
     */
    public synchronized static PuzzleCutManager getInst() {
        if (sInst == null) {
            synchronized (PuzzleCutManager.class) {
                if (sInst == null) {
                    sInst = new PuzzleCutManager();
                }
            }
        }
        return sInst;
    }


    /**
     * While the cached bitmap is alive it is returned as-is, whatever image is passed, after being
     * cleared; RGB_565 keeps no alpha, so the clear leaves it black.
     */
    private Bitmap getSourceScaleBitmap(ImageModel image) {
        if (sourceScaleBitmap != null && sourceScaleBitmap.get() != null && !sourceScaleBitmap.get().isRecycled()) {
            Bitmap temp = sourceScaleBitmap.get();
            temp.eraseColor(Color.TRANSPARENT);
            return temp;
        }
        int overlap = image.overlap();
        // Side is allHeight plus overlap on both edges, e.g. allHeight 800 and overlap 10 give an
        // 820 x 820 canvas.
        int side = image.allHeight() + overlap * 2;
        Bitmap temp = Bitmap.createBitmap(side, side, Bitmap.Config.RGB_565);
        sourceScaleBitmap = new SoftReference<>(temp);
        return temp;
    }

    /**
     * ARGB_8888 so the transparent area outside the piece shape survives into the saved PNG; width
     * is used only when a new bitmap must be created.
     */
    private Bitmap getPieceScaleBitmap(int width) {
        if (pieceScaleBitmap != null && pieceScaleBitmap.get() != null && !pieceScaleBitmap.get().isRecycled()) {
            Bitmap temp = pieceScaleBitmap.get();
            temp.eraseColor(Color.TRANSPARENT);
            return temp;
        }
        Bitmap temp = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
        pieceScaleBitmap = new SoftReference<>(temp);
        return temp;
    }


    public boolean slice(Context context, ImageModel image) {
        if (image == null)
            return false;
        // One file per piece on a square grid, e.g. pieces 4 gives 16 files.
        int count = ValueOf.toInt(Math.pow(image.pieces(), 2));
        int sPid = 0;
        int tag = 0;
        // tag is the 1-based file number and sPid the 0-based piece index; assigning sPid = tag at
        // the end keeps sPid equal to tag - 1 on the next pass, so tag 1 writes 1.png from piece
        // 0.
        while (tag < count) {
            tag++;
            String fileName = ValueOf.toString(tag) + ".png";
            String path = ResManager.getPath(image.realId, image.level) + fileName;
            //分段存储未完成时，需要检测已存储的图片.png是否完整
            if (!FileUtils.isFileExists(path)) {
                // Files already present are skipped, so an interrupted run resumes at the first
                // missing piece.
                Bitmap bitmap = getCutBitmap(context, image, sPid);
                if (bitmap == null) {
                    // A failed cut wipes the whole output directory, so the next slice starts
                    // again from piece 1.
                    File fileDir = new File(ResManager.getPath(image.realId, image.level));
                    FileUtils.deleteDir(fileDir);//删除图片和空文件夹
                    return false;
                }
                saveBitmapPiece(bitmap, image, fileName);
                // A piece still missing after every retry has taken the directory with it.
                if (!FileUtils.isFileExists(path)) {
                    return false;
                }
            }
            sPid = tag;
        }
        return true;
    }


    private Bitmap getCutBitmap(Context context, ImageModel image, int sPid) {
        if (image == null)
            return null;

        if (source == null || source.isRecycled()) {
            try {
                String target = image.userDefined ? SourceWrapper.file(ResManager.getPreview(image.imageId)) : image.imageOrigin;
                // get() blocks the calling thread until Glide finishes the load; any failure is
                // only printed, leaving source null so the method returns null.
                source = Glide.with(BaseUtil.getAppContext()).load(target).asBitmap().centerCrop().into(image.allWidth(), image.allHeight()).get();
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        //加载原始图片
        if (source == null) {
            return null;
        }

        int piecesPerSide = image.pieces();
        int overlap = image.overlap();
        int piece = image.singleWidth();

        Bitmap bitmap = getSourceScaleBitmap(image);
        if (bitmap == null) {
            return null;
        }

        Canvas canvas = new Canvas(bitmap);

        // Drawing at (overlap, overlap) leaves a border of overlap pixels on every side, so edge
        // pieces can be cut with the same offset formula as inner ones.
        canvas.drawBitmap(source, overlap, overlap, null);

        int xPos = sPid % piecesPerSide;
        int yPos = sPid / piecesPerSide;
        // Each step moves one piece width back by 2 * overlap, so neighbours share that many
        // pixels for their tabs. For example, piecesPerSide 4, sPid 6, piece 200 and overlap 10
        // give xPos 2 and yPos 1, so x1 = 400 - 40 = 360 and y1 = 200 - 20 = 180.
        int x1 = piece * xPos - xPos * 2 * overlap;
        int y1 = piece * yPos - yPos * 2 * overlap;

        Bitmap mask = getPieceScaleBitmap(piece);

        Canvas drawCanvas = new Canvas(mask);

        Paint paint = new Paint();

        Bitmap shape = getShapeBitmap(context, piecesPerSide, sPid, piece);
        if (shape == null) {
            return null;
        }
        // The shape goes down first as the destination; with SRC_IN the image drawn next keeps
        // only the pixels where the shape is opaque.
        drawCanvas.drawBitmap(shape, 0, 0, paint);//画遮罩
        // The next draw copies the piece x piece square at (x1, y1) of the padded canvas onto the
        // whole mask.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));//取名字两个图像相交部分，依次取第一个图像 src 和第二个 dst
        //将bitmap裁剪
        drawCanvas.drawBitmap(bitmap, new Rect(x1, y1, x1 + piece, y1 + piece), new Rect(0, 0, piece, piece), paint);//画图像
        //画线
        Bitmap cover = getCoverBitmap(context, piecesPerSide, sPid, piece);
        if (cover != null) {
            // The cover is optional: without it the piece is saved with no outline blend.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.OVERLAY));
            drawCanvas.drawBitmap(cover, 0, 0, paint);
        }

        //回收
        if (cover != null && !cover.isRecycled()) {
            cover.recycle();
        }
        if (!shape.isRecycled()) {
            shape.recycle();
        }
        // The mask is not recycled because it is the shared scratch bitmap that slice saves; the
        // shape and cover were decoded for this piece alone, so they are recycled above.
        return mask;
    }

    private Bitmap getShapeBitmap(Context context, int piecesPerSide, int sPid, int piece) {
        // Template files use a 1-based index. For example, piecesPerSide 4 and sPid 0 give
        // puzzle_template_4_1.png.
        String shapeName = "puzzle_template/puzzle_template_" + piecesPerSide + "_" + (sPid + 1) + ".png";
        // Decoded at piece x piece so it lines up with the mask; a null result makes getCutBitmap
        // return null.
        return BitmapUtils.getAssetsBitmap(context, shapeName, piece, piece);

    }

    /**
     * 获取覆盖层 bitmap
     */
    private Bitmap getCoverBitmap(Context context, int piecesPerSide, int sPid, int piece) {
        // The cover uses the "_c_" variant of the same 1-based template name.
        String coverName = "puzzle_template/puzzle_template_" + piecesPerSide + "_c_" + (sPid + 1) + ".png";
        return BitmapUtils.getAssetsBitmap(context, coverName, piece, piece);
    }

    /**
     * 保存小块
     */
    private void saveBitmapPiece(Bitmap bitmap, ImageModel image, String fileName) {
        saveBitmapPiece(bitmap, image, fileName, 0);
    }

    private void saveBitmapPiece(Bitmap bitmap, ImageModel image, String fileName, int reTryCount) {
        String cutPath = ResManager.getPath(image.realId, image.level);//保存路径
        File file = new File(cutPath);
        if (!file.exists()) {
            FileUtil.makeDirs(cutPath);
        }

        File f = new File(cutPath + fileName);
        try {
            // The stream is closed by try-with-resources; flush runs only when compress reports
            // success.
            try (FileOutputStream out = new FileOutputStream(f)) {
                if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                    out.flush();
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Attempts run with reTryCount 0 to 4: counts 0 to 3 retry when the file is missing or
        // empty, and at count 4 the directory is deleted after the write whether or not it
        // succeeded, which slice then sees as a missing file.
        if (reTryCount > 3) {
            FileUtils.deleteDir(file);
        } else if (!f.exists() || f.length() <= 0) {
            saveBitmapPiece(bitmap, image, fileName, reTryCount + 1);
        }
    }

    /**
     * The fields are not cleared; the getters and getCutBitmap check isRecycled and create or load
     * fresh bitmaps on the next slice.
     */
    public void destroy() {

        if (source != null && !source.isRecycled()) {
            source.recycle();
        }

        if (sourceScaleBitmap != null && sourceScaleBitmap.get() != null && !sourceScaleBitmap.get().isRecycled()) {
            sourceScaleBitmap.get().recycle();
        }
        if (pieceScaleBitmap != null && pieceScaleBitmap.get() != null && !pieceScaleBitmap.get().isRecycled()) {
            pieceScaleBitmap.get().recycle();
        }
    }
}
