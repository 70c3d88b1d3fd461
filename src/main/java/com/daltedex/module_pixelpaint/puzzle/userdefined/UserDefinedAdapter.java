/*
 * Binds each ImageModel into a grid cell. A real image shows its preview file, its name, a star
 * badge and a done tag, while the item whose realId is "-1" shows only the add icon. checkValid
 * separates the two cases in the binding methods. The done tag plays a one-time animation per
 * imageId, remembered in preferences, and then settles on a static tag.
 */
package com.daltedex.module_pixelpaint.puzzle.userdefined;

import android.animation.Animator;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.smartdialer.usage.StatRecorder;
import com.daltedex.dialer.base.ui.AnimationUtil;
import com.daltedex.module_pixelpaint.PixelPaintExpEntry;
import com.daltedex.module_pixelpaint.R;
import com.daltedex.module_pixelpaint.activity.LotteryActivity;
import com.daltedex.module_pixelpaint.benefit.model.BenefitLotteryResult;
import com.daltedex.module_pixelpaint.common.PrefKeys;
import com.daltedex.module_pixelpaint.datacenter.model.ImageModel;
import com.daltedex.module_pixelpaint.dialog.LotteryRedPacketPuzzleDialog;
import com.daltedex.module_pixelpaint.dialog.LotteryRedPacketSuccessDialog;
import com.daltedex.module_pixelpaint.framework.imageloader.ImageLoader;
import com.daltedex.module_pixelpaint.framework.imageloader.SourceWrapper;
import com.daltedex.module_pixelpaint.listener.IDialogCloseListener;
import com.daltedex.module_pixelpaint.manager.ResManager;
import com.daltedex.module_pixelpaint.util.DimentionUtil;
import com.daltedex.module_pixelpaint.util.LottieAnimUtils;
import com.daltedex.module_pixelpaint.util.StringUtils;

public class UserDefinedAdapter extends BaseQuickAdapter<ImageModel, BaseViewHolder> {
    public UserDefinedAdapter(int layoutResId) {
        super(layoutResId);
    }

    /**
     * An item counts as real unless its realId is "-1", the marker the activity appends as the add
     * tile.
     */
    private boolean checkValid(ImageModel imageModel){
        return !"-1".equals(imageModel.realId);
    }

    @Override
    protected void convert(BaseViewHolder helper, ImageModel item) {
        // A null item leaves the holder's views as they were.
        if(item!=null){
            if(checkValid(item)){
                helper.getView(R.id.ivAdd).setVisibility(View.GONE);
                helper.getView(R.id.ivPhoto).setVisibility(View.VISIBLE);
                helper.getView(R.id.tvTitle).setVisibility(View.VISIBLE);
                // The preview is loaded from the file path that ResManager gives for realId,
                // resized to 148dp square.
                ImageLoader.get().uri(Uri.parse(SourceWrapper.file(ResManager.getPreview(item.realId))))
                        .override(DimentionUtil.dp2px(148),DimentionUtil.dp2px(148))
                        .show(helper.getView(R.id.ivPhoto));
                ( (TextView) helper.getView(R.id.tvTitle)).setText(StringUtils.isEmpty(item.name) ? mContext.getString(R.string.make_name) : item.name);
            } else {
                helper.getView(R.id.ivAdd).setVisibility(View.VISIBLE);
                helper.getView(R.id.ivPhoto).setVisibility(View.GONE);
                // INVISIBLE rather than GONE keeps the title's space in the cell layout.
                helper.getView(R.id.tvTitle).setVisibility(View.INVISIBLE);
            }
            // Both are called on every bind, so each one resets views that a recycled holder may
            // still be showing.
            showTagDone(helper.getView(R.id.lav_done),
                    helper.getView(R.id.iv_tag_done), item);
            initStars(helper.getView(R.id.iv_notch),
                    helper.getView(R.id.iv_star),
                    item);
        }
    }

    private void initStars(ImageView iv_notch, ImageView iv_star, ImageModel item) {
        // The add tile shows neither star nor notch.
        if(!checkValid(item)){
            iv_star.setVisibility(View.INVISIBLE);
            iv_notch.setVisibility(View.INVISIBLE);
            return;
        }
        iv_star.setVisibility(View.VISIBLE);
        iv_notch.setVisibility(View.VISIBLE);
        String star = item.star;
        // Star "2" and "3" pick the two- and three-star images; any other value, null included,
        // shows one star, since TextUtils.equals accepts null.
        iv_star.setImageResource(TextUtils.equals(star, "2") ? R.drawable.user_dialog_star_two
                : TextUtils.equals(star, "3") ? R.drawable.user_dialog_star_three : R.drawable
                .user_dialog_star_one);
    }

