/*
 * Shows the user's prize history as a vertical list loaded once from the server. onCreate wires
 * the back and rules listeners, looks up the state views and calls initData. The callback from
 * initData then chooses among the error, empty and list states. The loading view is hidden on
 * every reply and every error. Only a response with resultCode 2000, a non-null result and a
 * non-empty history_list builds a BenefitPrizeHistoryAdapter.
 */
package com.daltedex.module_pixelpaint.benefit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltedex.dialer.base.activity.BaseActivity;
import com.daltedex.smartdialer.usage.StatRecorder;
import com.daltedex.dialer.base.ui.ToastUtil;
import com.daltedex.module_pixelpaint.R;
import com.daltedex.module_pixelpaint.benefit.model.BenefitPrizeHistory;
import com.daltedex.module_pixelpaint.net.ApiSevice;
import com.daltedex.module_pixelpaint.net.retrofit.BaseResponse;
import com.daltedex.module_pixelpaint.util.NotchUtils;

import java.util.List;

public class BenefitPrizeHistoryActivity extends BaseActivity {
   /**
    * These state views are switched only by the initData callback, and no code here puts the
    * screen back into the loading state.
    */
   private RelativeLayout mNoData;
   private RecyclerView mRecyclerView;
   private BenefitPrizeHistoryAdapter mRecycleAdapter;
   private LinearLayout mNetError;
   private LinearLayout mLoading;

   /**
    * Starts the screen with no extras, because it needs no input from the caller.
    */
   public static void start(Context context) {
      Intent intent = new Intent(context, BenefitPrizeHistoryActivity.class);
      context.startActivity(intent);
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      NotchUtils.fitsNotchScreen(this);
      setContentView(R.layout.activity_benefit_prize_history);

      final ImageView btnBack = findViewById(R.id.btn_back);
      btnBack.setOnClickListener(new BenefitPrizeHistoryActivity$1(this));

      TextView tvRule = findViewById(R.id.tv_rule);
      tvRule.setOnClickListener(new BenefitPrizeHistoryActivity$2(this));

      mNoData = findViewById(R.id.no_data);
      mRecyclerView = findViewById(R.id.prize_list);
      mNetError = findViewById(R.id.net_error);
      mLoading = findViewById(R.id.loading);
      LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
      mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
      mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

      // Called after every view lookup, because the callback uses mLoading, mNetError, mNoData and
      // mRecyclerView.
      initData();

      StatRecorder.recordEvent("path_benefit", "key_benefit_history_show");
   }

   private void initData() {

      ApiSevice.getInstance().getBenefitPrizeHistory(new ApiSevice.ObserverCallBack<BaseResponse<BenefitPrizeHistory>>() {
         @Override
         public void onNext(BaseResponse<BenefitPrizeHistory> benefitPrizeHistoryBaseResponse) {
            mLoading.setVisibility(View.GONE);
            // A non-2000 code, for example 4000, is treated the same as a null response and shows
            // the network error.
            if (benefitPrizeHistoryBaseResponse == null || benefitPrizeHistoryBaseResponse.resultCode != 2000 || benefitPrizeHistoryBaseResponse.result == null) {
               mNetError.setVisibility(View.VISIBLE);
               ToastUtil.showMessage(BenefitPrizeHistoryActivity.this, "网络异常,请重试");
               return;
            }

            mNetError.setVisibility(View.GONE);
            BenefitPrizeHistory benefitPrizeHistory = benefitPrizeHistoryBaseResponse.result;
            List<BenefitPrizeHistory.HistoryList> historyLists = benefitPrizeHistory.history_list;
            // An empty or missing list shows the no-data view instead of an empty RecyclerView.
            if (historyLists == null || historyLists.size() <= 0) {
               mNoData.setVisibility(View.VISIBLE);
               return;
            }

            mNoData.setVisibility(View.GONE);
            // The adapter is created here only, once per successful load, directly from the
            // server's list.
            mRecycleAdapter = new BenefitPrizeHistoryAdapter(BenefitPrizeHistoryActivity.this, historyLists);
            mRecyclerView.setAdapter(mRecycleAdapter);
         }

         @Override
         public void onError(Throwable e) {
            // Uses the same error view and toast as a bad response, so the user cannot tell the
            // two cases apart.
            mLoading.setVisibility(View.GONE);
            mNetError.setVisibility(View.VISIBLE);
            ToastUtil.showMessage(BenefitPrizeHistoryActivity.this, "网络异常,请重试");
         }
      });
   }
}
