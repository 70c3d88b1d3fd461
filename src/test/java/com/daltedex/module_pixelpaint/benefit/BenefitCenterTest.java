/*
 * Robolectric tests that walk the benefit centre from the home screen and from a finished puzzle,
 * then exercise its city rows, sign-in, video task, new-user box, magic pieces, exchange form,
 * history and error page against a server started through ServerForTests. Shared static helpers
 * handle the common steps: waitFor polls the main looper until a condition holds, click waits out
 * the 300 ms tap guard, openCentre and loaded bring up a fully loaded BenefitCenterActivity2, and
 * withText searches a view tree for a label. award grants prizes through ApiSevice before a test
 * opens the centre, so the centre shows them when it loads.
 */
package com.daltedex.module_pixelpaint.benefit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltedex.dialer.base.baseutil.net.NetHandler;
import com.daltedex.dialer.base.pref.PrefEssentialUtil;
import com.daltedex.module_pixelpaint.R;
import com.daltedex.module_pixelpaint.benefit.fragment.ErrorFragment;
import com.daltedex.module_pixelpaint.benefit.fragment.LoadingFragment;
import com.daltedex.module_pixelpaint.benefit.fragment.PrizeFragment2;
import com.daltedex.module_pixelpaint.benefit.model.BenefitLotteryResult;
import com.daltedex.module_pixelpaint.benefit.util.MagicPieceHelper;
import com.daltedex.module_pixelpaint.data.DbImageModel;
import com.daltedex.module_pixelpaint.datacenter.ModelManager;
import com.daltedex.module_pixelpaint.datacenter.model.ImageModel;
import com.daltedex.module_pixelpaint.net.ApiSevice;
import com.daltedex.module_pixelpaint.net.retrofit.BaseResponse;
import com.daltedex.smartdialer.v6.TPDTabActivity;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;
import standin.server.ServerForTests;

@RunWith(RobolectricTestRunner.class)
public class BenefitCenterTest {

    @Before
    public void setUp() throws Exception {
        ServerForTests.start();
        // Clearing the ModelManager singleton makes each test build its city and picture model
        // again.
        setStatic(ModelManager.class, "instance", null);
        PrefEssentialUtil.setKey("need_show_landing_page", false);
    }

    /**
     * Writes a static field by reflection, private ones included; used to reset singletons and
     * swap the network client.
     */
    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 300 times with 50 ms sleeps, about 15 s, then idles once more and fails the
        // test if the condition is still false.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Clicks through the code's own tap guard (ClickUtils drops taps closer than 300 ms).
     */
    static void click(View view) throws InterruptedException {
        Thread.sleep(350);
        // performClick returns true only when a click listener ran, so a tap on a view without a
        // handler fails here.
        assertTrue(view.performClick());
        ShadowLooper.idleMainLooper();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Pops the next intent the activity started, or null when none is queued.
     */
    static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Builds the activity with the given intent and runs it through create, start, resume and
     * visible.
     */
    static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * The program's start: the home loads the config and offers the benefit centre.
     */
    static TPDTabActivity startHome() throws InterruptedException {
        TPDTabActivity home = Robolectric.buildActivity(TPDTabActivity.class).setup().get();
        // The home is ready once the entrance dialog fragment has been added under its tag.
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("tag_benefit_entrance_dialog") != null);
        return home;
    }

    /**
     * The centre as BenefitCenterActivity.start opens it, loaded.
     */
    static BenefitCenterActivity2 openCentre() throws InterruptedException {
        // The intent sent by start is taken from the application and used to build the second
        // centre activity directly.
        BenefitCenterActivity.start(RuntimeEnvironment.getApplication());
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return loaded(start(BenefitCenterActivity2.class, intent));
    }

    static BenefitCenterActivity2 loaded(BenefitCenterActivity2 centre) throws InterruptedException {
        // Loaded means the loading frame is hidden and the watch-video task row has been inflated.
        waitFor(() -> centre.findViewById(R.id.loading_container_frame).getVisibility() == View.GONE
                && centre.findViewById(R.id.watch_progress_tv) != null);
        return centre;
    }

    static <T extends Fragment> T shown(FragmentManager manager, String tag) throws InterruptedException {
        // The wait also requires the fragment's view, so callers can look up children in it right
        // away; the cast is unchecked.
        waitFor(() -> manager.findFragmentByTag(tag) != null && manager.findFragmentByTag(tag).getView() != null);
        return (T) manager.findFragmentByTag(tag);
    }

    static PrizeFragment2 prizes(BenefitCenterActivity2 centre) {
        // The prize fragment is found by the container it was added to, not by a tag.
        return (PrizeFragment2) centre.getSupportFragmentManager().findFragmentById(R.id.prize_container_frame);
    }