    private void showTagDone(LottieAnimationView lavDone, ImageView ivTagDone, ImageModel
            bean) {
        // An empty or null completeGameLevels means the image is not finished, so neither tag is
        // shown.
        boolean isComplete = !TextUtils.isEmpty(bean.completeGameLevels);
        TLog.i("UserDefine","name:"+bean.name+";isComplete:"+isComplete);
        // The end listener of an animation started for the item this holder showed before must
        // not reach this item.
        lavDone.removeAllAnimatorListeners();
        if (!isComplete) {
            lavDone.setVisibility(View.GONE);
            ivTagDone.setVisibility(View.GONE);
            return;
        }
        // The key joins the prefix with imageId, so each image plays the animation only once, and
        // the flag outlasts the screen because it is kept in preferences.
        boolean isShow = PrefUtil.getKeyBoolean(PrefKeys.IMAGE_VISITED_PRIFIX + bean.imageId,
                false);

        if (!isShow) {
            lavDone.setVisibility(View.VISIBLE);

            LottieAnimUtils.startLottieAnim(lavDone, "lottie_tag_done");
            // The flag is stored as the animation starts, so a rebind during or after it, for
            // example after scrolling, goes straight to the static tag.
            PrefUtil.setKey(PrefKeys.IMAGE_VISITED_PRIFIX + bean.imageId, true);
            // When the animation ends, the Lottie view is hidden and the static tag image is shown
            // in its place.
            lavDone.addAnimatorListener(new AnimationUtil.SimpleAnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    lavDone.setVisibility(View.GONE);
                    ivTagDone.setVisibility(View.VISIBLE);
                }
            });
        } else {
            lavDone.setVisibility(View.GONE);
            ivTagDone.setVisibility(View.VISIBLE);
        }
    }

    private void showRedPicket(LottieAnimationView lottieAnimationView, ImageModel bean) {
        if(!checkValid(bean)){
            lottieAnimationView.setVisibility(View.GONE);
            return;
        }
        if (PixelPaintExpEntry.shouldShowAd() &&  bean.isAnyComplete()) {
            lottieAnimationView.setVisibility(View.VISIBLE);
            LottieAnimUtils.startLottieAnim(lottieAnimationView, "reward_bubble_json", true);
            StatRecorder.recordEvent("path_upload", "upload_red_packet_show");
        } else {
            if (lottieAnimationView.isAnimating()) {
                lottieAnimationView.cancelAnimation();
            }
            lottieAnimationView.setVisibility(View.GONE);
        }
        lottieAnimationView.setOnClickListener(v -> {
            redPacketClick((LottieAnimationView) v, bean);
        });
    }

    private void redPacketClick(LottieAnimationView lottieAnimationView, ImageModel bean) {
        StatRecorder.recordEvent("path_upload", "upload_red_packet_click");
        LotteryRedPacketPuzzleDialog dialog = LotteryRedPacketPuzzleDialog.newInstance(bean);
        dialog.show(((FragmentActivity) mContext).getSupportFragmentManager(),"");
        dialog.setRedPacketAdClose(new LotteryRedPacketPuzzleDialog.RedPacketAdClose() {
            @Override
            public void redPacketAdCloseListener() {


            }

            @Override
            public void showSuccessDialog(BenefitLotteryResult result) {
                cancelRewardAnimation(lottieAnimationView);
                LotteryRedPacketSuccessDialog successDialog = LotteryRedPacketSuccessDialog.newInstance(bean,result);
                successDialog.setOnDismissListener(new IDialogCloseListener() {
                    @Override
                    public void onDialogDismiss(int observableId) {
                        StatRecorder.recordEvent("path_upload", "upload_red_packet_success_receive");
                        if (observableId == 1) {
                            Intent intent = new Intent(mContext, LotteryActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mContext.startActivity(intent);
                        }
                    }
                });
                StatRecorder.recordEvent("path_upload", "upload_red_packet_success_show");
                successDialog.show(((FragmentActivity) mContext).getSupportFragmentManager(),
                        "success");
            }
        });
    }

    private void cancelRewardAnimation(LottieAnimationView lottieAnimationView) {
        if (lottieAnimationView.isAnimating()) {
            lottieAnimationView.cancelAnimation();
        }
        lottieAnimationView.setVisibility(View.GONE);
    }
}
