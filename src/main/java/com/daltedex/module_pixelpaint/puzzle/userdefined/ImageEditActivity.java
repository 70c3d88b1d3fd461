/*
 * Shows a picked image, lets the user name it and choose one of three difficulties, then saves it
 * as a user-defined ImageModel and returns that model to the caller. The image path arrives
 * through the intent extra set by startActivityForResult; initWidget wires the views and initData
 * loads the preview. Difficulty is tracked by position in two parallel view lists that map to
 * names. upload fills in defaults before addNewImageModel copies the file, writes the database and
 * finishes with RESULT_OK, carrying the model under KEY_IMAGE_MODEL.
 */
package com.daltedex.module_pixelpaint.puzzle.userdefined;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.FileUtils;
import com.daltedex.smartdialer.usage.StatRecorder;
import com.daltedex.module_pixelpaint.R;
import com.daltedex.module_pixelpaint.data.DbImageModel;
import com.daltedex.module_pixelpaint.datacenter.model.DifficultyBean;
import com.daltedex.module_pixelpaint.datacenter.model.ImageModel;
import com.daltedex.module_pixelpaint.framework.activity.BasicActivity;
import com.daltedex.module_pixelpaint.framework.imageloader.ImageLoader;
import com.daltedex.module_pixelpaint.framework.imageloader.SourceWrapper;
import com.daltedex.module_pixelpaint.framework.thread.RxUtils;
import com.daltedex.module_pixelpaint.manager.ResManager;
import com.daltedex.module_pixelpaint.util.FileUtil;
import com.daltedex.module_pixelpaint.util.MaxTextLengthFilter;
import com.daltedex.module_pixelpaint.util.NotchUtils;
import com.daltedex.module_pixelpaint.util.StringUtils;
import com.daltedex.module_pixelpaint.util.ValueOf;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 用户自定义图片预览和添加页面
 */
public class ImageEditActivity extends BasicActivity implements View.OnClickListener {

    /**
     * Public because callers read the returned model from the result intent with this key.
     */
    public static final String KEY_IMAGE_MODEL = "imageModel";
    private static final String KEY_IMAGE_PATH = "imagePath";
    /**
     * Fallback used both when no difficulty is selected and when getDifficultyName gets an
     * out-of-range index.
     */
    private static final String DEFAULT_DIFFICULTY = "简单";
    /**
     * Name stored when the trimmed input is empty.
     */
    private static final String DEFAULT_NAME = "下次取个名哦";
    /**
     * Limit handed to MaxTextLengthFilter on the name field.
     */
    private static final int MAX_TEXT_LENGTH = 6;

    private EditText mNameEt;
    private View mSimpleBg;
    private View mMediumBg;
    private View mHardBg;
    private String mSelectedDifficulty;

