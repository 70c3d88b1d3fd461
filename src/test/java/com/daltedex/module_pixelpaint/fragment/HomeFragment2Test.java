/*
 * Drives the app's tab activity under Robolectric against the local test server and checks the
 * home screen end to end: config loading, city pages in a pager, unlocking images and cities, the
 * cloud page, settings and feedback mail, the daily sign-in dialog, the first-run guide, benefit
 * entrances and the network failure retry. Before each test, setUp starts the server, resets the
 * app singletons and turns off the landing page; startHome then builds the activity and blocks
 * until the loading overlay is gone. The controller field and the preferences are the shared
 * state: preferences written before startHome choose the home variant, ad mode and unlocked
 * cities, and they survive a restart within one test. Asynchronous work is awaited by polling with
 * waitFor rather than by fixed delays, except where a test checks that something does not appear.
 */
package com.daltedex.module_pixelpaint.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltedex.module_pixelpaint.AppSingletons;
import com.daltedex.dialer.base.account.AccountUtil;
import com.daltedex.dialer.base.pref.PrefEssentialUtil;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.module_pixelpaint.R;
import com.daltedex.module_pixelpaint.activity.LotteryActivity;
import com.daltedex.module_pixelpaint.adapter.HomePagerAdapter;
import com.daltedex.module_pixelpaint.benefit.BenefitCenterActivity2;
import com.daltedex.module_pixelpaint.data.DbImageModel;
import com.daltedex.module_pixelpaint.data.LotteryHelper;
import com.daltedex.module_pixelpaint.datacenter.ModelManager;
import com.daltedex.module_pixelpaint.datacenter.model.ImageModel;
import com.daltedex.module_pixelpaint.dialog.NetFailureDialog;
import com.daltedex.module_pixelpaint.dialog.SettingDialog;
import com.daltedex.module_pixelpaint.dialog.SignDialog;
import com.daltedex.module_pixelpaint.puzzle.PuzzleActivity;
import com.daltedex.module_pixelpaint.util.CheckInUtil;
import com.daltedex.module_pixelpaint.view.widget.FancyCardContainerView2;
import com.daltedex.module_pixelpaint.view.widget.intro.IntroCoverView;
import com.daltedex.module_pixelpaint.view.widget.intro.IntroManager;
import com.daltedex.smartdialer.v6.TPDTabActivity;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import standin.server.ServerForTests;
import standin.server.StandInServer;

