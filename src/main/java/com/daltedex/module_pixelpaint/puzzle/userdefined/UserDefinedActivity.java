/*
 * Shows the user's own uploaded pictures as a two-column grid and lets the user add more from the
 * gallery or the camera. Each resume reloads the saved images in the background and hands them to
 * the adapter with a trailing add tile whose realId is "-1". Picking or shooting a photo goes
 * through a permission step, a square crop, and then ImageEditActivity under REQUESTCODE_EDIT. Its
 * result comes back to onActivityResult, which splices the new model in just before the add tile.
 * DiffCallback lets the adapter redraw only the cells whose id or progress changed.
 */
package com.daltedex.module_pixelpaint.puzzle.userdefined;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.diff.BaseQuickDiffCallback;
import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.baseutil.BaseUtil;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.smartdialer.usage.StatRecorder;
import com.daltedex.dialer.base.ui.ToastUtil;
import com.daltedex.module_pixelpaint.PixelPaintExpEntry;
import com.daltedex.module_pixelpaint.R;
import com.daltedex.module_pixelpaint.common.StatConst;
import com.daltedex.module_pixelpaint.data.DbImageModel;
import com.daltedex.module_pixelpaint.datacenter.model.ImageModel;
import com.daltedex.module_pixelpaint.dialog.PermissionStatementDialog;
import com.daltedex.module_pixelpaint.framework.activity.BasicActivity;
import com.daltedex.module_pixelpaint.framework.imageloader.GlideEngine;
import com.daltedex.module_pixelpaint.framework.thread.RxUtils;
import com.daltedex.module_pixelpaint.gamecenter.GameLogic;
import com.daltedex.module_pixelpaint.manager.SoundManager;
import com.daltedex.module_pixelpaint.puzzle.UserFancyCardDialog;
import com.daltedex.module_pixelpaint.util.NotchUtils;
import com.daltedex.permission.checker.PermissionListener;
import com.daltedex.permission.checker.PermissionUtil;
import com.jaeger.library.StatusBarUtil;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;

import java.util.ArrayList;
import java.util.List;

public class UserDefinedActivity extends BasicActivity {

    /**
     * Request code for ImageEditActivity; onActivityResult ignores results that carry any other
     * code.
     */
    private final static int REQUESTCODE_EDIT = 1;

    /**
     * Set once in initWidget; the data methods read the adapter back from it and return early when
     * none is attached.
     */
    private RecyclerView recyclerView;

