/*
 * Shows a paged list of prize entries, two to a page, in a ViewPager whose CircleTabView2
 * indicator follows the selected page. It also sets up a BenefitNewBeeBoombView2 against a spacer
 * view and has a button that opens the prize history screen. The list comes from newInstance. When
 * that list is null or empty, it comes instead from a queryPrizeList request whose response is
 * handled on the main thread, with errors and rejected responses shown as toasts. Pending requests
 * sit in a CompositeSubscription that is cleared with the view. Clicks pass through an AspectJ
 * join point built once in the static initializer before onClickBody handles them.
 */
package com.daltedex.module_pixelpaint.benefit.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;

import com.daltedex.dialer.base.account.AccountUtil;
import com.daltedex.dialer.base.baseutil.net.NetHandler;
import com.daltedex.dialer.base.baseutil.thread.BackgroundExecutor;
import com.daltedex.smartdialer.usage.StatRecorder;
import com.daltedex.dialer.base.ui.ToastUtil;
import com.daltedex.module_pixelpaint.R;
import com.daltedex.module_pixelpaint.benefit.BenefitConstant;
import com.daltedex.module_pixelpaint.benefit.BenefitPrizeHistoryActivity;
import com.daltedex.module_pixelpaint.benefit.BenefitService;
import com.daltedex.module_pixelpaint.benefit.model.BenefitPrizeInfo;
import com.daltedex.module_pixelpaint.benefit.model.BenefitPrizeListWrapper;
import com.daltedex.module_pixelpaint.benefit.util.ClickUtils;
import com.daltedex.module_pixelpaint.benefit.view.BenefitNewBeeBoombView2;
import com.daltedex.module_pixelpaint.benefit.view.CircleTabView2;
import com.daltedex.module_pixelpaint.framework.stat.StatRec;
import com.daltedex.module_pixelpaint.net.retrofit.BaseResponse;

import java.util.List;

import org.aspectj.runtime.reflect.Factory;
import org.aspectj.lang.JoinPoint;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * 碎片列表
 */

public class PrizeFragment3 extends Fragment implements View.OnClickListener{
    private ViewPager mViewPager;
    private CircleTabView2 mTabLayout;

    /**
     * Number of pages, which is the list size divided by two and rounded up. bindData sets it and
     * the adapter's getCount returns it.
     */
    private int mPageSize;
    /**
     * Held by reference, not copied. newInstance and bindData replace it, and the adapter slices
     * pages out of whichever list is held when a page is built.
     */
    private List<BenefitPrizeInfo> mPrizeList;

    /**
     * Created once with the fragment and reused across views, so a request started for a later
     * view is still tracked.
     */
    private CompositeSubscription mCompositeSubscription = new CompositeSubscription();

    private BenefitNewBeeBoombView2 benefitNewBeeBoombView;

    /**
     * Passed to benefitNewBeeBoombView.init in initNewBeeBoombTask.
     */
    private Space spaceDetail;

    /**
     * The list is kept in a field rather than in the arguments. A fragment created without this
     * method, or given a null or empty list, loads its list through fetchData in onViewCreated.
     */
    public static PrizeFragment3 newInstance(List<BenefitPrizeInfo> prizeList) {
        PrizeFragment3 fragment = new PrizeFragment3();
        fragment.mPrizeList = prizeList;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_benefit_prize3, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The fragment itself is the listener; onClick routes detail_btn clicks on to onClickBody.
        view.findViewById(R.id.detail_btn).setOnClickListener(this);

        benefitNewBeeBoombView = view.findViewById(R.id.benefitNewBeeBoombView);
        spaceDetail = view.findViewById(R.id.spaceDetail);

        mViewPager = view.findViewById(R.id.viewpager);
        mTabLayout = view.findViewById(R.id.tab_layout);
        // A list given at creation is bound at once. Otherwise a network fetch starts, and
        // bindData runs later from onNext if the response passes its checks.
        if (mPrizeList != null && mPrizeList.size() > 0) {
            bindData(mPrizeList);
        } else {
            fetchData();
        }

        // Runs after the lookups above because it needs both benefitNewBeeBoombView and
        // spaceDetail to be set.
        initNewBeeBoombTask();
    }

    /**
     * Lets callers refresh the new-bee view; before onViewCreated has looked the view up it does
     * nothing.
     */
    public void refreshBenefitNewBeeBoombView(){
        if(benefitNewBeeBoombView == null) return;
        benefitNewBeeBoombView.refresh();
    }

    /**
     * Initialises the new-bee view with the spacer and records a show event under path_benefit
     * each time a view is created.
     */
    private void initNewBeeBoombTask() {
        benefitNewBeeBoombView.init(spaceDetail);

        StatRec.record("path_benefit", new Pair("event", "benefit_new_bee_task_show"));
    }

