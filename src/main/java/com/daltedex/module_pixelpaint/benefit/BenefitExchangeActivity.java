/*
 * Collects a prize winner's name, phone, address and ID number and posts them to claim a prize.
 * Callers start it with startBenefitExchangeActivity, which packs the prize id, name and image URL
 * into extras. onCreate reads those extras in initData before setupViews displays them. A shared
 * TextWatcher enables the submit button only while all four fields hold text, and postPrizeInfo
 * validates again before sending. A confirmed reply returns RESULT_CODE_SUCCESS to the caller, and
 * onDestroy clears the pending request through mSubscription.
 */
package com.daltedex.module_pixelpaint.benefit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.daltedex.dialer.base.activity.BaseAppCompatActivity;
import com.daltedex.smartdialer.usage.StatRecorder;
import com.daltedex.dialer.base.ui.ToastUtil;
import com.daltedex.module_pixelpaint.R;
import com.daltedex.module_pixelpaint.benefit.model.ExchangeInfo;
import com.daltedex.module_pixelpaint.benefit.util.IdCardUtil;
import com.daltedex.module_pixelpaint.dialog.LoadingDialog;
import com.daltedex.module_pixelpaint.net.ApiSevice;
import com.daltedex.module_pixelpaint.net.retrofit.BaseResponse;
import com.daltedex.module_pixelpaint.util.NetworkUtil;
import com.daltedex.module_pixelpaint.util.NotchUtils;

