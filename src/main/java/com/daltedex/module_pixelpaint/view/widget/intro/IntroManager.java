/*
 * Runs a one-at-a-time onboarding sequence that lays a full-screen cover over tagged views of the
 * current activity. bindActivity walks the view tree and maps each visible view whose tag matches
 * a resource string to an intro element, keyed by its task name. The tasks themselves wait in a
 * fixed-order queue built in the constructor. startIntro and the show methods pull the queue head
 * through loop and showIntroTask, which add the element's cover view to the activity's
 * WindowManager; the click handlers remove it and may advance the queue. The queue, the element
 * map and the shown element are shared singleton state, so bindActivity must run on an activity
 * before anything can show, and preference flags named after the tasks hold back several steps.
 */
package com.daltedex.module_pixelpaint.view.widget.intro;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.daltedex.dialer.base.baseutil.BaseUtil;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.smartdialer.usage.StatRecorder;
import com.daltedex.module_pixelpaint.R;
import com.daltedex.module_pixelpaint.benefit.BenefitCenterActivity2;
import com.daltedex.module_pixelpaint.common.PrefKeys;
import com.daltedex.module_pixelpaint.puzzle.bean.OnIntroEvent;
import com.daltedex.module_pixelpaint.util.RxBus;

import java.lang.ref.WeakReference;
import java.text.MessageFormat;
import java.util.ArrayDeque;
import java.util.Map;
import java.util.Queue;
import java.util.TreeMap;

public class IntroManager {
    /**
     * Task names are used as queue entries, element-map keys and the prefix of recorded statistic
     * names, such as INTRO_TASK_HOME_ROOT_SHOW. Several of them are also preference keys for the
     * done flags.
     */
    private static final String INTRO_TASK_BENEFIT_PRIZE = "INTRO_TASK_BENEFIT_PRIZE";
    private static final String INTRO_TASK_BENEFIT_SIGN_IN = "INTRO_TASK_BENEFIT_SIGN_IN";
    private static final String INTRO_TASK_BENEFIT_NEW_BEE = "INTRO_TASK_BENEFIT_NEW_BEE";
    private static final String INTRO_TASK_BENEFIT_PIECE_TASK = "INTRO_TASK_BENEFIT_PIECE_TASK";

    private static final String INTRO_TASK_HOME_ROOT = "INTRO_TASK_HOME_ROOT";
    private static final String INTRO_TASK_TOOL_BAR = "INTRO_TASK_TOOL_BAR";
    private static final String INTRO_TASK_CITY_TRACK_ITEM = "INTRO_TASK_CITY_TRACK_ITEM";
    private static final String INTRO_TASK_HOME_CITY_ITEM = "INTRO_TASK_HOME_CITY_ITEM";
    private static final String INTRO_TASK_PUZZLE_DRAG = "INTRO_TASK_PUZZLE_DRAG";
    private static final String INTRO_TASK_PUZZLE_FINISH = "INTRO_TASK_PUZZLE_FINISH";
    private static final String INTRO_TASK_HOME_UPLOAD = "INTRO_TASK_HOME_UPLOAD";
    private static final String INTRO_TASK_HOME_BENEFIT_ENTRY = "INTRO_TASK_HOME_BENEFIT_ENTRY";

    /**
     * Tag strings are read from app resources once per instance. traverse compares each view's tag
     * against them with equals, so a view matches only when its tag is an equal String.
     */
    private String INTRO_VIEW_TAG_BENEFIT_PRIZE = BaseUtil.getAppContext().getResources().getString(R.string.intro_tag_benefit_prize);
    private String INTRO_VIEW_TAG_BENEFIT_SIGN_IN = BaseUtil.getAppContext().getResources().getString(R.string.intro_tag_benefit_sign_in);
    private String INTRO_VIEW_TAG_BENEFIT_NEW_BEE = BaseUtil.getAppContext().getResources().getString(R.string.intro_tag_benefit_new_bee);
    private String INTRO_VIEW_TAG_BENEFIT_PIECE_TASK = BaseUtil.getAppContext().getResources().getString(R.string.intro_tag_benefit_piece_task);