    /**
     * Sends the current auth token, subscribes on BackgroundExecutor.postui() and observes on the
     * main thread, so bindData and the toasts touch views on the UI thread.
     */
    private void fetchData() {
        mCompositeSubscription.add(NetHandler.createService(BenefitService.class)
                .queryPrizeList(AccountUtil.getAuthToken())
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
                        // Only a response with resultCode 2000, a non-null result and a non-null
                        // list is bound. When BenefitConstant.MOCK is set, the server result is
                        // swapped for BenefitPrizeListWrapper.mock() before binding. A non-null
                        // response that fails the checks has its resultCode put in the toast; a
                        // null response gets a separate message.
                        if (response != null && response.resultCode == 2000 && response.result != null && response.result.list != null) {
                            if (BenefitConstant.MOCK) {
                                response.result = BenefitPrizeListWrapper.mock();
                            }
                            bindData(response.result.list);
                        } else if (response != null) {
                            bindError("服务器错误，请稍候重试，错误码:" + response.resultCode);
                        } else {
                            bindError("请求返回为空，请稍候重试");
                        }
                    }

                }));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // clear() drops a pending prize list request and keeps the composite usable, so a
        // recreated view can add its new request.
        mCompositeSubscription.clear();
    }

    /**
     * Fast repeated clicks, as judged by ClickUtils.isFastClick, are dropped. Only detail_btn
     * records a stat event and opens BenefitPrizeHistoryActivity. The fragment arrives as a
     * parameter because PrizeFragment3ClickClosure calls this static method with the values packed
     * in onClick.
     */
    static final void onClickBody(PrizeFragment3 fragment3, View view, JoinPoint point) {
        if (ClickUtils.isFastClick()) return;

        if (view.getId() == R.id.detail_btn) {
            StatRecorder.recordEvent("path_benefit", "benefit_center_detail_btn_click");
            BenefitPrizeHistoryActivity.start(fragment3.getContext());
        }
    }

    @Override
    public void onClick(View v) {
        // Woven click tracking: the aspect runs onClickBody through the closure
        JoinPoint joinPoint = Factory.makeJP(clickJoinPoint, this, this, v);
        com.cloud.autotrack.tracer.aspect.b aspect = com.cloud.autotrack.tracer.aspect.b.a();
        // Packs the values in the order PrizeFragment3ClickClosure.run unpacks them: fragment at
        // 0, view at 1, join point at 2.
        Object[] state = {this, v, joinPoint};
        aspect.a(new PrizeFragment3ClickClosure(state).linkClosureAndJoinPoint(69648));
    }

    /**
     * Static description of the onClick execution join point, built once by initJoinPoints and
     * reused for every click.
     */
    private static JoinPoint.StaticPart clickJoinPoint;

    static {
        // Runs at class load, before any onClick call can pass clickJoinPoint to Factory.makeJP.
        initJoinPoints();
    }

    /**
     * Describes onClick as a public method-execution join point that takes one View named v and
     * returns void.
     */
    private static void initJoinPoints() {
        Factory factory = new Factory("PrizeFragment3.java", PrizeFragment3.class);
        clickJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.daltedex.module_pixelpaint.benefit.fragment.PrizeFragment3",
                        "android.view.View", "v", "", "void"), 139);
    }

    /**
     * Each page holds two consecutive entries, so 5 entries give (5 + 1) / 2 = 3 pages, and an
     * empty list gives 0. Must run after onViewCreated has looked up mViewPager and mTabLayout,
     * because both are used directly.
     */
    public void bindData(List<BenefitPrizeInfo> prizeList) {
        this.mPrizeList = prizeList;
        mPageSize = (prizeList.size() + 1) / 2;
        mViewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Page 2 of a 5-item list gives start = 4 and end = min(6, 5) = 5, so the slice has one
                // item.
                int start = position * 2;
                int end = Math.min(start + 2, mPrizeList.size());
                return PrizeItemFragment2.newInstance(mPrizeList.subList(start, end));
            }

            @Override
            public int getCount() {
                return mPageSize;
            }

            // FragmentPagerAdapter can return an existing page fragment without calling getItem,
            // so the slice is bound again here to keep the page in step with the current
            // mPrizeList.
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                PrizeItemFragment2 fragment = (PrizeItemFragment2) super.instantiateItem(container, position);
                int start = position * 2;
                int end = Math.min(start + 2, mPrizeList.size());
                fragment.bindData(mPrizeList.subList(start, end));
                return fragment;
            }
        });
        mViewPager.addOnPageChangeListener(mPageChangeListener);
        // Starts on the first page and selects the first tab to match. An offscreen limit of
        // mPageSize - 1 keeps every page alive once it has been built.
        mViewPager.setCurrentItem(0);
        mViewPager.setOffscreenPageLimit(mPageSize - 1);
        mTabLayout.render(mPageSize);
        mTabLayout.selectTab(0);
    }

    /**
     * Shows only a centred toast; the pager and tabs stay as they were.
     */
    private void bindError(String msg) {
        ToastUtil.showMessageInCenter(getContext(), msg);
    }

    /**
     * Only onPageSelected does anything: it moves the tab highlight to the page swiped to.
     */
    private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            mTabLayout.selectTab(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };
}
