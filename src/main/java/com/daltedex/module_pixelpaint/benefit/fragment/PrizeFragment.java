/*
 * Shows prizes two per page in a ViewPager, with a CircleTabView as the page indicator. A
 * non-empty list from newInstance is bound at once; otherwise onViewCreated asks BenefitService
 * for the list, and bindData builds the pager from either source. Swipes move the tab selection
 * through mPageChangeListener. A detail-button click goes from onClick through
 * PrizeFragmentOnClickClosure to onClickAround, which opens the prize history screen.
 */
package com.daltedex.module_pixelpaint.benefit.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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
import com.daltedex.module_pixelpaint.benefit.view.CircleTabView;
import com.daltedex.module_pixelpaint.net.retrofit.BaseResponse;

import java.util.List;

import org.aspectj.runtime.reflect.Factory;
import org.aspectj.lang.JoinPoint;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

public class PrizeFragment extends Fragment implements View.OnClickListener {

    // Static join point of onClick, used by the autotrack aspect
    private static JoinPoint.StaticPart onClickJoinPoint = null;

    private ViewPager mViewPager;
    private CircleTabView mTabLayout;

    /**
     * Each pager page reads its subList range from this list when it is instantiated, so pages
     * follow whatever list the field holds at that moment.
     */
    private List<BenefitPrizeInfo> mPrizeList;

    /**
     * Page count, two prizes per page rounded up; it feeds the adapter's getCount, the offscreen
     * limit and the tab indicator.
     */
    private int mPageSize;

    private CompositeSubscription mCompositeSubscription = new CompositeSubscription();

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

    static {
        // Runs once when the class loads, so onClickJoinPoint is set before any onClick builds a
        // join point from it.
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("PrizeFragment.java", PrizeFragment.class);
        // Describes onClick as a method-execution join point of a public method (modifier flag
        // "1") taking one View named v and returning void.
        onClickJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.daltedex.module_pixelpaint.benefit.fragment.PrizeFragment",
                        "android.view.View", "v", "", "void"), 102);
    }

    public static PrizeFragment newInstance(List<BenefitPrizeInfo> list) {
        PrizeFragment instance = new PrizeFragment();
        // The list lives only in a field, not in the arguments Bundle, so a fragment the system
        // recreates starts with a null list and onViewCreated fetches it instead.
        instance.mPrizeList = list;
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_benefit_prize, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.detail_btn).setOnClickListener(this);
        mViewPager = view.findViewById(R.id.viewpager);
        mTabLayout = view.findViewById(R.id.tab_layout);

        if (mPrizeList != null && mPrizeList.size() > 0) {
            bindData(mPrizeList);
        } else {
            fetchData();
        }
    }

    private void fetchData() {
        // The request runs on BackgroundExecutor.postui() and delivers on the main thread, so
        // bindData and bindError touch views on the UI thread.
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
                        // Only resultCode 2000 with a non-null result and list counts as success;
                        // any other code shows a toast naming that code, and a null response gets
                        // its own message.
                        if (response != null && response.resultCode == 2000 && response.result != null && response.result.list != null) {
                            // With BenefitConstant.MOCK set, the mock wrapper replaces only a
                            // response that already passed the checks above.
                            if (BenefitConstant.MOCK) {
                                response.result = BenefitPrizeListWrapper.mock();
                            }
                            bindData(response.result.list);
                        } else {
                            if (response != null) {
                                bindError(String.format("服务器错误，请稍候重试，错误码:%s", response.resultCode));
                            } else {
                                bindError("请求返回为空，请稍候重试");
                            }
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
     * Does the click work once the closure runs it: a click flagged by ClickUtils.isFastClick() is
     * dropped, and only the detail button records the stat event and starts the history activity.
     */
    static final void onClickAround(PrizeFragment fragment, View v, JoinPoint joinPoint) {
        if (ClickUtils.isFastClick()) {
            return;
        }
        if (v.getId() == R.id.detail_btn) {
            StatRecorder.recordEvent("path_benefit", "benefit_center_detail_btn_click");
            BenefitPrizeHistoryActivity.start(fragment.getContext());
        }
    }

    // Click handling runs through the autotrack aspect's around advice
    @Override
    public void onClick(View v) {
        JoinPoint joinPoint = Factory.makeJP(onClickJoinPoint, this, this, v);
        com.cloud.autotrack.tracer.aspect.b aspect = com.cloud.autotrack.tracer.aspect.b.a();
        // The order fragment, view, join point must match the casts in
        // PrizeFragmentOnClickClosure.run.
        Object[] state = {this, v, joinPoint};
        aspect.a(new PrizeFragmentOnClickClosure(state).linkClosureAndJoinPoint(69648));
    }

    public void bindData(List<BenefitPrizeInfo> data) {
        mPrizeList = data;
        // Two prizes per page, rounded up: 5 prizes give (5 + 1) / 2 = 3 pages, 4 give 2, and an
        // empty list gives 0.
        mPageSize = (data.size() + 1) / 2;
        mViewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Page p covers indices 2p and 2p + 1, clipped to the list end: with 5 prizes,
                // page 2 gets subList(4, 5), a single item.
                int start = position * 2;
                int end = Math.min(start + 2, mPrizeList.size());
                return PrizeItemFragment.newInstance(mPrizeList.subList(start, end));
            }

            @Override
            public int getCount() {
                return mPageSize;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // FragmentPagerAdapter reuses a page fragment already held by the child
                // FragmentManager and calls getItem only when none exists, so the slice is bound
                // again here to give reused pages the current list.
                PrizeItemFragment fragment = (PrizeItemFragment) super.instantiateItem(container, position);
                int start = position * 2;
                int end = Math.min(start + 2, mPrizeList.size());
                fragment.bindData(mPrizeList.subList(start, end));
                return fragment;
            }
        });
        mViewPager.addOnPageChangeListener(mPageChangeListener);
        mViewPager.setCurrentItem(0);

        // Keeps every page alive off screen, e.g. 3 pages give a limit of 2; with one page the
        // limit is 0, which ViewPager raises to its minimum of 1.
        mViewPager.setOffscreenPageLimit(mPageSize - 1);
        // One tab per page, starting on tab 0 to match setCurrentItem(0) above.
        mTabLayout.render(mPageSize);
        mTabLayout.selectTab(0);
    }

    private void bindError(String message) {
        // Both network failure and a rejected response end here as a centered toast; nothing is
        // retried and the pager keeps its old content.
        ToastUtil.showMessageInCenter(getContext(), message);
    }
}
