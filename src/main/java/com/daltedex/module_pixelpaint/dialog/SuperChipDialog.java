/*
 * Implements the super-chip exchange dialog. When it opens it requests the "super_chip" prize list
 * and shows how many chips can be exchanged. It also shows a tip when that count is above zero and
 * fills a three-column grid with the valid prizes. Tapping a prize makes it the only selected one,
 * or clears the selection if it was already selected. The exchange button then sends the selected
 * prize id while a loading dialog blocks touches. Both network requests are held in one
 * CompositeSubscription, which is cleared in onDestroyView so that no callback runs after the view
 * is gone.
 */
package com.daltedex.module_pixelpaint.dialog;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.diff.BaseQuickDiffCallback;
import com.daltedex.dialer.base.account.AccountUtil;
import com.daltedex.dialer.base.baseutil.net.NetHandler;
import com.daltedex.dialer.base.baseutil.thread.BackgroundExecutor;
import com.daltedex.dialer.base.ui.ToastUtil;
import com.daltedex.module_pixelpaint.R;
import com.daltedex.module_pixelpaint.benefit.BenefitCenterActivity2;
import com.daltedex.module_pixelpaint.benefit.BenefitService;
import com.daltedex.module_pixelpaint.benefit.HomePrizeAdapter;
import com.daltedex.module_pixelpaint.benefit.model.BenefitLotteryResult;
import com.daltedex.module_pixelpaint.benefit.model.BenefitPrizeInfo;
import com.daltedex.module_pixelpaint.benefit.model.BenefitPrizeListWrapper;
import com.daltedex.module_pixelpaint.net.ApiSevice;
import com.daltedex.module_pixelpaint.net.retrofit.BaseResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

public class SuperChipDialog extends CommonDialog {
    private TextView mTvPieceCount;
    private ImageView mIvTips;
    private ImageView mIvExchange;
    private TextView mTvTips;
    private HomePrizeAdapter mHomePrizeAdapter;
    /**
     * Chip value from the last successful list response; it stays 0 until data arrives, so the
     * exchange button refuses before loading completes.
     */
    private int mChipCanExchange;
    /**
     * Created per view in onCreateView and nulled in onDestroyView, tying both requests to the
     * view's lifetime.
     */
    private CompositeSubscription mCompositeSubscription;
    /**
     * Held as a field so the response callbacks and onDestroyView can close whichever loading
     * dialog the latest exchange opened.
     */
    private LoadingDialog loadingDialog;