    /**
     * Kept in the same order as mDifficultySelecteds: indexes 0, 1 and 2 are simple, medium and
     * hard, and getDifficultyName maps the same index to a name.
     */
    private List<View> mDifficultyBgs = new ArrayList<>();
    private List<ImageView> mDifficultySelecteds = new ArrayList<>();
    private ImageView mPicUpload;
    private ImageView mPreviewImage;
    /**
     * Path of the image to add, read from the intent in initData and used for both the preview and
     * the copy.
     */
    private String mFileCutPath;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_image_edit;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The light status bar flag exists only from API 23, so older versions set just the stable
        // layout flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        super.onCreate(savedInstanceState);
        com.jaeger.library.StatusBarUtil.setTransparent(this);
        StatRecorder.recordEvent("path_upload", "upload_show");
    }

    public static void startActivityForResult(Activity activity, String imagePath, int requestCode) {
        TLog.w("UserDefine", "imagePath:" + imagePath + ";requestCode;" + requestCode);
        Intent intent = new Intent(activity, ImageEditActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(KEY_IMAGE_PATH, imagePath);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        getView(R.id.ivBack).setOnClickListener(view -> {
            StatRecorder.recordEvent("path_upload", "upload_back");
            finish();
        });
        // Sets the top guide line to the notch height so the content starts below it.
        getView(R.id.topGuideLine).getLayoutParams().height = NotchUtils.getNotchHeight(this);

        mNameEt = getView(R.id.name_et);
        mNameEt.setOnClickListener(v -> StatRecorder.recordEvent("path_upload", "upload_name_edit"));

        mSimpleBg = getView(R.id.simple_bg);
        mMediumBg = getView(R.id.medium_bg);
        mHardBg = getView(R.id.hard_bg);
        ImageView simpleSelected = getView(R.id.simple_selected_iv);
        ImageView mediumSelected = getView(R.id.medium_selected_iv);
        ImageView hardSelected = getView(R.id.hard_selected_iv);
        mPicUpload = getView(R.id.pic_upload);
        mPreviewImage = findViewById(R.id.iv_preview);

        mDifficultyBgs.add(mSimpleBg);
        mDifficultyBgs.add(mMediumBg);
        mDifficultyBgs.add(mHardBg);
        mDifficultySelecteds.add(simpleSelected);
        mDifficultySelecteds.add(mediumSelected);
        mDifficultySelecteds.add(hardSelected);

        // Selects the first option before the listeners are attached; initData repeats this.
        updateDifficultySelect(mSimpleBg);  // 默认选中"简单"

        mSimpleBg.setOnClickListener(this);
        mMediumBg.setOnClickListener(this);
        mHardBg.setOnClickListener(this);
        mPicUpload.setOnClickListener(this);
        // The name field gets MaxTextLengthFilter with MAX_TEXT_LENGTH as its only input filter.
        InputFilter maxTextLength = new MaxTextLengthFilter(this, MAX_TEXT_LENGTH);
        mNameEt.setFilters(new InputFilter[]{maxTextLength});
    }

    @Override
    protected void initData() {
        mFileCutPath = getIntent().getStringExtra(KEY_IMAGE_PATH);
        // Initialised here, before any upload can query it by difficulty name.
        UserDifficultyHolder.getInstance().init();
        // The preview loads from the file path wrapped as a URI.
        ImageLoader.get().uri(Uri.parse(SourceWrapper.file(mFileCutPath))).show(mPreviewImage);

        updateDifficultySelect(mSimpleBg);
    }

    @Override
    public void onClick(View v) {
        if (v == mSimpleBg) {
            updateDifficultySelect(v);
        } else if (v == mMediumBg) {
            updateDifficultySelect(v);
        } else if (v == mHardBg) {
            updateDifficultySelect(v);
        } else if (v == mPicUpload) {
            upload();
        }
    }

    /**
     * Highlights the clicked background and shows its check icon, resets the other two, and stores
     * the matching name; e.g. the medium view at index 1 stores the medium name.
     */
    private void updateDifficultySelect(View selectedView) {
        for (int i = 0; i < mDifficultyBgs.size(); i++) {
            View bg = mDifficultyBgs.get(i);
            if (bg == selectedView) {
                bg.setBackgroundResource(R.drawable.user_pic_difficulty_selected);
                mDifficultySelecteds.get(i).setVisibility(View.VISIBLE);
                mSelectedDifficulty = getDifficultyName(i);
            } else {
                bg.setBackgroundResource(R.drawable.user_pic_difficulty_normal);
                mDifficultySelecteds.get(i).setVisibility(View.INVISIBLE);
            }
        }
    }

    private void upload() {
        // The input is trimmed, so a name made only of spaces falls back to DEFAULT_NAME.
        String name = mNameEt.getText().toString().trim();
        TLog.w("UserDefine", "mSelectedDifficulty：" + mSelectedDifficulty + "；name:" + name);
        if (StringUtils.isEmpty(name)) {
            name = DEFAULT_NAME;
        }
        if (StringUtils.isEmpty(mSelectedDifficulty)) {
            mSelectedDifficulty = DEFAULT_DIFFICULTY;
        }

        addNewImageModel(mFileCutPath, name, mSelectedDifficulty);
        StatRecorder.recordEvent("path_upload", "upload_click");

    }

    private void addNewImageModel(final String file, final String name, final String difficultyName) {
        // A missing file makes this return silently: no result is set and the activity stays open.
        if (file == null || !FileUtils.isFileExists(file)) {
            return;
        }
        RxUtils.io(input -> {
            // The current time in milliseconds becomes the new id, used for both the preview file
            // path and the model ids.
            String newId = ValueOf.toString(System.currentTimeMillis());
            String previewDir = FileUtil.getDir(ResManager.getPreview(newId));
            // Creates the preview directory before copying into it.
            if (!new File(previewDir).exists()) {
                FileUtil.makeDirs(previewDir);
            }
            FileUtil.copyFile(new File(file), new File(ResManager.getPreview(newId)));
            // Level and star come from the bean looked up by the chosen difficulty name.
            DifficultyBean difficultyBean = UserDifficultyHolder.getInstance().getDifficulty(difficultyName);
            TLog.w("UserDefine", "difficultyBean:" + difficultyBean);

            // 用户自定义的图形的id，和realId默认就是相同的
            ImageModel model = new ImageModel();
            model.realId = newId;
            model.imageId = newId;
            model.userDefined = true;
            model.name = name;
            model.gameLevels = difficultyBean.getLevel();
            model.star = difficultyBean.getStar();
            // Saved synchronously inside the first lambda; the model it returns is the one the
            // second lambda puts into the result intent.
            DbImageModel.saveSync(model);
            return model;
        }, imageModel -> {
            Intent intent = new Intent();
            intent.putExtra(KEY_IMAGE_MODEL, imageModel);
            ImageEditActivity.this.setResult(RESULT_OK, intent);
            ImageEditActivity.this.finish();
        });
    }

    /**
     * Maps a list index to a difficulty name; any other index yields DEFAULT_DIFFICULTY.
     */
    private String getDifficultyName(int index) {
        switch (index) {
            case 0:
                return "简单";
            case 1:
                return "中等";
            case 2:
                return "困难";
        }
        return DEFAULT_DIFFICULTY;
    }
}