import java.util.HashMap;
import java.util.Map;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class BenefitExchangeActivity extends BaseAppCompatActivity {
    /**
     * Passed to startActivityForResult so the caller can match the result; the only result this
     * activity sets itself is RESULT_CODE_SUCCESS after a confirmed exchange.
     */
    public static final int REQUEST_CODE = 8001;
    public static final int RESULT_CODE_SUCCESS = 9001;
    private static final String KEY_PRIZE_ID = "prizeId";
    private static final String KEY_PRIZE_NAME = "prizeName";
    private static final String KEY_IMG_URL = "imgUrl";
    private EditText mUserName;
    private EditText mUserPhone;
    private EditText mUserAddress;
    private EditText mUserIdCard;
    /**
     * Keeps -1 when the extras lack the prize id key, and that value is then sent as prize_id.
     */
    private int prizeId = -1;
    /**
     * These empty defaults stand whenever the extras carry null or empty strings, so setupViews
     * never concatenates or loads a null from them.
     */
    private String prizeName = "";
    private String imgUrl = "";
    /**
     * Holds pending request subscriptions so onDestroy can cancel them; that method sets it to
     * null afterwards.
     */
    private CompositeSubscription mSubscription = new CompositeSubscription();

    public static void startBenefitExchangeActivity(Activity activity, int prizeId, String prizeName, String imgUrl) {
        // When offline it only shows a toast, so no activity starts and the caller gets no result
        // at all.
        if (!NetworkUtil.isConnected(activity)) {
            ToastUtil.showMessageInCenter(activity, "网络异常，请稍候重试～");
            return;
        }
        Intent intent = new Intent(activity, BenefitExchangeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_PRIZE_ID, prizeId);
        bundle.putString(KEY_PRIZE_NAME, prizeName);
        bundle.putString(KEY_IMG_URL, imgUrl);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NotchUtils.fitsNotchScreen(this);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // 不遮挡输入框
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_benefit_exchange);
        // Must run before setupViews, which reads prizeName and imgUrl for the description and
        // icon.
        initData();
        setupViews();

        StatRecorder.recordEvent("path_benefit", "exchange_page_show");
    }

    private void initData() {
        // With no extras there is no prize to claim, so the activity closes itself.
        if (getIntent() == null || getIntent().getExtras() == null) {
            this.finish();
            return;
        }

        Bundle bundle = getIntent().getExtras();
        // The containsKey guard matters because getInt on a missing key returns 0, which would
        // replace the -1 default.
        if (bundle.containsKey(KEY_PRIZE_ID)) {
            prizeId = bundle.getInt(KEY_PRIZE_ID);
        }

        if (!TextUtils.isEmpty(bundle.getString(KEY_PRIZE_NAME))) {
            prizeName = bundle.getString(KEY_PRIZE_NAME);
        }

        if (!TextUtils.isEmpty(bundle.getString(KEY_IMG_URL))) {
            imgUrl = bundle.getString(KEY_IMG_URL);
        }
    }

    private void setupViews() {
        TextView tvDesc = findViewById(R.id.tv_desc);
        tvDesc.setText("获得" + prizeName + "！");

        ImageView btnBack = findViewById(R.id.btn_back);
        ImageView ivPrizeIcon = findViewById(R.id.iv_prize_icon);
        // Loads with centerCrop into the prize icon; imgUrl stays the empty default when none was
        // passed.
        Glide.with(this).load(imgUrl).centerCrop().into(ivPrizeIcon);

        mUserName = findViewById(R.id.username);
        mUserPhone = findViewById(R.id.userphone);
        mUserAddress = findViewById(R.id.useraddress);
        mUserIdCard = findViewById(R.id.user_idcard);
        TextView btnPost = findViewById(R.id.btnpost);
        btnPost.setOnClickListener(new BenefitExchangeActivity$1(this));
        btnBack.setOnClickListener(new BenefitExchangeActivity$2(this));
        // Every field has the watcher, so the post button's enabled state is recomputed whichever
        // field is edited.
        mUserName.addTextChangedListener(mTextWatcher);
        mUserPhone.addTextChangedListener(mTextWatcher);
        mUserAddress.addTextChangedListener(mTextWatcher);
        mUserIdCard.addTextChangedListener(mTextWatcher);
    }

    /**
     * One watcher instance is shared by all four fields; each edit in any field triggers a full
     * recheck.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            BenefitExchangeActivity.this.checkPostBtnStatus();
        }
    };

    /**
     * Enables the button only when all four fields are non-empty. TextUtils.isEmpty checks length,
     * so a field holding just spaces still counts as filled.
     */
    private void checkPostBtnStatus() {
        TextView btnPost = findViewById(R.id.btnpost);
        String name = mUserName.getText().toString();
        String phone = mUserPhone.getText().toString();
        String address = mUserAddress.getText().toString();
        String idCard = mUserIdCard.getText().toString();
        if (!TextUtils.isEmpty(name)
                && !TextUtils.isEmpty(phone)
                && !TextUtils.isEmpty(address)
                && !TextUtils.isEmpty(idCard)) {
            btnPost.setEnabled(true);
        } else {
            btnPost.setEnabled(false);
        }
    }

    /**
     * Reached from the submit listener in BenefitExchangeActivity$1. It checks name, ID card,
     * phone and address in that order and stops at the first failure with a toast, so each tap
     * reports at most one problem.
     */
    final void postPrizeInfo() {
        String name = mUserName.getText().toString();
        String phone = mUserPhone.getText().toString();
        String address = mUserAddress.getText().toString();
        String idCard = mUserIdCard.getText().toString();
        if ("".equals(name)) {
            ToastUtil.showMessage(this, "请输入用户名");
            return;
        }

        if ("".equals(idCard)) {
            ToastUtil.showMessage(this, "请输入身份证号码");
            return;
        }

        // The format check runs only after the empty check, so an empty ID gets the "enter ID"
        // message rather than the "invalid ID" one.
        if (!IdCardUtil.isIdCard(idCard)) {
            ToastUtil.showMessage(this, "请输入正确的身份证信息");
            return;
        }

        if ("".equals(phone)) {
            ToastUtil.showMessage(this, "请输入用户手机号");
            return;
        }

        // Only the length is checked: an 11-character entry such as 13800000000 passes, a 10-digit
        // one is rejected, and letters are not examined.
        if (phone.length() != 11) {
            ToastUtil.showMessage(this, "手机号有误，请重新输入");
            return;
        }

        if ("".equals(address)) {
            ToastUtil.showMessage(this, "请输入收货地址");
            return;
        }

        // Recorded only once every check has passed, so rejected taps are not counted.
        StatRecorder.recordEvent("path_benefit", "exchange_submit_button_click");

        // Builds the request body. type is fixed to benefit, and prize_id is the value from the
        // extras, or -1 if none came.
        Map<String, Object> params = new HashMap<>();
        params.put("type", "benefit");
        params.put("prize_id", prizeId);
        params.put("name", name);
        params.put("phone", phone);
        params.put("address", address);
        params.put("id_num", idCard);


        // Shown before the request starts and dismissed in both onNext and onError.
        final LoadingDialog loadingDialog = new LoadingDialog(this, -1);
        loadingDialog.show();
        Subscription subscription = ApiSevice.getInstance().postZeroLotteryExchange(params, new ApiSevice.ObserverCallBack<BaseResponse<ExchangeInfo>>() {
            @Override
            public void onNext(BaseResponse<ExchangeInfo> response) {
                loadingDialog.dismiss();
                // A null response or null result only dismisses the dialog; the page stays open
                // with no message.
                if (response != null && response.result != null) {
                    if (response.result.is_ok) {
                        BenefitExchangeActivity.this.setResult(RESULT_CODE_SUCCESS);
                        BenefitExchangeActivity.this.finish();
                    } else {
                        // Concatenating with an empty string turns a null msg into the text null
                        // instead of throwing.
                        ToastUtil.showMessage(BenefitExchangeActivity.this, "" + response.result.msg);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                loadingDialog.dismiss();
                ToastUtil.showMessage(BenefitExchangeActivity.this, "网络异常，请重试!");
            }
        });
        // Registered so that onDestroy can clear it if the page closes before the reply arrives.
        mSubscription.add(subscription);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check is needed because this block nulls the field after clearing it.
        if (mSubscription != null) {
            mSubscription.clear();
            mSubscription = null;
        }
    }
}