    public static void show(FragmentManager fragmentManager) {
        SuperChipDialog dialog = new SuperChipDialog();
        dialog.show(fragmentManager, "SuperChipDialog");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Created before the base setup runs, so the subscriptions added by fetchData and
        // superChipExchange have a container.
        mCompositeSubscription = new CompositeSubscription();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected int getLayout() {
        return R.layout.dialog_super_chip;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        view.findViewById(R.id.close).setOnClickListener(this);
        view.setOnClickListener(this);
        mTvPieceCount = view.findViewById(R.id.tv_piece_count);
        mIvTips = view.findViewById(R.id.iv_tips);
        mTvTips = view.findViewById(R.id.tv_tips);
        mIvExchange = view.findViewById(R.id.iv_exchange);
        mIvExchange.setOnClickListener(this);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        mHomePrizeAdapter = new HomePrizeAdapter(R.layout.view_home_prize_item);
        recyclerView.setAdapter(mHomePrizeAdapter);
        // Only BenefitPrizeInfo items react; tapping the selected item passes false and so clears
        // every selection.
        mHomePrizeAdapter.setOnItemClickListener((adapter, itemView, position) -> {
            Object object = adapter.getItem(position);
            if (object instanceof BenefitPrizeInfo) {
                BenefitPrizeInfo item = (BenefitPrizeInfo) object;
                updateItemSelectionState(item, !item.isSelected);
            }
        });
    }

    @Override
    protected void init() {
        fetchData();
    }

    private void fetchData() {
        // Failures only show a toast; the view keeps its current state and nothing retries
        // automatically.
        Subscription subscription = NetHandler.createService(BenefitService.class)
                .queryPrizeList(AccountUtil.getAuthToken(), "super_chip")
                .subscribeOn(BackgroundExecutor.postui())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseResponse<BenefitPrizeListWrapper>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        bindError("网络异常，请稍候重试");
                    }

                    @Override
                    public void onNext(BaseResponse<BenefitPrizeListWrapper> response) {
                        // Success requires result code 2000 and a non-null list; otherwise the
                        // returned code is shown in the error toast.
                        if (response != null && response.resultCode == 2000 && response.result != null && response.result.list != null) {
                            bindData(response.result);
                        } else if (response != null) {
                            bindError(String.format("服务器错误，请稍候重试，错误码:%s", response.resultCode));
                        } else {
                            bindError("请求返回为空，请稍候重试");
                        }
                    }
                });
        mCompositeSubscription.add(subscription);
    }

    private void bindError(String error) {
        ToastUtil.showMessageInCenter(getContext(), error);
    }

    @SuppressLint("StringFormatInvalid")
    public void bindData(BenefitPrizeListWrapper responseBody) {
        // The tip shows the value divided by 100, for example 250 becomes 2.5; a value of zero or
        // less greys out the button and hides the tip views.
        mChipCanExchange = responseBody.chipCanExchange;
        if (mChipCanExchange <= 0) {
            mIvExchange.setImageResource(R.drawable.super_chip_exchange_gray);
            mTvTips.setVisibility(View.INVISIBLE);
            mIvTips.setVisibility(View.INVISIBLE);
        } else {
            mIvExchange.setImageResource(R.drawable.super_chip_exchange);
            mTvTips.setVisibility(View.VISIBLE);
            mIvTips.setVisibility(View.VISIBLE);
            float chipMoneyLimit = mChipCanExchange / 100f;
            mTvTips.setText(getResources().getString(R.string.super_chip_tips, chipMoneyLimit));
        }
        mTvPieceCount.setText(getResources().getString(R.string.super_chip_title, mChipCanExchange));
        //remove invalid item
        List<BenefitPrizeInfo> data = new ArrayList<>();
        for (BenefitPrizeInfo prize : responseBody.list) {
            // Prizes with status 2 or prizeId 10 are filtered out before they reach the grid.
            if (prize.status != 2 && prize.prizeId != 10) {
                data.add(prize);
            }
        }
        if (mHomePrizeAdapter != null) {
            // A diff is applied, so only items whose id or compared fields changed are rebound.
            mHomePrizeAdapter.setNewDiffData(new DiffCallback(data));
        }
    }

    /**
     * Keeps at most one item selected: every item except the one matching by equals is reset to
     * false, and the flag is stored on the adapter's own items.
     */
    private void updateItemSelectionState(BenefitPrizeInfo selectedItem, boolean isSelected) {
        List<BenefitPrizeInfo> data = mHomePrizeAdapter.getData();
        for (BenefitPrizeInfo prizeInfo : data) {
            if (prizeInfo.equals(selectedItem)) {
                prizeInfo.isSelected = isSelected;
            } else {
                prizeInfo.isSelected = false;
            }
        }
        // A full refresh is needed because the diff callback does not compare isSelected, so
        // selection changes would not show through it.
        mHomePrizeAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.close || id == R.id.root_view) {
            dismissAllowingStateLoss();
        } else if (id == R.id.iv_exchange) {
            // The checks run in order: first enough chips, then a selected prize, and only then
            // the request.
            if (mChipCanExchange <= 0) {
                ToastUtil.showMessage(v.getContext(), "万能碎片不足");
            } else {
                Integer itemId = checkSelectedPrize();
                if (itemId == null) {
                    ToastUtil.showMessage(v.getContext(), "请先选择要兑换的奖品");
                } else {
                    superChipExchange(itemId);
                }
            }
        }
    }

    /**
     * Returns the prizeId of the first selected item, or null when none is selected or the adapter
     * is not built yet.
     */
    private Integer checkSelectedPrize() {
        if (mHomePrizeAdapter == null) {
            return null;
        }
        Integer prizeId = null;
        for (BenefitPrizeInfo info : mHomePrizeAdapter.getData()) {
            if (info.isSelected) {
                prizeId = info.prizeId;
                break;
            }
        }
        return prizeId;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mCompositeSubscription != null) {
            mCompositeSubscription.clear();
            mCompositeSubscription = null;
        }
        // A cleared exchange request no longer dismisses its loading dialog, so it goes here.
        if (loadingDialog != null) loadingDialog.dismiss();
    }

    private void superChipExchange(Integer prizeId) {
        // A new loading dialog replaces the field for each exchange, and touches cannot cancel it
        // while the request runs.
        loadingDialog = new LoadingDialog(getContext(), -1);
        loadingDialog.setDialogTouchUnCancelable();
        loadingDialog.show();
        HashMap<String, Object> params = new HashMap<>();
        params.put("type", "super_chip_exchange");
        params.put("prize_id", prizeId);
        Subscription subscription = ApiSevice.getInstance().getBenefitLotteryReward(params, new ApiSevice.ObserverCallBack<BaseResponse<BenefitLotteryResult>>() {
            @Override
            public void onNext(BaseResponse<BenefitLotteryResult> response) {
                // The loading dialog is closed before the context check, so it closes even if the
                // fragment has already detached.
                if (loadingDialog != null) loadingDialog.dismiss();
                if (getContext() == null) {
                    return;
                }
                if (response != null && response.resultCode == 2000 && response.result != null && response.result.hasReward()) {
                    ToastUtil.showMessage(getContext(), "兑换成功");
                    dismissAllowingStateLoss();
                    // After a successful exchange, a host of type BenefitCenterActivity2 reloads
                    // its own data so it reflects the spent chips.
                    if (getActivity() instanceof BenefitCenterActivity2) {
                        ((BenefitCenterActivity2) getActivity()).fetchData();
                    }
                } else {
                    ToastUtil.showMessage(getContext(), "网络异常，请稍候重试～");
                }
            }

            @Override
            public void onError(Throwable e) {
                if (loadingDialog != null) loadingDialog.dismiss();
                if (getContext() == null) {
                    return;
                }
                ToastUtil.showMessage(getContext(), "网络异常，请稍候重试～");
            }
        });
        mCompositeSubscription.add(subscription);
    }

    /**
     * Diffs prize lists for the grid: items match by prizeId, and their contents match on image
     * URL, status, total count and count.
     */
    static class DiffCallback extends BaseQuickDiffCallback<BenefitPrizeInfo> {
        public DiffCallback(List<BenefitPrizeInfo> newData) {
            super(newData);
        }

        @Override
        protected boolean areItemsTheSame(BenefitPrizeInfo oldItem, BenefitPrizeInfo newItem) {
            return oldItem.prizeId == newItem.prizeId;
        }

        @Override
        protected boolean areContentsTheSame(BenefitPrizeInfo oldItem, BenefitPrizeInfo newItem) {
            // When the old image URL is null, the contents always count as changed, so that item
            // is rebound.
            return oldItem.imgUrl != null && oldItem.imgUrl.equals(newItem.imgUrl)
                    && oldItem.status == newItem.status
                    && oldItem.totalCount == newItem.totalCount
                    && oldItem.count == newItem.count;
        }
    }
}