/**
 * The home screen and its cities, from the launcher with the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeFragment2Test {
    /**
     * Toast text expected right after the cloud page's unlock button is tapped while ads are on;
     * it is compared exactly, so any change to the app's string breaks
     * cloudPageUnlocksNextCityByVideo.
     */
    private static final String VIDEO_TOAST = "看一小段广告视频即可抵达下一站~";

    /**
     * Controller of the activity under test; startHome overwrites it, so tests that start the home
     * again first run pause, stop and destroy on the old one.
     */
    private ActivityController<TPDTabActivity> controller;

    @Before
    public void setUp() throws Exception {
        // Order matters: the server must be up before any activity requests its config, and the
        // singletons are reset so model and helper state from an earlier test cannot leak in.
        ServerForTests.start();
        AppSingletons.reset();
        // Set before any activity is built, because startHome expects the home fragment directly
        // in android.R.id.content.
        PrefEssentialUtil.setKey("need_show_landing_page", false);
    }

    /**
     * Builds the tab activity through setup, which creates, starts, resumes and shows it, then
     * waits for loading to finish; the result is typed as Fragment because with
     * controller_home_version "1" it is a HomeFragment instead of a HomeFragment2.
     */
    private Fragment startHome() throws InterruptedException {
        controller = Robolectric.buildActivity(TPDTabActivity.class).setup();
        Fragment home = controller.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
        // The loading overlay going GONE is the signal that the config request has completed; if
        // that never happens within waitFor's limit, the test fails here.
        waitFor(() -> home.getView().findViewById(R.id.fl_loading).getVisibility() == View.GONE);
        return home;
    }

    /**
     * A first run's home, past the benefit entrance dialog, with the guide's first step tapped.
     */
    private Fragment startHomeAndTapFirstIntro() throws InterruptedException {
        // Works only on a first run: the benefit entrance dialog must be the latest dialog,
        // because its close button is clicked blindly.
        Fragment home = startHome();
        ShadowDialog.getLatestDialog().findViewById(R.id.close).performClick();
        idle();
        // Cycles the activity through onPause and onResume after the dialog closes;
        // introWaitsForEntranceDialogAndStopsWhenDone shows that without closing the dialog no
        // cover appears after such a cycle.
        controller.pause().resume();
        waitFor(() -> introCovers(controller.get()).size() == 1);
        introCovers(controller.get()).get(0).performClick();
        return home;
    }

    /**
     * Throws ClassCastException if the pager's adapter is of another type.
     */
    private static HomePagerAdapter pages(Fragment home) {
        return (HomePagerAdapter) pager(home).getAdapter();
    }

    private static android.support.v4.view.ViewPager pager(Fragment home) {
        return home.getView().findViewById(R.id.view_pager);
    }

    /**
     * Polls up to 200 times, each round running due main-looper tasks and then sleeping 50 ms so
     * work on other threads can progress, about 10 s in all; the condition is checked once more at
     * the end so a timeout fails as an assertion.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Runs main-looper tasks due within the next second, moving the clock forward by that second.
     */
    private static void idle() {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /**
     * Clicks a view whose handler drops taps that follow another within 300 ms.
     */
    private static void tap(View view) throws InterruptedException {
        // Sleeping 350 ms, longer than the 300 ms window, keeps this tap from being dropped when
        // it follows an earlier one.
        Thread.sleep(350);
        view.performClick();
        idle();
    }

    /**
     * Drains every activity start recorded so far, in order, giving the component's class name or,
     * for an implicit intent, its action; an empty list means nothing was started. Tests call it
     * with the result ignored to clear earlier starts, so that a later get(0) is the start caused
     * by the next action.
     */
    private static List<String> started(Activity activity) {
        List<String> names = new ArrayList<>();
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            names.add(next.getComponent() == null ? next.getAction() : next.getComponent().getClassName());
        }
        return names;
    }

    /**
     * The pager creates pages lazily and swaps a cloud page for a city page after an unlock, so
     * this waits until the fragment at that position is of the wanted type before casting.
     */
    private static <T extends Fragment> T pageAt(Fragment home, int position, Class<T> type) throws InterruptedException {
        waitFor(() -> type.isInstance(pages(home).getFragment(position)));
        return type.cast(pages(home).getFragment(position));
    }

    /**
     * Waits for at least one card because the cards are bound after the page's view exists.
     */
    private static ViewGroup cards(Fragment page) throws InterruptedException {
        ViewGroup cards = page.getView().findViewById(R.id.card_container);
        waitFor(() -> cards.getChildCount() > 0);
        return cards;
    }

    /**
     * Reads the title of one card: the child at that index, its fancy_card view, then that view's
     * content TextView; the index must be below the container's child count.
     */
    private static String cardName(ViewGroup cards, int index) {
        return ((TextView) cards.getChildAt(index).findViewById(R.id.fancy_card).findViewById(R.id.content)).getText().toString();
    }

    /**
     * Returns the first recorded dialog of that type that is still showing, or null; dismissed
     * dialogs stay in getShownDialogs, which is why isShowing is checked.
     */
    private static <T extends Dialog> T shownDialog(Class<T> type) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(dialog) && dialog.isShowing()) {
                return type.cast(dialog);
            }
        }
        return null;
    }

    /**
     * Guide covers are added straight to the window manager instead of the activity's view tree,
     * so they are found through the shadow window manager's view list.
     */
    private static List<View> introCovers(Activity activity) {
        List<View> covers = new ArrayList<>();
        for (View view : Shadow.<ShadowWindowManagerImpl>extract(activity.getWindowManager()).getViews()) {
            if (view instanceof IntroCoverView) {
                covers.add(view);
            }
        }
        return covers;
    }

    /**
     * Reaches the private static server field by reflection, stops the server and clears the
     * field; the only test that uses this calls ServerForTests.start() again afterwards.
     */
    private void serverDown() throws Exception {
        Field field = ServerForTests.class.getDeclaredField("server");
        field.setAccessible(true);
        ((StandInServer) field.get(null)).stop();
        field.set(null, null);
    }

    @Test
    public void homeLoadsConfigAndShowsFirstCity() throws Exception {
        Fragment home = startHome();
        assertEquals("加载中 100%", ((TextView) home.getView().findViewById(R.id.tv_progress)).getText().toString());
        assertEquals(2, pages(home).getCount());
        ViewGroup cards = cards(pageAt(home, 0, CityFragment2.class));
        assertEquals("北京印象1", cardName(cards, 0));
        assertEquals("北京印象6", cardName(cards, 5));
        CloudFragment cloud = pageAt(home, 1, CloudFragment.class);
        assertEquals("还有 9 座城市，共 54 个碎片", ((TextView) cloud.getView().findViewById(R.id.tv_all_piece)).getText().toString());
        assertNotNull(controller.get().getSupportFragmentManager().findFragmentByTag(HomeFragment2.TAG_BENEFIT_ENTRANCE_DIALOG));
    }

    @Test
    public void swipeChangesCityAndSavesPage() throws Exception {
        PrefUtil.setKey("lock_city_上海", true);
        Fragment home = startHome();
        assertEquals(3, pages(home).getCount());
        pager(home).setCurrentItem(1);
        assertEquals("上海印象1", cardName(cards(pageAt(home, 1, CityFragment2.class)), 0));
        controller.pause().stop().destroy();

        Fragment again = startHome();
        assertEquals(1, pager(again).getCurrentItem());
    }

    @Test
    public void lockedImageUnlocksThroughVideoAndOpensGame() throws Exception {
        Fragment home = startHome();
        CityFragment2 city = pageAt(home, 0, CityFragment2.class);
        // Clears earlier starts so the next recorded start can only be the game.
        started(controller.get());
        tap(cards(city).getChildAt(1));
        View blank = city.getView().findViewById(R.id.blank);
        waitFor(blank::isEnabled);
        TextView status = blank.findViewById(R.id.status_btn);
        assertEquals("解锁", status.getText().toString());

        status.performClick();
        // Stored models are read again because the unlock is saved asynchronously.
        waitFor(() -> DbImageModel.findAllByCityNameSync("北京").get(1).unlockType == 0);
        waitFor(() -> shadowOf(controller.get()).peekNextStartedActivity() != null);
        Intent game = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(PuzzleActivity.class.getName(), game.getComponent().getClassName());
        assertEquals("1002", ((ImageModel) game.getParcelableExtra("INTENT_KEY_IMAGE_MODEL")).realId);
    }

    @Test
    public void cloudPageUnlocksNextCityByVideo() throws Exception {
        Fragment home = startHome();
        pager(home).setCurrentItem(1);
        CloudFragment cloud = pageAt(home, 1, CloudFragment.class);
        tap(cloud.getView().findViewById(R.id.iv_unlock_next));

        assertEquals(VIDEO_TOAST, ShadowToast.getTextOfLatestToast());
        waitFor(() -> pages(home).getCount() == 3);
        assertTrue(PrefUtil.getKeyBoolean("lock_city_上海", false));
        assertEquals(1, pager(home).getCurrentItem());
        assertEquals("上海印象1", cardName(cards(pageAt(home, 1, CityFragment2.class)), 0));
    }

    @Test
    public void ticketUnlocksNextCityOnFirstHome() throws Exception {
        PrefUtil.setKey("controller_home_version", "1");
        Fragment home = startHome();
        assertTrue(home instanceof HomeFragment);
        assertTrue(pageAt(home, 0, CityFragment.class).isAdded());
        assertEquals("上海", ((TextView) home.getView().findViewById(R.id.next_city)).getText().toString());
        Rect settings = new Rect();
        Rect ticketEntry = new Rect();
        home.getView().findViewById(R.id.setting_iv).getHitRect(settings);
        home.getView().findViewById(R.id.next_bg).getHitRect(ticketEntry);
        assertFalse(Rect.intersects(settings, ticketEntry));
        home.getView().findViewById(R.id.next_bg).performClick();
        idle();
        TicketFragment ticket = (TicketFragment) controller.get().getSupportFragmentManager().findFragmentByTag("ticket");
        assertEquals("上海", ((TextView) ticket.getView().findViewById(R.id.tv_name)).getText().toString());

        tap(ticket.getView().findViewById(R.id.btn_buy_ticket));
        waitFor(() -> pages(home).getCount() == 3);
        assertTrue(PrefUtil.getKeyBoolean("lock_city_上海", false));
        assertEquals(1, pager(home).getCurrentItem());
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("ticket"));
    }

    @Test
    public void cityTrackPanelPicksCity() throws Exception {
        PrefUtil.setKey("controller_home_version", "1");
        PrefUtil.setKey("lock_city_上海", true);
        Fragment home = startHome();
        RecyclerView track = home.getView().findViewById(R.id.track_rv);
        waitFor(() -> track.findViewHolderForAdapterPosition(1) != null);
        track.findViewHolderForAdapterPosition(1).itemView.performClick();
        waitFor(() -> pager(home).getCurrentItem() == 1);
        pageAt(home, 1, CityFragment.class);
    }

    @Test
    public void lotteryIconOpensLottery() throws Exception {
        Fragment home = startHome();
        View lottery = home.getView().findViewById(R.id.iv_lottery);
        waitFor(() -> lottery.getVisibility() == View.VISIBLE);
        started(controller.get());
        lottery.performClick();
        assertEquals(LotteryActivity.class.getName(), started(controller.get()).get(0));
    }

    @Test
    public void settingsSwitchMusicAndSoundAndSendFeedback() throws Exception {
        Fragment home = startHome();
        home.getView().findViewById(R.id.setting_iv).performClick();
        idle();
        SettingDialog settings = (SettingDialog) controller.get().getSupportFragmentManager().findFragmentByTag("settingDialog");
        TextView music = settings.getView().findViewById(R.id.sound_btn);
        TextView sound = settings.getView().findViewById(R.id.sound_effects_btn);
        assertEquals("开", music.getText().toString());

        music.performClick();
        assertEquals("关", music.getText().toString());
        assertFalse(PrefUtil.getKeyBoolean("setting_sound", true));
        sound.performClick();
        assertFalse(PrefUtil.getKeyBoolean("setting_sound_effect", true));

        ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Compose");
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        send.addDataType("text/plain");
        shadowOf(controller.get().getPackageManager()).addActivityIfNotPresent(mail);
        shadowOf(controller.get().getPackageManager()).addIntentFilterForActivity(mail, send);
        started(controller.get());
        settings.getView().findViewById(R.id.user_feedback).performClick();
        Intent feedback = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, feedback.getAction());
        assertEquals("feedback@support.example", feedback.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(feedback.getStringExtra(Intent.EXTRA_TEXT).contains("-appname：puzzle"));
        assertTrue(feedback.getStringExtra(Intent.EXTRA_TEXT).contains("-客户端版本号：1.0\n"));
        // the sign-in token stays out of the mail, in either order
        String token = AccountUtil.getAuthToken();
        assertFalse(feedback.getStringExtra(Intent.EXTRA_TEXT).contains(token));
        assertFalse(feedback.getStringExtra(Intent.EXTRA_TEXT).contains(new StringBuilder(token).reverse()));

        ShadowBuild.setBrand("Xiaomi");
        shadowOf(controller.get().getPackageManager()).addActivityIfNotPresent(
                new ComponentName("com.android.email", "com.kingsoft.mail.compose.ComposeActivity"));
        settings.getView().findViewById(R.id.user_feedback).performClick();
        String html = shadowOf(controller.get()).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(html.contains("<br>-appname：puzzle<br>"));
    }

    @Test
    public void signDialogGivesBonusOnceADay() throws Exception {
        PrefUtil.setKey("lottery_signed_in_lottery_activity", true);
        Fragment home = startHome();
        waitFor(() -> shownDialog(SignDialog.class) != null);
        SignDialog sign = shownDialog(SignDialog.class);
        assertEquals("抽奖机会*1", ((TextView) sign.findViewById(R.id.tv_reward)).getText().toString());
        waitFor(() -> LotteryHelper.get().getExchangeCount() == 2);
        assertEquals(1, PrefUtil.getKeyInt(SignDialog.SIGN_NUM, 0));
        sign.findViewById(R.id.iv_close).performClick();
        controller.pause().stop().destroy();
        // Clears the record of shown dialogs so shownDialog cannot find the dialog from the first
        // start.
        ShadowDialog.reset();

        startHome();
        // Gives a dialog time to appear if it were going to, since absence cannot be awaited with
        // waitFor.
        Thread.sleep(500);
        idle();
        assertNull(shownDialog(SignDialog.class));
        assertEquals(2, LotteryHelper.get().getExchangeCount());
        assertEquals(1, CheckInUtil.getCheckInInfo().getcheckin_info().size());
    }

    @Test
    public void introRunsToCardThenPuzzleDragOnFirstRunOnly() throws Exception {
        Fragment home = startHomeAndTapFirstIntro();
        idle();
        assertTrue(PrefUtil.getKeyBoolean("INTRO_TASK_HOME_ROOT", false));
        assertEquals(1, introCovers(controller.get()).size());
        introCovers(controller.get()).get(0).performClick();
        assertTrue(PrefUtil.getKeyBoolean("INTRO_TASK_HOME_CITY_ITEM", false));
        assertTrue(introCovers(controller.get()).isEmpty());

        CityFragment2 city = pageAt(home, 0, CityFragment2.class);
        started(controller.get());
        tap(cards(city).getChildAt(0));
        View blank = city.getView().findViewById(R.id.blank);
        waitFor(blank::isEnabled);
        blank.findViewById(R.id.status_btn).performClick();
        waitFor(() -> shadowOf(controller.get()).peekNextStartedActivity() != null);
        Activity puzzle = Robolectric.buildActivity(PuzzleActivity.class, shadowOf(controller.get()).getNextStartedActivity()).setup().get();
        waitFor(() -> introCovers(puzzle).size() == 1);
        introCovers(puzzle).get(0).performClick();
        assertTrue(PrefUtil.getKeyBoolean("INTRO_TASK_PUZZLE_DRAG", false));
        controller.pause().stop().destroy();

        Field intro = IntroManager.class.getDeclaredField("sInst");
        intro.setAccessible(true);
        intro.set(null, null);
        startHome();
        controller.pause().resume();
        Thread.sleep(500);
        idle();
        assertTrue(introCovers(controller.get()).isEmpty());
    }

    @Test
    public void introOnFirstHomeShowsTrackStepOnceThePanelOpens() throws Exception {
        PrefUtil.setKey("controller_home_version", "1");
        Fragment home = startHomeAndTapFirstIntro();
        assertEquals(1, introCovers(controller.get()).size());
        introCovers(controller.get()).get(0).performClick();
        assertTrue(PrefUtil.getKeyBoolean("INTRO_TASK_TOOL_BAR", false));
        assertTrue(introCovers(controller.get()).isEmpty());

        home.getView().findViewById(R.id.city_track_toolbar).performClick();
        waitFor(() -> introCovers(controller.get()).size() == 1);
        introCovers(controller.get()).get(0).performClick();
        assertTrue(PrefUtil.getKeyBoolean("INTRO_TASK_CITY_TRACK_ITEM", false));
    }

    @Test
    public void benefitEntriesOpenBenefitCenter() throws Exception {
        Fragment home = startHome();
        started(controller.get());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_go).performClick();
        assertEquals(BenefitCenterActivity2.class.getName(), started(controller.get()).get(0));

        home.getView().findViewWithTag("intro_tag_home_benefit_entry").performClick();
        Intent tab = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(BenefitCenterActivity2.class.getName(), tab.getComponent().getClassName());
        controller.pause().stop().destroy();

        startHome();
        assertTrue(started(controller.get()).contains(BenefitCenterActivity2.class.getName()));
    }

    @Test
    public void failedRequestShowsRetryEvenWithCacheThenRetryLoads() throws Exception {
        startHome();
        controller.pause().stop().destroy();
        serverDown();
        controller = Robolectric.buildActivity(TPDTabActivity.class).setup();
        waitFor(() -> controller.get().getSupportFragmentManager().findFragmentByTag("netFailureDialog") != null);
        NetFailureDialog failure = (NetFailureDialog) controller.get().getSupportFragmentManager().findFragmentByTag("netFailureDialog");

        ServerForTests.start();
        failure.getView().findViewById(R.id.tv_retry).performClick();
        Fragment home = controller.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
        waitFor(() -> home.getView().findViewById(R.id.fl_loading).getVisibility() == View.GONE);
        assertEquals("北京印象1", cardName(cards(pageAt(home, 0, CityFragment2.class)), 0));
    }

    @Test
    public void pagesEndAtFirstLockedCityOnlyWithAds() throws Exception {
        Fragment home = startHome();
        assertEquals(2, pages(home).getCount());
        controller.pause().stop().destroy();

        PrefUtil.setKey("controller_ad_open", "false");
        home = startHome();
        assertEquals(10, pages(home).getCount());
        pager(home).setCurrentItem(1);
        pageAt(home, 1, CloudFragment.class);
    }

    @Test
    public void unlockPaths() throws Exception {
        Fragment home = startHome();
        CityFragment2 city = pageAt(home, 0, CityFragment2.class);
        ViewGroup cards = cards(city);
        tap(cards.getChildAt(cards.getChildCount() - 2));
        waitFor(() -> pages(home).getCount() == 3);
        assertEquals(1, pager(home).getCurrentItem());
        assertTrue(ModelManager.getInstance().getCityByName("上海").isCityUnlock());
        controller.pause().stop().destroy();

        PrefUtil.setKey("controller_ad_open", "false");
        Fragment noAds = startHome();
        pager(noAds).setCurrentItem(2);
        CloudFragment cloud = pageAt(noAds, 2, CloudFragment.class);
        // Forgets earlier toasts so the null check sees only what this tap produces.
        ShadowToast.reset();
        tap(cloud.getView().findViewById(R.id.iv_unlock_next));
        assertNull(ShadowToast.getLatestToast());
        assertTrue(PrefUtil.getKeyBoolean("lock_city_杭州", false));
        pageAt(noAds, 2, CityFragment2.class);
        controller.pause().stop().destroy();

        PrefUtil.setKey("controller_ad_open", "true");
        PrefUtil.setKey("controller_home_version", "1");
        Fragment first = startHome();
        RecyclerView track = first.getView().findViewById(R.id.track_rv);
        // Scrolls first because the track binds only rows that fit on screen, and row 4 must have
        // a view holder to be clicked.
        track.scrollToPosition(4);
        waitFor(() -> track.findViewHolderForAdapterPosition(4) != null);
        ((ViewGroup) track.findViewHolderForAdapterPosition(4).itemView).getChildAt(2).performClick();
        assertEquals("请先解锁上一座城市", ShadowToast.getTextOfLatestToast());
        assertFalse(ModelManager.getInstance().getCityByName("西安").isCityUnlock());
    }

    @Test
    public void signInOnceADayAndSeventhDayGift() throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        StringBuilder days = new StringBuilder();
        for (int i = 6; i >= 1; i--) {
            days.append(days.length() == 0 ? "" : ",").append("{\"date\":\"")
                    .append(format.format(new Date(System.currentTimeMillis() - i * 86400000L))).append("\"}");
        }
        PrefUtil.setKey("checkin_info", "{\"checkin_info\":[" + days + "]}");
        PrefUtil.setKey("lottery_signed_in_lottery_activity", true);
        startHome();
        waitFor(() -> shownDialog(SignDialog.class) != null);
        assertEquals("神秘礼物", ((TextView) shownDialog(SignDialog.class).findViewById(R.id.tv_reward)).getText().toString());
        waitFor(() -> LotteryHelper.get().getExchangeCount() == 3);
        assertEquals(7, CheckInUtil.getCheckInInfo().getcheckin_info().size());
        controller.pause().stop().destroy();
        ShadowDialog.reset();

        PrefUtil.setKey("lottery_signed_in_lottery_activity", false);
        PrefUtil.setKey("checkin_info", "");
        startHome();
        Thread.sleep(500);
        idle();
        assertNull(shownDialog(SignDialog.class));
        assertNull(CheckInUtil.getCheckInInfo());
    }

    @Test
    public void introWaitsForEntranceDialogAndStopsWhenDone() throws Exception {
        startHome();
        controller.pause().resume();
        Thread.sleep(500);
        idle();
        assertTrue(introCovers(controller.get()).isEmpty());
        controller.pause().stop().destroy();

        PrefUtil.setKey("INTRO_TASK_HOME_BENEFIT_ENTRY", true);
        startHome();
        controller.pause().resume();
        Thread.sleep(500);
        idle();
        assertTrue(introCovers(controller.get()).isEmpty());
        assertFalse(PrefUtil.getKeyBoolean("INTRO_TASK_HOME_ROOT", false));
    }

    @Test
    public void cardsBoundAgainKeepTheirPlacesAndACardWithoutImageHidesItsBubble() throws Exception {
        PrefUtil.setKey("key_piece_intro", false);
        Fragment home = startHome();
        FancyCardContainerView2 cards = (FancyCardContainerView2) cards(pageAt(home, 0, CityFragment2.class));
        List<Integer> tops = new ArrayList<>();
        for (int i = 0; i < cards.getChildCount(); i++) {
            tops.add(((ViewGroup.MarginLayoutParams) cards.getChildAt(i).getLayoutParams()).topMargin);
        }
        cards.bindCard(DbImageModel.findAllByCityNameSync("北京"), ModelManager.getInstance().getCityByName("北京"));
        for (int i = 0; i < cards.getChildCount(); i++) {
            assertEquals(tops.get(i).intValue(), ((ViewGroup.MarginLayoutParams) cards.getChildAt(i).getLayoutParams()).topMargin);
        }

        View bubble = cards.getChildAt(0).findViewById(R.id.lav_reward);
        assertEquals(View.VISIBLE, bubble.getVisibility());
        cards.notifyItemChanged(0, null);
        assertFalse(bubble.getVisibility() == View.VISIBLE);
    }
}