    public static void startActivity(Context context) {
        StatRecorder.recordEvent("path_upload", "upload_click");
        Intent intent = new Intent(context, UserDefinedActivity.class);
        // Contexts that are neither an Activity nor a Service get FLAG_ACTIVITY_NEW_TASK so the
        // launch has a task to go into.
        if (!(context instanceof Activity) && !(context instanceof Service)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        NotchUtils.fitsNotchScreen(this);
        StatusBarUtil.setColor(this, Color.parseColor("#FFF2DA"));
        // The light-status-bar flag exists only from API 23 on; it makes the status bar icons dark
        // against the light color set above, and older versions keep their default icons.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_layout_user_defined;
    }

    @Override
    protected void initWidget() {
        getView(R.id.ivBack).setOnClickListener(view -> onBackPressed());

        getView(R.id.ibPictureSelect).setOnClickListener(view -> {
            StatRecorder.recordEvent("path_upload", "upload_picture_select");
            selectPicture();
        });
        getView(R.id.ibTakePhoto).setOnClickListener(view -> {
            StatRecorder.recordEvent("path_upload", "upload_take_photo");
            takePhoto();
        });

        recyclerView = findViewById(R.id.recyclerView);
        // Two cells per row; the add tile is simply one more cell at the end of the data.
        recyclerView.setLayoutManager(new GridLayoutManager(UserDefinedActivity.this, 2));
        UserDefinedAdapter addAdapter = new UserDefinedAdapter(R.layout.layout_user_defined);
        // Shown while the adapter holds no items, which is what setRecyclerViewData leaves when
        // the database returns nothing, because the add tile is only appended to a non-empty list.
        addAdapter.setEmptyView(R.layout.layout_user_defined_empty, recyclerView);
        addAdapter.setOnItemClickListener((adapter, view, position) -> {
            List<ImageModel> data = adapter.getData();
            // The position can outrun the list if the data was replaced after the click was
            // queued, so out-of-range clicks are dropped.
            if (data.size() > position) {
                ImageModel userDefined = data.get(position);
                if (userDefined == null) {
                    return;
                }
                // The add tile reuses the gallery button's listener, so a tap on it records
                // upload_picture_select before upload_add.
                if ("-1".equals(userDefined.realId)) {
                    //添加新的
                    getView(R.id.ibPictureSelect).callOnClick();
                    StatRecorder.recordEvent("path_upload", "upload_add");
                } else {
                    // Any real image opens its card dialog and plays a click sound.
                    UserFancyCardDialog.getInstance(userDefined)
                            .show(getSupportFragmentManager(), "UserFancyCardDialog");
                    StatRecorder.recordEvent("path_upload", "upload_dialog_show");
                    SoundManager.getSoundManager(BaseUtil.getAppContext()).playClickSound();
                }
            }
        });
        recyclerView.setAdapter(addAdapter);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The database read runs through RxUtils.io and the second lambda passes its list to
        // setRecyclerViewData; because this runs on every resume, the grid is rebuilt from storage
        // each time the screen comes back, including after ImageEditActivity closes.
        RxUtils.io(v -> {
            return DbImageModel.findAllUserDefinedSync();
        }, list -> {
            setRecyclerViewData(list);
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUESTCODE_EDIT) {
            // A canceled edit or a result without an intent leaves the grid unchanged.
            if (resultCode == Activity.RESULT_OK && data != null) {
                ImageModel model = data.getParcelableExtra("imageModel");
                updateRecyclerViewDataWhenNewAdd(model);
                StatRecorder.recordEvent("path_upload", "upload_success");
                // The first successful upload while ads are enabled records the award event and
                // marks the upload through GameLogic instead of showing the toast; every later
                // upload, and any upload with ads off, gets the toast.
                if(!GameLogic.isUploadPic() && PixelPaintExpEntry.shouldShowAd()) {
                    StatRecorder.recordEvent("path_lottery","upload_pic_gain_award");
                    GameLogic.uploadPic();
                } else {
                    ToastUtil.showMessage(this, "上传成功~");
                }

            }
        }
    }

    /**
     * Builds a new list instead of editing the adapter's own, so the diff can compare the old
     * contents with the new.
     */
    public void updateRecyclerViewDataWhenNewAdd(ImageModel model) {
        UserDefinedAdapter adapter = (UserDefinedAdapter) recyclerView.getAdapter();
        if (adapter == null) {
            return;
        }

        List<ImageModel> data = adapter.getData();
        List<ImageModel> newData = new ArrayList<>(data);

        // The last item is taken to be the add tile. Example: [A, B, add] becomes [A, B, model,
        // add]; an empty list, shown as the empty view, becomes [model, add].
        if (newData.size() > 0) {
            newData.remove(newData.size() - 1);
        }
        newData.add(model);
        newData.add(new ImageModel("-1", "-1"));
        adapter.setNewDiffData(new DiffCallback(newData));
    }

    private void setRecyclerViewData(List<ImageModel> models) {
        TLog.w("UserDefine", "userDefined size:" + (models == null ? 0 : models.size()));
        UserDefinedAdapter adapter = (UserDefinedAdapter) recyclerView.getAdapter();
        if (adapter == null) {
            return;
        }
        // The add tile is appended only when there is at least one image; a null or empty result
        // leaves the adapter empty so the empty layout shows. The tile is added to the list that
        // was passed in, which then goes to the diff.
        if (models != null && !models.isEmpty()) {
            ImageModel distalImage = new ImageModel("-1",
                    "-1");
            models.add(distalImage);
        }

        adapter.setNewDiffData(new DiffCallback(models));

    }

    /**
     * On the first call the flag is still false, so the else branch stores it as true and opens
     * the gallery at once. Later calls show the permission statement dialog first only when
     * storage access is not granted; otherwise they also open the gallery directly.
     */
    private void selectPicture() {

        String[] permission = {"android.permission.WRITE_EXTERNAL_STORAGE"};
        if (PrefUtil.getKeyBoolean("key_first_request_picture_permission", false) && ActivityCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            PermissionStatementDialog.showPermissionStatementDialog(this, new String[] {"存储权限"}, new PermissionStatementDialog.ClickCallback() {
                @Override
                public void onClosed() {
                    StatRecorder.recordEvent(StatConst.MATRIX_PATH, "permission_dialog_click_close");
                }

                @Override
                public void onGoPermission() {
                    StatRecorder.recordEvent(StatConst.MATRIX_PATH, "permission_dialog_click_set");
                    // Reached only when the user taps through the statement dialog; closing the
                    // dialog records the event and goes no further.
                    PermissionUtil.requestPermission(permission, new PermissionListener() {
                        @Override
                        public void onPermissionGranted(String permission) {
                            TLog.i(TAG, permission + " : granted.");
                            // The gallery allows one image, shows no camera tile and forces a 1:1
                            // crop, the same picker setup as in the else branch below.
                            PictureSelector.create(UserDefinedActivity.this).openGallery(PictureMimeType.ofImage())
                                    .loadImageEngine(GlideEngine.getInstance())
                                    .enableCrop(true).isCamera(false).selectionMode(1).withAspectRatio(1, 1).forResult(new OnResultCallbackListener<LocalMedia>() {
                                @Override
                                public void onResult(List<LocalMedia> result) {
                                    // Only the first entry's crop path is used;
                                    // ImageEditActivity's result returns to onActivityResult under
                                    // REQUESTCODE_EDIT.
                                    if (result == null || result.isEmpty() || result.get(0) == null) {
                                        return;
                                    }

                                    TLog.i("UserDefinedActivity", result.get(0).getCutPath());
                                    ImageEditActivity.startActivityForResult(UserDefinedActivity.this,
                                            result.get(0).getCutPath(), REQUESTCODE_EDIT);
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                        }

                        @Override
                        public void onPermissionDenied(String permission) {
                            TLog.i(TAG, permission + " : denied.");
                        }

                        @Override
                        public void onRequestComplete(List<String> permissionGranted, List<String> permissionDenied) {

                        }
                    });
                }
            });

        } else {
            PrefUtil.setKey("key_first_request_picture_permission", true);
            PictureSelector.create(UserDefinedActivity.this).openGallery(PictureMimeType.ofImage())
                    .loadImageEngine(GlideEngine.getInstance())
                    .enableCrop(true).isCamera(false).selectionMode(1).withAspectRatio(1, 1).forResult(new OnResultCallbackListener<LocalMedia>() {
                @Override
                public void onResult(List<LocalMedia> result) {
                    if (result == null || result.isEmpty() || result.get(0) == null) {
                        return;
                    }

                    TLog.i("UserDefinedActivity", result.get(0).getCutPath());
                    ImageEditActivity.startActivityForResult(UserDefinedActivity.this,
                            result.get(0).getCutPath(), REQUESTCODE_EDIT);
                }

                @Override
                public void onCancel() {

                }
            });
        }
    }

    /**
     * Follows the same first-call rule as selectPicture, with its own flag and with both storage
     * and camera access. On later calls, when both are granted, missingPermissions stays null and
     * control falls through to open the camera directly.
     */
    private void takePhoto() {
        String[] permission = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA"};
        if (PrefUtil.getKeyBoolean("key_first_request_camera_permission", false)) {
            boolean storageGranted = ActivityCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE")
                             == PackageManager.PERMISSION_GRANTED;
            boolean cameraGranted = ActivityCompat.checkSelfPermission(this, "android.permission.CAMERA")
                    == PackageManager.PERMISSION_GRANTED;

            String[] missingPermissions = null;
            // One label per missing permission goes into the statement dialog; for example, only
            // the camera label when storage is already granted.
            if (!cameraGranted && !storageGranted) {
                missingPermissions = new String[]{"存储权限", "相机权限"};
            } else if (!cameraGranted) {
                missingPermissions = new String[]{"相机权限"};
            } else if (!storageGranted) {
                missingPermissions = new String[]{"存储权限"};
            }

            if (missingPermissions != null) {
                PermissionStatementDialog.showPermissionStatementDialog(this, missingPermissions, new PermissionStatementDialog.ClickCallback() {
                    @Override
                    public void onClosed() {
                        StatRecorder.recordEvent(StatConst.MATRIX_PATH, "permission_dialog_click_close");
                    }

                    @Override
                    public void onGoPermission() {
                        StatRecorder.recordEvent(StatConst.MATRIX_PATH, "permission_dialog_click_set");
                        PermissionUtil.requestPermission(permission, new PermissionListener() {
                            @Override
                            public void onPermissionGranted(String permission) {
                                TLog.i(TAG, permission + " : granted.");
                            }

                            @Override
                            public void onPermissionDenied(String permission) {
                                TLog.i(TAG, permission + " : denied.");
                            }

                            @Override
                            public void onRequestComplete(List<String> permissionGranted, List<String> permissionDenied) {
                                // The camera opens once, and only when both permissions are granted.
                                if (!permissionDenied.isEmpty()) {
                                    return;
                                }
                                // The captured photo is compressed and cropped 1:1 before its crop
                                // path goes to ImageEditActivity.
                                PictureSelector.create(UserDefinedActivity.this).openCamera(PictureMimeType.ofImage())
                                        .loadImageEngine(GlideEngine.getInstance())
                                        .enableCrop(true).selectionMode(1).isCamera(true).compress(true).withAspectRatio(1, 1)
                                        .forResult(new OnResultCallbackListener<LocalMedia>() {
                                            @Override
                                            public void onResult(List<LocalMedia> result) {
                                                if (result == null || result.isEmpty() || result.get(0) == null) {
                                                    return;
                                                }

                                                TLog.i("UserDefinedActivity", result.get(0).getCutPath());
                                                ImageEditActivity.startActivityForResult(UserDefinedActivity.this,
                                                        result.get(0).getCutPath(), REQUESTCODE_EDIT);
                                            }

                                            @Override
                                            public void onCancel() {

                                            }
                                        });
                            }
                        });
                    }
                });
                // Returns so the camera is not also opened below; on this path it opens only from
                // onRequestComplete.
                return;
            }
        }
        // Reached on the first call, or on a later call when both permissions are already granted.
        PrefUtil.setKey("key_first_request_camera_permission", true);

    PictureSelector.create(UserDefinedActivity.this).openCamera(PictureMimeType.ofImage())
            .loadImageEngine(GlideEngine.getInstance())
            .enableCrop(true).selectionMode(1).isCamera(true).compress(true).withAspectRatio(1, 1)
            .forResult(new OnResultCallbackListener<LocalMedia>() {
                @Override
                public void onResult(List<LocalMedia> result) {
                    if (result == null || result.isEmpty() || result.get(0) == null) {
                        return;
                    }

                    TLog.i("UserDefinedActivity", result.get(0).getCutPath());
                    ImageEditActivity.startActivityForResult(UserDefinedActivity.this,
                            result.get(0).getCutPath(), REQUESTCODE_EDIT);
                }

                @Override
                public void onCancel() {

                }
            });
        }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Tells the adapter's diff which cells hold the same image and whether a cell must be redrawn.
     */
    static class DiffCallback extends BaseQuickDiffCallback<ImageModel> {

        public DiffCallback(List<ImageModel> data) {
            super(data);
        }

        @Override
        protected boolean areItemsTheSame(@NonNull ImageModel oldItem, @NonNull ImageModel newItem) {
            // Identity rests on realId alone, so the old add tile ("-1") matches the new add tile
            // and is moved rather than recreated.
            return oldItem.realId.equals(newItem.realId);
        }

        @Override
        protected boolean areContentsTheSame(@NonNull ImageModel oldItem, @NonNull ImageModel newItem) {
            // An old item with no completed-levels string or no star value always counts as
            // changed, so its cell is rebound; otherwise level, completed levels and star must all
            // match.
            if (oldItem.completeGameLevels == null || oldItem.star == null) {
                return false;
            }
            return oldItem.level == newItem.level && oldItem.completeGameLevels.equals(newItem.completeGameLevels)
                    && oldItem.star.equals(newItem.star);
        }
    }
}