    /**
     * A grant of the benefit server through the program's own signed client.
     */
    static void award(String type, int prizeId) throws InterruptedException {
        HashMap<String, Object> body = new HashMap<>();
        body.put("type", type);
        body.put("prize_id", prizeId);
        // Zero means no answer yet, −1 records an error, and any server answer stores its result
        // code, which must be 2000.
        AtomicInteger code = new AtomicInteger();
        ApiSevice.getInstance().getBenefitLotteryReward(body, new ApiSevice.ObserverCallBack<BaseResponse<BenefitLotteryResult>>() {
            @Override
            public void onNext(BaseResponse<BenefitLotteryResult> response) {
                code.set(response.resultCode);
            }

            @Override
            public void onError(Throwable e) {
                code.set(-1);
            }
        });
        waitFor(() -> code.get() != 0);
        assertEquals(2000, code.get());
    }

    @Test
    public void centreOpensFromTheHomeAndAfterAFinishedPuzzle() throws Exception {
        ActivityController<TPDTabActivity> homeController = Robolectric.buildActivity(TPDTabActivity.class).setup();
        TPDTabActivity home = homeController.get();
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("tag_benefit_entrance_dialog") != null);
        DialogFragment entrance = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("tag_benefit_entrance_dialog");
        entrance.getView().findViewById(R.id.btn_go).performClick();
        Intent fromEntry = nextStarted(home);
        assertEquals(BenefitCenterActivity2.class.getName(), fromEntry.getComponent().getClassName());
        // The entrance dialog opens the centre with city index 0.
        assertEquals(0, fromEntry.getIntExtra(BenefitCenterActivity2.EXTRAS_CITY_INDEX, -1));

        ViewGroup tab = home.findViewById(R.id.tab_view);
        tab.getChildAt(0).performClick();
        // The first tab child is a second way into the centre.
        assertEquals(BenefitCenterActivity2.class.getName(), nextStarted(home).getComponent().getClassName());
        // Empties the queue of started intents, so the next nextStarted call returns only the boom
        // entry's intent.
        while (nextStarted(home) != null) {
            // the splash ad of the start
        }
        View boomEntry = home.findViewById(R.id.boom_entry_view);
        waitFor(() -> boomEntry.getVisibility() == View.VISIBLE);
        boomEntry.performClick();
        assertEquals(BenefitCenterActivity2.class.getName(), nextStarted(home).getComponent().getClassName());

        // The centre is built from the entrance intent saved above; progress 1/10 is checked on
        // the progress bar's second child.
        BenefitCenterActivity2 centre = loaded(start(BenefitCenterActivity2.class, fromEntry));
        assertEquals("1/10", ((TextView) ((ViewGroup) centre.findViewById(R.id.progress_bar)).getChildAt(1)).getText().toString());