    private String INTRO_VIEW_TAG_HOME_ROOT = BaseUtil.getAppContext().getResources().getString(R.string.intro_tag_home_root);
    private String INTRO_VIEW_TAG_TOOL_BAR = BaseUtil.getAppContext().getResources().getString(R.string.intro_tag_tool_bar);
    private String INTRO_VIEW_TAG_CITY_TRACK_ITEM = BaseUtil.getAppContext().getResources().getString(R.string.intro_tag_city_track_item);
    private String INTRO_VIEW_TAG_HOME_CITY_ITEM = BaseUtil.getAppContext().getResources().getString(R.string.intro_tag_home_city_item);
    private String INTRO_VIEW_TAG_PUZZLE_DRAG = BaseUtil.getAppContext().getResources().getString(R.string.intro_tag_puzzle_drag);
    private String INTRO_VIEW_TAG_PUZZLE_FINISH = BaseUtil.getAppContext().getResources().getString(R.string.intro_tag_puzzle_finish);
    private String INTRO_VIEW_TAG_HOME_UPLOAD = BaseUtil.getAppContext().getResources().getString(R.string.intro_tag_home_upload);
    private String INTRO_VIEW_HOME_BENEFIT_ENTRY = BaseUtil.getAppContext().getResources().getString(R.string.intro_tag_home_benefit_entry);

    /**
     * Ordered tasks still to run. The head is only peeked until its gate in loop passes and then
     * polled, so a task leaves the queue once and is never re-added.
     */
    private Queue<String> mForceTaskQueue;
    /**
     * Elements found by traversals, keyed by task name. A later view with the same tag replaces
     * the earlier entry, and removeCoverView drops an entry once its cover is closed.
     */
    private Map<String, BaseIntroElement> mElementMap;
    /**
     * The element whose cover is showing, or null when none is showing. startIntro and
     * showBenefitBottomIntro do nothing while it is set.
     */
    private BaseIntroElement mCurrentElement;
    /**
     * Held weakly so the singleton does not keep a finished activity alive. Once it is cleared,
     * loop stops and getWindowManager returns null.
     */
    private WeakReference<Activity> mActivityWeakReference;


    private static volatile IntroManager sInst;

    /**
     * Lazily creates the shared instance. The method is already synchronized, so the inner double
     * check under the class lock repeats the same guard.
     */
    public static synchronized IntroManager getInst() {
        if (sInst == null) {
            synchronized (IntroManager.class) {
                if (sInst == null) {
                    sInst = new IntroManager();
                }
            }
        }
        return sInst;
    }

    /**
     * Builds the queue in display order. The benefit-center steps come first, but only when
     * isBenefitGuideShow() is true. The home, city and puzzle steps follow, ending with the home
     * benefit entry.
     */
    public IntroManager() {
        mElementMap = new TreeMap<>();
        mForceTaskQueue = new ArrayDeque<>();

        if (isBenefitGuideShow()) {
            mForceTaskQueue.add(INTRO_TASK_BENEFIT_PRIZE);
            mForceTaskQueue.add(INTRO_TASK_BENEFIT_SIGN_IN);

            mForceTaskQueue.add(INTRO_TASK_BENEFIT_NEW_BEE);
            mForceTaskQueue.add(INTRO_TASK_BENEFIT_PIECE_TASK);
        }

        mForceTaskQueue.add(INTRO_TASK_HOME_ROOT);
        mForceTaskQueue.add(INTRO_TASK_TOOL_BAR);
        mForceTaskQueue.add(INTRO_TASK_CITY_TRACK_ITEM);
        mForceTaskQueue.add(INTRO_TASK_HOME_CITY_ITEM);
        mForceTaskQueue.add(INTRO_TASK_PUZZLE_DRAG);
        mForceTaskQueue.add(INTRO_TASK_PUZZLE_FINISH);
        mForceTaskQueue.add(INTRO_TASK_HOME_UPLOAD);
        mForceTaskQueue.add(INTRO_TASK_HOME_BENEFIT_ENTRY);
    }

    /**
     * Must be called for each activity before startIntro, since loop returns at once without an
     * activity. Elements bound in earlier activities stay in the map; only entries for matching
     * task keys are replaced.
     */
    public void bindActivity(Activity activity) {
        mActivityWeakReference = new WeakReference<>(activity);
        traverse(activity.getWindow().getDecorView());
    }

