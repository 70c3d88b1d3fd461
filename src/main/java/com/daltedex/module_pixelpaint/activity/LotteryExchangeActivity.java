/*
 * onCreate binds the views, hides the form in exchanged mode and, in both modes, asks the server
 * for the exchange count. postPrizeInfo validates the fields, then sends them as one JSON string
 * behind a loading dialog. The two request handles are kept so that a new post cancels the
 * previous one and onDestroy cancels whatever is still pending, keeping callbacks from touching a
 * closed screen.
 */
package com.daltedex.module_pixelpaint.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.daltedex.android.http.DaltedexHttp;
import com.daltedex.android.http.callback.SimpleCallBack;
import com.daltedex.android.http.exception.CooHttpException;
import com.daltedex.module_pixelpaint.R;
import com.daltedex.module_pixelpaint.bean.PrizeInfo;
import com.daltedex.module_pixelpaint.bean.ResultInfo;
import com.daltedex.module_pixelpaint.common.MessageEvent;
import com.daltedex.module_pixelpaint.dialog.LoadingDialog;
import com.daltedex.module_pixelpaint.framework.activity.BasicActivity;
import com.daltedex.module_pixelpaint.net.ApiSevice;
import com.google.gson.Gson;

import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Phone exchange of the lottery page: the winner's name, phone and address are posted to the
 * server. With the extra "exchanged" set to 1 only the exchange count is shown, without the form.
 */
public class LotteryExchangeActivity extends BasicActivity {
    public static final String EXTRAS_EXCHANGED = "exchanged";

    private EditText mUserName;
    private EditText mUserPhone;
    private EditText mUserAddress;
    private TextView mWinCount;
    /**
     * Handle of the count request, cancelled in onDestroy.
     */
    private Disposable mPrizeDisposable;
    /**
     * Handle of the latest post; replaced on each valid submit.
     */
    private Disposable mPostDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lottery_exchange);
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        mWinCount = findViewById(R.id.tv_win_count);
        mUserName = findViewById(R.id.username);
        mUserPhone = findViewById(R.id.userphone);
        mUserAddress = findViewById(R.id.useraddress);
        findViewById(R.id.btnpost).setOnClickListener(v -> postPrizeInfo());
        // The default 0 keeps the form visible.
        if (getIntent().getIntExtra(EXTRAS_EXCHANGED, 0) == 1) {
            findViewById(R.id.ll_form).setVisibility(View.GONE);
        }
        getWinCount();
    }

    private void getWinCount() {
        mPrizeDisposable = ApiSevice.getInstance().getLotteryPrize(new SimpleCallBack<PrizeInfo>() {
            @Override
            public void onError(CooHttpException e) {
                // On failure the count label shows a network-error text instead.
                mWinCount.setText("网络异常，请稍候重试~");
            }

            @Override
            public void onSuccess(PrizeInfo prizeInfo) {
                // A null body leaves the label as it was.
                if (prizeInfo != null) {
                    // E.g. win_count 3 shows the text for "exchanged 3 times".
                    mWinCount.setText("已兑换" + prizeInfo.win_count + "次");
                }
            }
        });
    }

    /**
     * Checks the fields in form order; the first empty or wrong one shows a toast and nothing is
     * sent. A success refreshes the lottery page and closes this screen.
     */
    private void postPrizeInfo() {
        String name = mUserName.getText().toString().trim();
        String phone = mUserPhone.getText().toString().trim();
        String address = mUserAddress.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(this, "请输入姓名", Toast.LENGTH_SHORT).show();
            return;
        }
        // Needs exactly 11 digits after trimming, so "1380013800" (10 digits) or a number
        // containing a space or dash is rejected; an empty field fails the length test.
        if (phone.length() != 11 || !TextUtils.isDigitsOnly(phone)) {
            Toast.makeText(this, "手机号有误，请重新输入", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(address)) {
            Toast.makeText(this, "请输入收货地址", Toast.LENGTH_SHORT).show();
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("name", name);
        params.put("phone", phone);
        params.put("address", address);
        final LoadingDialog loadingDialog = new LoadingDialog(this, -1);
        loadingDialog.show();
        // Drops a post still in flight so only the newest answer is handled.
        DaltedexHttp.cancelSubscription(mPostDisposable);
        // The body is one JSON object with keys name, phone and address; the order of keys is not
        // fixed because HashMap is used.
        mPostDisposable = ApiSevice.getInstance().postPrizeInfo(new Gson().toJson(params), new SimpleCallBack<ResultInfo>() {
            @Override
            public void onError(CooHttpException e) {
                loadingDialog.dismiss();
                Toast.makeText(LotteryExchangeActivity.this, "网络异常，请稍候重试~", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResultInfo resultInfo) {
                loadingDialog.dismiss();
                // Only the exact string "true" counts; a null body or any other value shows the
                // failure toast and keeps the form for another try.
                if (resultInfo != null && "true".equals(resultInfo.is_ok)) {
                    Toast.makeText(LotteryExchangeActivity.this, "提交成功，请等待发货", Toast.LENGTH_SHORT).show();
                    // Posted before finish so the lottery page reloads its state once this screen
                    // closes.
                    EventBus.getDefault().post(new MessageEvent(MessageEvent.REFRESH_LOTTERYPAGE));
                    finish();
                } else {
                    Toast.makeText(LotteryExchangeActivity.this, "提交失败，请稍候重试~", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DaltedexHttp.cancelSubscription(mPrizeDisposable);
        DaltedexHttp.cancelSubscription(mPostDisposable);
    }
}