        // a finished picture's piece, claimed from its card after the game, leads on to the centre
        String firstCity = ModelManager.getInstance().getCurrentAllCities().get(0).cityName;
        for (ImageModel image : DbImageModel.findAllByCityNameSync(firstCity)) {
            if (image.existBenefitPiece()) {
                // Marks the first picture in the first city that carries a piece as available, so
                // its home card gets a reward bubble.
                DbImageModel.benefitAvailable(image);
                break;
            }
        }
        // Pausing and resuming the home makes its cards refresh and show the bubble.
        homeController.pause().resume();
        ViewGroup cards = home.findViewById(R.id.card_container);
        View[] bubble = new View[1];
        waitFor(() -> {
            for (int i = 0; i < cards.getChildCount() && bubble[0] == null; i++) {
                View lav = cards.getChildAt(i).findViewById(R.id.lav_reward);
                if (lav != null && lav.getVisibility() == View.VISIBLE) {
                    bubble[0] = lav;
                }
            }
            return bubble[0] != null;
        });
        bubble[0].performClick();
        // The bubble opens a dialog under the empty tag; opening it leads to the success dialog,
        // whose lottery entry starts the centre.
        DialogFragment redPacket = shown(home.getSupportFragmentManager(), "");
        redPacket.getView().findViewById(R.id.iv_open).performClick();
        DialogFragment success = shown(home.getSupportFragmentManager(), "success");
        success.getView().findViewById(R.id.ic_lottery_entry).performClick();
        assertEquals(BenefitCenterActivity2.class.getName(), nextStarted(home).getComponent().getClassName());
    }

    @Test
    public void cityRowsShowPiecesAndClaimAFinishedPicture() throws Exception {
        TPDTabActivity home = startHome();
        String firstCity = ModelManager.getInstance().getCurrentAllCities().get(0).cityName;
        // Stays null, and the test fails at benefitAvailable, if no picture in the first city
        // carries a piece.
        ImageModel finished = null;
        for (ImageModel image : DbImageModel.findAllByCityNameSync(firstCity)) {
            if (image.existBenefitPiece()) {
                finished = image;
                break;
            }
        }
        DbImageModel.benefitAvailable(finished);
        DialogFragment entrance = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("tag_benefit_entrance_dialog");
        entrance.getView().findViewById(R.id.btn_go).performClick();
        BenefitCenterActivity2 centre = loaded(start(BenefitCenterActivity2.class, nextStarted(home)));

        RecyclerView rows = centre.findViewById(R.id.recyclerView);
        // Rows are checked only when the adapter holds one item per city and at least one row is
        // laid out.
        waitFor(() -> rows.getAdapter().getItemCount() == ModelManager.getInstance().getAllCityCount() && rows.getChildCount() > 0);
        View first = rows.getChildAt(0);
        assertEquals(firstCity, text(first, R.id.tvTitle));
        // Nothing has been received yet, so progress is 0 over the number of pieces in that city.
        assertEquals("0/" + ModelManager.getInstance().getBenefitPiecesImageModelCountByCity(firstCity), text(first, R.id.tvProgress));

        // Claiming the available picture shows the prize dialog, then the row's count becomes 1
        // and the picture is stored as received.
        click(first.findViewById(R.id.btn));
        Fragment dialog = shown(centre.getSupportFragmentManager(), "GetBenefitPrizeDialog");
        assertEquals("手机 × 1", text(dialog.getView(), R.id.tv_content));
        waitFor(() -> text(rows.getChildAt(0), R.id.tvProgress).startsWith("1/"));
        assertTrue(DbImageModel.findByIdSync(finished.realId).isBenefitReceived());
    }

    @Test
    public void cityRowShowsReceivedOnceEveryPieceOfItsCityIsReceived() throws Exception {
        startHome();
        String firstCity = ModelManager.getInstance().getCurrentAllCities().get(0).cityName;
        // a city of five pieces: its last picture carries none
        List<ImageModel> images = ModelManager.getInstance().getCityByName(firstCity).imageModelList;
        // This changes only the in-memory model; the database rows of every picture but the last
        // are marked received, so 5/5 holds for a city of six pictures.
        images.get(images.size() - 1).benefitPiece = false;
        // subList relies on the database list following the same order and length as the model's
        // list.
        for (ImageModel image : DbImageModel.findAllByCityNameSync(firstCity).subList(0, images.size() - 1)) {
            DbImageModel.benefitReceived(image);
        }
        BenefitCenterActivity2 centre = openCentre();
        RecyclerView rows = centre.findViewById(R.id.recyclerView);
        waitFor(() -> rows.getAdapter().getItemCount() == ModelManager.getInstance().getAllCityCount() && rows.getChildCount() > 0);
        assertEquals("5/5", text(rows.getChildAt(0), R.id.tvProgress));
        assertEquals(centre.getString(R.string.puzzle_benefit_received), text(rows.getChildAt(0), R.id.btn));
    }

    /**
     * The centre's requests are held back until it has been left, then answered.
     */
    @Test
    public void leavingTheCentreWhileThePrizeListLoadsDropsTheAnswer() throws Exception {
        for (Class<? extends Activity> type : Arrays.asList(BenefitCenterActivity.class, BenefitCenterActivity2.class)) {
            TestScheduler held = new TestScheduler();
            // Every IO-scheduled request made during setup is queued on the test scheduler instead
            // of running.
            RxJavaHooks.setOnIOScheduler(scheduler -> held);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type).setup();
            // The hook is reset right after setup, so only the centre's first requests are held.
            RxJavaHooks.reset();
            controller.pause().stop().destroy();
            // The held requests are answered only after destroy, and the loading frame stays
            // visible, which shows the late answer was not applied.
            held.triggerActions();
            ShadowLooper.idleMainLooper();
            assertEquals(View.VISIBLE, controller.get().findViewById(R.id.loading_container_frame).getVisibility());
        }
    }

    @Test
    public void signInSignsOnceADayAndShowsTheReward() throws Exception {
        BenefitCenterActivity2 centre = openCentre();
        Fragment signIn = centre.getSupportFragmentManager().findFragmentById(R.id.signin_container_frame);
        // Opening the centre signs in day 1 on its own and shows the reward dialog.
        waitFor(() -> text(signIn.getView(), R.id.hint).contains("1天"));
        Fragment dialog = shown(signIn.getChildFragmentManager(), "reward_dialog");
        assertEquals("签到成功", text(dialog.getView(), R.id.tv_title));
        assertTrue(text(dialog.getView(), R.id.tv_content).contains("手机"));
        ViewGroup row = signIn.getView().findViewById(R.id.signin_row_1);
        assertEquals("第1天\n已签到", ((TextView) row.getChildAt(0)).getText().toString());
        assertEquals("第2天\n未签到", ((TextView) row.getChildAt(1)).getText().toString());

        BenefitCenterActivity2 again = openCentre();
        Fragment signInAgain = again.getSupportFragmentManager().findFragmentById(R.id.signin_container_frame);
        waitFor(() -> text(signInAgain.getView(), R.id.hint).contains("1天"));
        // Gives a second reward dialog time to appear before the assert that none was added on the
        // same day.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertNull(signInAgain.getChildFragmentManager().findFragmentByTag("reward_dialog"));
        // The day's single sign-in reward leaves the overall progress at 1/10.
        assertEquals("1/10", ((TextView) ((ViewGroup) again.findViewById(R.id.progress_bar)).getChildAt(1)).getText().toString());
    }

    @Test
    public void watchVideoTaskCountsViewsAndRewardsEverySecond() throws Exception {
        BenefitCenterActivity2 centre = openCentre();
        View button = centre.findViewById(R.id.watch_action_btn);
        click(button);
        // The first view leaves the count at 0/3 and gives no prize.
        assertEquals("0/3", text(centre.getWindow().getDecorView(), R.id.watch_progress_tv));
        assertNull(centre.getSupportFragmentManager().findFragmentByTag("GetBenefitPrizeDialog"));

        // The second view shows the prize dialog and moves the count to 1/3.
        click(button);
        Fragment dialog = shown(centre.getSupportFragmentManager(), "GetBenefitPrizeDialog");
        assertTrue(text(dialog.getView(), R.id.tv_content).endsWith("× 1"));
        waitFor(() -> "1/3".equals(text(centre.getWindow().getDecorView(), R.id.watch_progress_tv)));
    }

    @Test
    public void newUserBoxShowsPrizesAndCountdownAndAPickClaims() throws Exception {
        BenefitCenterActivity2 centre = openCentre();
        ViewGroup box = centre.findViewById(R.id.viewContainer);
        View[] pick = new View[1];
        waitFor(() -> {
            int shown = 0;
            // The box's children use ids 0 to 5; the wait ends when exactly three are visible, and
            // pick keeps the last visible one.
            for (int i = 0; i < 6; i++) {
                if (box.findViewById(i).getVisibility() == View.VISIBLE) {
                    shown++;
                    pick[0] = box.findViewById(i);
                }
            }
            return shown == 3;
        });
        String countdown = text(centre.getWindow().getDecorView(), R.id.tvTime);
        // The countdown must read 70 or 71 hours followed by valid minutes and seconds.
        assertTrue(countdown, countdown.matches("7[01]:[0-5]\\d:[0-5]\\d"));

        click(pick[0]);
        Fragment dialog = shown(centre.getSupportFragmentManager(), "GetBenefitPrizeDialog");
        assertTrue(text(dialog.getView(), R.id.tv_content).endsWith("× 1"));
    }

    @Test
    public void tenFinishedPuzzlesGiveAMagicPieceAndTheSuperChipExchanges() throws Exception {
        // Ten finished puzzles with distinct ids fill the magic-piece counter.
        for (int i = 0; i < 10; i++) {
            ImageModel model = new ImageModel();
            model.realId = "magic" + i;
            MagicPieceHelper.getInst().produceCount(model);
        }
        BenefitCenterActivity2 centre = openCentre();
        View panel = centre.findViewById(R.id.magic_piece_view);
        assertEquals("立即抽取", text(panel, R.id.btn_magic_play));

        // Drawing the magic piece shows its dialog, switches the button to its other label and
        // resets the counter to 0/10.
        click(panel.findViewById(R.id.btn_magic_play));
        Fragment got = shown(prizes(centre).getFragmentManager(), "GetMagicPieceDialog");
        assertNotNull(got);
        assertEquals("去拼图", text(panel, R.id.btn_magic_play));
        assertEquals("魔法碎片 0/10", text(panel, R.id.tv_magic_progress));

        click(panel.findViewById(R.id.btn_magic_change));
        // The super chip dialog is a child of the prize fragment, while the magic piece dialog
        // above was added to the prize fragment's own manager.
        DialogFragment chips = shown(prizes(centre).getChildFragmentManager(), "SuperChipDialog");
        RecyclerView grid = chips.getView().findViewById(R.id.recycler_view);
        waitFor(() -> grid.getChildCount() == 3);
        assertEquals("万能碎片 1 个", text(chips.getView(), R.id.tv_piece_count));
        // Choosing the first of three chips and exchanging the single super chip shows a success
        // toast and raises the progress from 1/10 to 2/10.
        click(grid.getChildAt(0));
        click(chips.getView().findViewById(R.id.iv_exchange));
        waitFor(() -> "兑换成功".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> "2/10".equals(((TextView) ((ViewGroup) centre.findViewById(R.id.progress_bar)).getChildAt(1)).getText().toString()));
    }

    @Test
    public void exchangeFormChecksTheFieldsAndUploads() throws Exception {
        for (int i = 0; i < 4; i++) {
            // Four new-user prizes with id 3 are awarded so the centre offers an exchange for that
            // prize.
            award("new", 3);
        }
        BenefitCenterActivity2 centre = openCentre();
        // The claim action is the parent of the label with that text inside the view pager.
        View claim = (View) withText(centre.findViewById(R.id.viewpager), "立即兑换").getParent();
        claim.performClick();
        ShadowLooper.idleMainLooper();
        Intent form = nextStarted(centre);
        ActivityController<BenefitExchangeActivity> controller = Robolectric.buildActivity(BenefitExchangeActivity.class, form).setup();
        BenefitExchangeActivity exchange = controller.get();
        // The submit button is enabled even with empty fields; checking happens on submit.
        assertTrue(exchange.findViewById(R.id.btnpost).isEnabled());
        ((TextView) exchange.findViewById(R.id.user_idcard)).setText("110101199003071234");
        ((TextView) exchange.findViewById(R.id.username)).setText("张三");
        ((TextView) exchange.findViewById(R.id.userphone)).setText("13800138000");
        ((TextView) exchange.findViewById(R.id.useraddress)).setText("北京市朝阳区1号");
        assertTrue(exchange.findViewById(R.id.btnpost).isEnabled());
        exchange.findViewById(R.id.btnpost).performClick();
        // The first id number is rejected with a toast and the form stays open.
        assertEquals("请输入正确的身份证信息", ShadowToast.getTextOfLatestToast());
        assertFalse(exchange.isFinishing());

        ((TextView) exchange.findViewById(R.id.user_idcard)).setText("110101199003076632");
        exchange.findViewById(R.id.btnpost).performClick();
        // With the second id number the form uploads, finishes and returns result code 9001.
        waitFor(exchange::isFinishing);
        assertEquals(9001, shadowOf(exchange).getResultCode());

        // Handing that result back to the centre makes it reload and show the exchanged label.
        shadowOf(centre).receiveResult(form, 9001, null);
        waitFor(() -> withText(centre.findViewById(R.id.viewpager), "已兑换") != null);
    }

    @Test
    public void historyListsPastPrizes() throws Exception {
        award("new", 2);
        BenefitCenterActivity2 centre = openCentre();
        click(centre.findViewById(R.id.detail_btn));
        BenefitPrizeHistoryActivity history = start(BenefitPrizeHistoryActivity.class, nextStarted(centre));
        RecyclerView list = history.findViewById(R.id.prize_list);
        // The history list must come to show the prize awarded above.
        waitFor(() -> withText(list, "耳机碎片") != null);
    }

    @Test
    public void loadingThenErrorPageAndRetryLoads() throws Exception {
        // The swapped client points at an address where the centre's requests fail, which leads to
        // the error page.
        setStatic(NetHandler.class, "sRetrofit", new Retrofit.Builder().baseUrl("http://127.0.0.1:9/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build());
        BenefitCenterActivity2 centre;
        try {
            ActivityController<BenefitCenterActivity2> controller = Robolectric.buildActivity(BenefitCenterActivity2.class).create().start();
            centre = controller.get();
            FragmentManager manager = centre.getSupportFragmentManager();
            // Before resume, only the loading fragment sits in the loading container.
            assertTrue(manager.findFragmentById(R.id.loading_container_frame) instanceof LoadingFragment);
            controller.resume().visible();
            waitFor(() -> manager.findFragmentById(R.id.loading_container_frame) instanceof ErrorFragment);
        } finally {
            // Cleared in finally, so the failing client is gone before the retry and before later
            // tests even when an assert fails.
            setStatic(NetHandler.class, "sRetrofit", null);
        }
        // Retry loads the centre fully once the failing client has been removed.
        click(centre.findViewById(R.id.btn_retry));
        loaded(centre);
    }

    /**
     * Depth-first search returning the first TextView whose whole text equals the given string, or
     * null when none matches.
     */
    static TextView withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