    /**
     * Depth-first walk. A view with alpha 0 or a visibility other than VISIBLE is skipped together
     * with all its children, so tagged views inside a hidden container are not bound.
     */
    private void traverse(View root) {

        if (root.getAlpha() == 0 || root.getVisibility() != View.VISIBLE) {
            return;
        }

        Object tag = root.getTag();
        // Each element receives only a weak reference, so binding does not keep the view alive
        // after the activity drops it.
        WeakReference<View> weakReference = new WeakReference<>(root);
        if (INTRO_VIEW_TAG_BENEFIT_PRIZE.equals(tag)) {
            BenefitPrizeIntroElement element = new BenefitPrizeIntroElement(weakReference, INTRO_TASK_BENEFIT_PRIZE);
            mElementMap.put(INTRO_TASK_BENEFIT_PRIZE, element);
        } else if (INTRO_VIEW_TAG_BENEFIT_SIGN_IN.equals(tag)) {
            BenefitSignInIntroElement element = new BenefitSignInIntroElement(weakReference, INTRO_TASK_BENEFIT_SIGN_IN);
            mElementMap.put(INTRO_TASK_BENEFIT_SIGN_IN, element);
        } else if (INTRO_VIEW_TAG_BENEFIT_NEW_BEE.equals(tag)) {
            BenefitNeeBeeIntroElement element = new BenefitNeeBeeIntroElement(weakReference, INTRO_TASK_BENEFIT_NEW_BEE);
            mElementMap.put(INTRO_TASK_BENEFIT_NEW_BEE, element);
        } else if (INTRO_VIEW_TAG_BENEFIT_PIECE_TASK.equals(tag)) {
            BenefitPieceTaskIntroElement element = new BenefitPieceTaskIntroElement(weakReference, INTRO_TASK_BENEFIT_PIECE_TASK);
            mElementMap.put(INTRO_TASK_BENEFIT_PIECE_TASK, element);
        } else if (INTRO_VIEW_TAG_HOME_ROOT.equals(tag)) {
            HomeIntroElement element = new HomeIntroElement(weakReference, INTRO_TASK_HOME_ROOT);
            // Only the home root, puzzle drag and puzzle finish elements get a listener here, and
            // it routes the click back to the matching handler in this class.
            element.setOnClickListener(this::onHomeRootIntroClick);
            mElementMap.put(INTRO_TASK_HOME_ROOT, element);
        } else if (INTRO_VIEW_TAG_TOOL_BAR.equals(tag)) {
            ToolbarIntroElement element = new ToolbarIntroElement(weakReference, INTRO_TASK_TOOL_BAR);
            mElementMap.put(INTRO_TASK_TOOL_BAR, element);
        } else if (INTRO_VIEW_TAG_CITY_TRACK_ITEM.equals(tag)) {
            CityTrackItemIntroElement element = new CityTrackItemIntroElement(weakReference, INTRO_TASK_CITY_TRACK_ITEM);
            mElementMap.put(INTRO_TASK_CITY_TRACK_ITEM, element);
        } else if (INTRO_VIEW_TAG_HOME_CITY_ITEM.equals(tag)) {
            HomeCityItemIntroElement element = new HomeCityItemIntroElement(weakReference, INTRO_TASK_HOME_CITY_ITEM);
            mElementMap.put(INTRO_TASK_HOME_CITY_ITEM, element);
        } else if (INTRO_VIEW_TAG_PUZZLE_DRAG.equals(tag)) {
            PuzzleIntroElement element = new PuzzleIntroElement(weakReference, INTRO_TASK_PUZZLE_DRAG);
            element.setOnClickListener(this::onPuzzleDragIntroClick);
            mElementMap.put(INTRO_TASK_PUZZLE_DRAG, element);
        } else if (INTRO_VIEW_TAG_PUZZLE_FINISH.equals(tag)) {
            PuzzleIntroFinishElement element = new PuzzleIntroFinishElement(weakReference, INTRO_TASK_PUZZLE_FINISH);
            element.setOnClickListener(this::onPuzzleFinishIntroClick);
            mElementMap.put(INTRO_TASK_PUZZLE_FINISH, element);
        } else if (INTRO_VIEW_TAG_HOME_UPLOAD.equals(tag)) {
            HomeUploadIntroElement element = new HomeUploadIntroElement(weakReference, INTRO_TASK_HOME_UPLOAD);
            mElementMap.put(INTRO_TASK_HOME_UPLOAD, element);
        } else if (INTRO_VIEW_HOME_BENEFIT_ENTRY.equals(tag)) {
            BenefitEntryIntroElement element = new BenefitEntryIntroElement(weakReference, INTRO_TASK_HOME_BENEFIT_ENTRY);
            mElementMap.put(INTRO_TASK_HOME_BENEFIT_ENTRY, element);
        }
        if (root instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) root;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                traverse(viewGroup.getChildAt(i));
            }
        }
    }

    private WindowManager getWindowManager() {
        if (mActivityWeakReference != null && mActivityWeakReference.get() != null) {
            return mActivityWeakReference.get().getWindowManager();
        } else {
            return null;
        }
    }

    /**
     * Closes the shown cover: removes its view from the window, drops the element from the map so
     * a later traversal must bind it again, calls terminal() and clears mCurrentElement. A failure
     * while removing the view is only printed, and the remaining steps still run.
     */
    private void removeCoverView() {

        if (mCurrentElement == null) {
            return;
        }

        try {
            WindowManager windowManager = getWindowManager();
            if (windowManager != null) {
                windowManager.removeViewImmediate(mCurrentElement.getCoverView(mActivityWeakReference));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        mElementMap.remove(mCurrentElement.getTaskName());

        mCurrentElement.terminal();
        mCurrentElement = null;
    }

    /**
     * Starts the sequence only when no cover is up, so calling it again while a cover shows does
     * nothing.
     */
    public void startIntro() {
        if (mCurrentElement == null) {
            loop();
        }
    }

    /**
     * Decides whether the queue head may run now. Each gate returns and leaves the head in place;
     * the first head that passes is polled and handed to showIntroTask. showIntroTask calls back
     * here to skip steps that are unbound or already done, so one call can pass several steps in a
     * row.
     */
    private void loop() {

        if (mActivityWeakReference == null || mActivityWeakReference.get() == null) {
            return;
        }

        if (!mForceTaskQueue.isEmpty()) {

            String task = mForceTaskQueue.peek();
            // Benefit-center steps run only while the bound activity is a BenefitCenterActivity2;
            // in any other activity the queue stays at that step.
            if (isBenefitIntroTask(task) && !(mActivityWeakReference.get() instanceof BenefitCenterActivity2)) {
                return;
            }

            // While the new-bee preference flag is false, loop never passes this head, and the
            // piece-task check below works the same way. showBenefitBottomIntro polls either head
            // directly instead.
            if (INTRO_TASK_BENEFIT_NEW_BEE.equals(task) && isBenefitNewBeeIntroNotWorked()) {
                return;
            }

            if (INTRO_TASK_BENEFIT_PIECE_TASK.equals(task) && isBenefitPieceTaskIntroNotWorked()) {
                return;
            }

            // The same rule holds here: while the flag is false, only showCityTrackItemIntro moves
            // past this head. A home without the city track binds no element for it, so there the
            // step passes as any unbound step does in showIntroTask.
            if (INTRO_TASK_CITY_TRACK_ITEM.equals(task) && isCityTrackItemIntroNotWorked() && mElementMap.get(task) != null) {
                return;
            }

            // Puzzle steps wait for their preference flags. Until a flag is set, only
            // showPuzzleDragIntro or showPuzzleFinishIntro moves that head, and they skip the
            // gates in loop.
            if (INTRO_TASK_PUZZLE_DRAG.equals(task) && !isPuzzleIntroWorked()) {
                return;
            }

            if (INTRO_TASK_PUZZLE_FINISH.equals(task) && !isPuzzleFinishIntroWorked()) {
                return;
            }
            showIntroTask(mForceTaskQueue.poll());
        }

    }

    /**
     * Shows the cover for a task that has already been polled, or moves on. An element that has
     * worked is skipped by looping again, and an unbound task is skipped too, with two exceptions:
     * a benefit step before the piece-task flag is set, and the home city item before both puzzle
     * flags are set. In those two cases the task is already gone from the queue, and nothing moves
     * on until loop runs again, for example from a click handler.
     */
    private void showIntroTask(String task) {
        mCurrentElement = mElementMap.get(task);
        if (mCurrentElement != null && !mCurrentElement.hasWorked()) {
            IntroCoverView coverView = mCurrentElement.getCoverView(mActivityWeakReference);
            WindowManager.LayoutParams params = createLayoutParams();
            try {
                WindowManager windowManager = getWindowManager();
                if (windowManager != null) {
                    // The cover uses the full-screen params from createLayoutParams. If the
                    // activity is gone, no view is added but the element stays current.
                    windowManager.addView(coverView, params);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Clearing the current element after a failed add lets startIntro try the queue
                // again; the failed task is not re-queued.
                mCurrentElement = null;
            }
            // The show event is recorded after the try block, so it is logged even when addView
            // threw. For example, task INTRO_TASK_HOME_ROOT logs INTRO_TASK_HOME_ROOT_SHOW under
            // path_puzzleguide.
            StatRecorder.recordEvent("path_puzzleguide", MessageFormat.format("{0}_SHOW", task));
        } else if (mCurrentElement != null && mCurrentElement.hasWorked()) {
            mCurrentElement = null;
            loop();
        } else {
            if (isBenefitIntroTask(task)) {
                if (!isBenefitCenterActivityIntroAllWorked()) {
                    return;
                }
            }
            if (INTRO_TASK_HOME_CITY_ITEM.equals(task)) {
                if (isPuzzleActivityIntroNotAllWorked()) {
                    return;
                }
            }
            loop();
        }
    }

    /**
     * 展示福利中心底部任务引导
     */
    public void showBenefitBottomIntro() {
        // Moves a new-bee or piece-task head past the activity and preference gates in loop. It
        // does nothing while a cover is up or when the head is any other task.
        if (mCurrentElement != null) {
            return;
        }
        String task = mForceTaskQueue.peek();
        if (INTRO_TASK_BENEFIT_NEW_BEE.equals(task) || INTRO_TASK_BENEFIT_PIECE_TASK.equals(task)) {
            mForceTaskQueue.poll();
            showIntroTask(task);
        }
    }

    /**
     * 展示 city track item 引导
     */
    public void showCityTrackItemIntro() {
        // Polls the city-track head regardless of its flag or the bound activity. Unlike
        // showBenefitBottomIntro, it does not check mCurrentElement first.
        String task = mForceTaskQueue.peek();
        if (INTRO_TASK_CITY_TRACK_ITEM.equals(task)) {
            mForceTaskQueue.poll();
            showIntroTask(task);
        }
    }

    /**
     * 展示拼图拖拽引导
     */
    public void showPuzzleDragIntro() {
        // Same pattern for the puzzle drag head, which loop holds back while the
        // INTRO_TASK_PUZZLE_DRAG flag is false.
        String task = mForceTaskQueue.peek();
        if (INTRO_TASK_PUZZLE_DRAG.equals(task)) {
            mForceTaskQueue.poll();
            showIntroTask(INTRO_TASK_PUZZLE_DRAG);
        }
    }

    /**
     * 展示拼图完成引导
     */
    public void showPuzzleFinishIntro() {
        // Same pattern for the puzzle finish head, which loop holds back while its flag is false.
        String task = mForceTaskQueue.peek();
        if (INTRO_TASK_PUZZLE_FINISH.equals(task)) {
            mForceTaskQueue.poll();
            showIntroTask(INTRO_TASK_PUZZLE_FINISH);
        }
    }

    /**
     * benefit prize intro 点击事件
     */
    public void onBenefitPrizeIntroClick() {
        // Each handler closes the cover only when the shown element belongs to its own task, so a
        // call for another step cannot close this cover. This handler then calls loop in every
        // case to try the next step.
        if (mCurrentElement != null && INTRO_TASK_BENEFIT_PRIZE.equals(mCurrentElement.getTaskName())) {
            removeCoverView();
            StatRecorder.recordEvent("path_benefit", MessageFormat.format("{0}_CLICK", INTRO_TASK_BENEFIT_PRIZE));
        }
        loop();
    }

    /**
     * benefit sign in intro 点击事件
     */
    public void onBenefitSignInIntroClick() {
        // After closing, posts an OnIntroEvent with code 4 on RxBus. It does not advance the queue
        // itself.
        if (mCurrentElement != null && INTRO_TASK_BENEFIT_SIGN_IN.equals(mCurrentElement.getTaskName())) {
            removeCoverView();
            RxBus.getIns().post(new OnIntroEvent(4));
            StatRecorder.recordEvent("path_benefit", MessageFormat.format("{0}_CLICK", INTRO_TASK_BENEFIT_SIGN_IN));
        }
    }

    /**
     * new bee intro 点击事件
     */
    public void onBenefitNewBeeIntroClick() {
        if (mCurrentElement != null && INTRO_TASK_BENEFIT_NEW_BEE.equals(mCurrentElement.getTaskName())) {
            removeCoverView();
            StatRecorder.recordEvent("path_benefit", MessageFormat.format("{0}_CLICK", INTRO_TASK_BENEFIT_NEW_BEE));
        }
        // Right after closing the new-bee cover, tries the piece-task step that follows it, which
        // loop would hold back.
        showBenefitBottomIntro();
    }

    /**
     * piece task intro 点击事件
     */
    public void onBenefitPieceTaskIntroClick() {
        if (mCurrentElement != null && INTRO_TASK_BENEFIT_PIECE_TASK.equals(mCurrentElement.getTaskName())) {
            removeCoverView();
            // Posts an OnIntroEvent with code 3 after closing, and does not advance the queue.
            RxBus.getIns().post(new OnIntroEvent(3));
            StatRecorder.recordEvent("path_benefit", MessageFormat.format("{0}_CLICK", INTRO_TASK_BENEFIT_PIECE_TASK));
        }
    }

    /**
     * home root intro 点击事件
     */
    public void onHomeRootIntroClick() {
        if (mCurrentElement != null && INTRO_TASK_HOME_ROOT.equals(mCurrentElement.getTaskName())) {
            removeCoverView();
            StatRecorder.recordEvent("path_puzzleguide", MessageFormat.format("{0}_CLICK", INTRO_TASK_HOME_ROOT));
        }
        loop();
    }

    /**
     * toolbar intro 点击事件
     */
    public void onToolbarIntroClick() {
        // Like the home city item, puzzle drag and home benefit entry handlers, this one does not
        // call loop, so the next step waits for startIntro or a show method.
        if (mCurrentElement != null && INTRO_TASK_TOOL_BAR.equals(mCurrentElement.getTaskName())) {
            removeCoverView();
            StatRecorder.recordEvent("path_puzzleguide", MessageFormat.format("{0}_CLICK", INTRO_TASK_TOOL_BAR));
        }
    }

    /**
     * city track item intro 点击事件
     */
    public void onCityTrackItemClick() {
        if (mCurrentElement != null && INTRO_TASK_CITY_TRACK_ITEM.equals(mCurrentElement.getTaskName())) {
            removeCoverView();
            StatRecorder.recordEvent("path_puzzleguide", MessageFormat.format("{0}_CLICK", INTRO_TASK_CITY_TRACK_ITEM));
        }
        loop();
    }

    /**
     * home city item intro 点击事件
     */
    public void onHomeCityItemClick() {
        if (mCurrentElement != null && INTRO_TASK_HOME_CITY_ITEM.equals(mCurrentElement.getTaskName())) {
            removeCoverView();
            StatRecorder.recordEvent("path_puzzleguide", MessageFormat.format("{0}_CLICK", INTRO_TASK_HOME_CITY_ITEM));
        }
    }

    /**
     * puzzle drag intro 点击事件
     */
    public void onPuzzleDragIntroClick() {
        if (mCurrentElement != null && INTRO_TASK_PUZZLE_DRAG.equals(mCurrentElement.getTaskName())) {
            removeCoverView();
            StatRecorder.recordEvent("path_puzzleguide", MessageFormat.format("{0}_CLICK", INTRO_TASK_PUZZLE_DRAG));
        }
    }

    /**
     * puzzle finish intro 点击事件
     */
    public void onPuzzleFinishIntroClick() {
        if (mCurrentElement != null && INTRO_TASK_PUZZLE_FINISH.equals(mCurrentElement.getTaskName())) {
            removeCoverView();
            RxBus.getIns().post(new OnIntroEvent(2));
            StatRecorder.recordEvent("path_puzzleguide", MessageFormat.format("{0}_CLICK", INTRO_TASK_PUZZLE_FINISH));
            // Stores PUZZLE_INTRO_JUST_COMPLETE as true in preferences, after posting an
            // OnIntroEvent with code 2.
            PrefUtil.setKey(PrefKeys.PUZZLE_INTRO_JUST_COMPLETE, true);
        }
    }

    /**
     * home upload intro 点击事件
     */
    public void onHomeUploadClick() {
        if (mCurrentElement != null && INTRO_TASK_HOME_UPLOAD.equals(mCurrentElement.getTaskName())) {
            removeCoverView();
            StatRecorder.recordEvent("path_puzzleguide", MessageFormat.format("{0}_CLICK", INTRO_TASK_HOME_UPLOAD));
        }
        // Calls loop after closing. In constructor order, the next head is the home benefit entry,
        // the last queued step.
        loop();
    }

    /**
     * home benefit entry intro 点击事件
     */
    public void onHomeBenefitEntryClick() {
        if (mCurrentElement != null && INTRO_TASK_HOME_BENEFIT_ENTRY.equals(mCurrentElement.getTaskName())) {
            removeCoverView();
            StatRecorder.recordEvent("path_puzzleguide", MessageFormat.format("{0}_CLICK", INTRO_TASK_HOME_BENEFIT_ENTRY));
        }
    }

    /**
     * Builds a full-screen, transparent sub-panel window anchored top-left. Translucent status
     * from KitKat and short-edge cutout mode from Android P let the cover reach under the status
     * bar and into the display cutout.
     */
    private WindowManager.LayoutParams createLayoutParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            params.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        }
        params.format = PixelFormat.TRANSPARENT;
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL;
        params.gravity = Gravity.TOP | Gravity.LEFT;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }

        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        return params;
    }

    public static boolean isBenefitGuideShow() {
        return false;
    }

    /**
     * Done flags are booleans stored under the task name and default to false, so a fresh install
     * reports every step as not worked. This class only reads these task-name keys.
     */
    public static boolean isCityTrackItemIntroNotWorked() {
        return !PrefUtil.getKeyBoolean(INTRO_TASK_CITY_TRACK_ITEM, false);
    }

    public boolean isPuzzleIntroWorked() {
        return PrefUtil.getKeyBoolean(INTRO_TASK_PUZZLE_DRAG, false);
    }

    public boolean isPuzzleFinishIntroWorked() {
        return PrefUtil.getKeyBoolean(INTRO_TASK_PUZZLE_FINISH, false);
    }

    /**
     * True when either puzzle flag is still false. showIntroTask uses it to hold back an unbound
     * home city item step.
     */
    public boolean isPuzzleActivityIntroNotAllWorked() {
        return !isPuzzleIntroWorked() || !isPuzzleFinishIntroWorked();
    }

    /**
     * Reads only the flag for the home benefit entry, the last queued step.
     */
    public boolean isCityFragmentIntroNotAllWorked() {
        return !PrefUtil.getKeyBoolean(INTRO_TASK_HOME_BENEFIT_ENTRY, false);
    }

    public static boolean isBenefitNewBeeIntroNotWorked() {
        return !PrefUtil.getKeyBoolean(INTRO_TASK_BENEFIT_NEW_BEE, false);
    }

    private boolean isBenefitPieceTaskIntroNotWorked() {
        return !PrefUtil.getKeyBoolean(INTRO_TASK_BENEFIT_PIECE_TASK, false);
    }

    /**
     * Treats the benefit center as done once the piece-task flag, its last step, is set; the other
     * benefit flags are not checked.
     */
    public boolean isBenefitCenterActivityIntroAllWorked() {
        return !isBenefitPieceTaskIntroNotWorked();
    }

    /**
     * True once the sign-in step is flagged while at least one of the new-bee and piece-task steps
     * is not. For example, sign-in true, new-bee true and piece-task false gives true.
     */
    public boolean isPrepareBenefitBottomIntro() {
        return PrefUtil.getKeyBoolean(INTRO_TASK_BENEFIT_SIGN_IN, false) &&
                (isBenefitNewBeeIntroNotWorked() || isBenefitPieceTaskIntroNotWorked());
    }

    /**
     * Matches the four benefit-center task names. It drives the activity gate in loop and the hold
     * in showIntroTask.
     */
    private boolean isBenefitIntroTask(String task) {
        return INTRO_TASK_BENEFIT_PRIZE.equals(task)
                || INTRO_TASK_BENEFIT_SIGN_IN.equals(task)
                || INTRO_TASK_BENEFIT_NEW_BEE.equals(task)
                || INTRO_TASK_BENEFIT_PIECE_TASK.equals(task);
    }
}
