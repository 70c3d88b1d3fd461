/*
 * Gathers app-wide values in static fields: storage paths under the materials folder, ad placement
 * IDs, key strings and web links. Several fields are filled when the class initializes rather than
 * at compile time. BASE_PATH asks ResManager for a base path, MATRIX_TU_PREFIX is read from the
 * manifest through the application context, and the four URL fields load string resources.
 * Touching any field runs all these calls once, so the class must first be used only after
 * BaseUtil can supply the application context. Every ad ID is that prefix plus a fixed offset, so
 * one manifest value shifts the whole set.
 */
package com.daltedex.module_pixelpaint.common;

import com.daltedex.dialer.base.baseutil.BaseUtil;
import com.daltedex.module_pixelpaint.R;
import com.daltedex.module_pixelpaint.commercial.ManifestMetaInfoUtil;
import com.daltedex.module_pixelpaint.manager.ResManager;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Constants {
    public static final String SERVER_HOST = "http://server.example/";

    public static final String MATERIALS_DIR = "materials";
    /**
     * This is the only absolute path here: the ResManager base path, then materials, then a
     * trailing separator, so a file name can be appended straight on. It is computed once at class
     * init, so a base path that changes later is not picked up.
     */
    public static final String BASE_PATH = ResManager.getBasePath() + File.separator + MATERIALS_DIR + File.separator;
    /**
     * These paths stay relative, e.g. materials/data.zip with a Unix separator, and have no base
     * path in front, unlike BASE_PATH.
     */
    public static final String DATA_PATH = MATERIALS_DIR + File.separator + "data.zip";
    public static final String INIT_JSON_PATH = MATERIALS_DIR + File.separator + "material_data_source.json";
    public static final String GAME_LEVEL_JSON_PATH = MATERIALS_DIR + File.separator + "game_level.json";
    /**
     * This is the same file name as GAME_LEVEL_JSON_PATH one folder deeper,
     * materials/test/game_level.json, so the two never collide.
     */
    public static final String GAME_LEVEL_JSON_PATH_TEST = MATERIALS_DIR + File.separator + "test" + File.separator + "game_level.json";
    public static final String VERSION_PATH = MATERIALS_DIR + File.separator + "material_version.json";
    public static final String QUESTION_BANK_PATH = MATERIALS_DIR + File.separator + "question_bank.json";
    public static final String USER_DEFINE_DIFFICULTY = MATERIALS_DIR + File.separator + "difficulty.json";
    //广告tu

    /**
     * TU ID 前缀，由 Manifest 配置动态读取
     */
    public static final int MATRIX_TU_PREFIX = ManifestMetaInfoUtil.getTuPrefix(BaseUtil.getAppContext());
    //视频：滤重
    public static final int AD_FILTER_REWARD_VIDEO_TU = MATRIX_TU_PREFIX + 201;
    //商品奖励，拾色转盘
    public static final int AD_REWARD_PROPERTY_TU = MATRIX_TU_PREFIX + 202;
    //绘图完成
    public static final int AD_DRAW_FINISH_TU = MATRIX_TU_PREFIX + 5;
    //开心抓：
    public static final int AD_TIME_LIMIT_REWARD = MATRIX_TU_PREFIX + 20;
    //双倍奖励
    public static final int AD_DOUBLE_AWARD_TU = MATRIX_TU_PREFIX + 221;
    //绘画中
    public static final int AD_IN_DRAW_TU_2 = MATRIX_TU_PREFIX + 222;
    /**
     * MATRIX_TU_PREFIX is not a compile-time constant, so these IDs are assigned in textual order
     * during class init. An ID declared above MATRIX_TU_PREFIX would read it as 0 and get only its
     * offset. For the same reason none of them can be used as a switch case label.
     */
    public static final int AD_SBML = MATRIX_TU_PREFIX + 223; //首页banner
    //首页列表倒数3次点击
    public static final int AD_HOMELIST_3_TIME_CLICK = MATRIX_TU_PREFIX + 27;
    //信息流
    public static final int AD_INFOFLOW_TU = MATRIX_TU_PREFIX + 29;

    //抽奖
    public static final int AD_LOTTERY_EXCHANGE_TU = MATRIX_TU_PREFIX + 230;

    //抽奖弹框 native模版
    public static final int AD_LOTTERY_PRIZE_DIALOG_TU = MATRIX_TU_PREFIX + 31;

    //抽奖黄金月卡
    public static final int AD_LOTTERY_VIP_TU = MATRIX_TU_PREFIX + 280;
    //通用-分享绘画
    public static final int AD_SHARE_DRAW_TU = MATRIX_TU_PREFIX + 32;

    //简答题
    public static final int AD_PUZZLE_QUESTION_TU = MATRIX_TU_PREFIX + 33;

    //解答题
    public static final int AD_DRAWDETAILS_EXIT_STORYLINE = MATRIX_TU_PREFIX + 34;

    //拼图底部banner：
    public static final int AD_PUZZLE_BOTTOM_BANNER_TU = MATRIX_TU_PREFIX + 36;

    //拼图底部 大原生里面的原生
    public static final int AD_PUZZLE_BOTTOM_NATIVE_TU = MATRIX_TU_PREFIX + 135;

    //信息流切图  (对应老的配置)
    public static final int AD_SWITCH_INFO_FLOW_TU = MATRIX_TU_PREFIX + 93;

    //信息流切图  (对应新配置)
    public static final int AD_SWITCH_INFO_FLOW_TU_NEW = MATRIX_TU_PREFIX + 193;

    //视频，插屏备用
    public static final int AD_BACKUP_INTERACTION_AD = MATRIX_TU_PREFIX + 38;

    //视频，奖励备用
    public static final int AD_BACKUP_REWARD_AD = MATRIX_TU_PREFIX + 39;

    //绘画页原生
    public static final int AD_DRAW_BOTTOM_BANNER_NATIVE_TU = MATRIX_TU_PREFIX + 41;

    /**
     * Each ID is prefix plus offset, so with a prefix of 1000 these three come out as 1281, 1295
     * and 1078.
     */
    public static final int AD_SHAKE_BUTT_REWARD_TU = MATRIX_TU_PREFIX + 281; //抓粉红小兔被摇出来后，双倍激励
    public static final int AD_SHAKE_BUTT_REWARD_NEW_TU = MATRIX_TU_PREFIX + 295; //抓绿色小兔被摇出来后，双倍激励
    public static final int AD_SHAKE_BUTT_REWARD_NEW_TU_EZ = MATRIX_TU_PREFIX + 78; //抓绿色小兔被摇出来后，双倍激励
    /**
     * Unlike its neighbours this is a String whose value is its own field name, not an ad ID.
     */
    public static final String AD_SHAKE_BUTT_REWARD_NEW_TU_EZ_SHOW_COUNT = "AD_SHAKE_BUTT_REWARD_NEW_TU_EZ_SHOW_COUNT";
    public static final int AD_LOTTERY_NAGA_ICON_TU = MATRIX_TU_PREFIX + 85;//抽奖界面的浮标
    public static final int AD_HOME_NAGA_ICON_TU = MATRIX_TU_PREFIX + 86;//首页界面浮标
    public static final int AD_DRAW_NAGA_ICON_TU = MATRIX_TU_PREFIX + 79;//画画过程中浮标
    public static final int AD_HOME_LIST_TU = MATRIX_TU_PREFIX + 811;//首页大原生，大H

    public static final int AD_LOTTERY_PAN_TU = MATRIX_TU_PREFIX + 70;//抽奖盘子的[请查看原生广告]

    public static final int AD_AUTO_DRAW_TU = MATRIX_TU_PREFIX + 287;//自由模式激励
    public static final int AD_PROGRESS_DIALOG_GIFT_ALL_GET = MATRIX_TU_PREFIX + 222;//进度弹窗一次性观看多个奖励
    public static final int AD_LOTTERY_REWARD_TU = MATRIX_TU_PREFIX + 602;//抽奖的激励视频
    public static final int AD_LOTTERY_NATIVE_TU = MATRIX_TU_PREFIX + 603; //抽奖的原生
    public static final int AD_FULLSCREEN_TAB_CHANGE_TU = MATRIX_TU_PREFIX + 604; //tab切换全屏
    public static final int AD_LOTTERY_DOOUBLE_REWARD_TU = MATRIX_TU_PREFIX + 213; //抽奖双倍红包
    public static final int AD_LOTTERY_DOOUBLE_COMMERCIAL_TU = MATRIX_TU_PREFIX + 114; //抽奖双倍商品
    public static final int AD_FULLSCREEN_DRAW_FINISH_PLAY_TU = MATRIX_TU_PREFIX + 137; //全屏绘画完成后观看
    public static final int AD_DRAW_FINISH_PLAY_TU = MATRIX_TU_PREFIX + 138; //绘画完成后观看
    public static final int AD_TEST2_5_BOMB_FULL_TU = MATRIX_TU_PREFIX + 141; //测试2.5全屏炸弹
    public static final int AD_TEST_11_BOMB_TU = MATRIX_TU_PREFIX + 224; //测试11炸弹
    public static final int AD_BUCKTET_REWARD_PROPERTY_TU = MATRIX_TU_PREFIX + 912; //百宝箱获取道具

    public static final int AD_PUZZLE_HOME_INTERVAL = MATRIX_TU_PREFIX + 28; //首页拼图页面间隔型激励视频
    public static final int AD_PUZZLE_HOME_SCENE_REWARD = MATRIX_TU_PREFIX + 2; //轮播
    public static final int AD_NEW_BEE_BOOMB_TU = MATRIX_TU_PREFIX + 267; //新手引导炸弹
    public static final int AD_MAGIC_PIECE_TU = MATRIX_TU_PREFIX + 266; //随机免费抓碎片

    /**
     * 福利
     */
    public static final int AD_BENEFIT_NAGA_ICON_TU = MATRIX_TU_PREFIX + 87;//福利界面浮标

    public static final String ALARM_PUSH_ACTION_2 = "pixel.draw.coloring.number.unicorn.art.ACTION_2";
    public static final String KEY_OPEN_DRAWACTIVITY_COUNT = "OPEN_DRAWACTIVITY_COUNT";
    public static final String KEY_SHOW_NOTIFY = "KEY_SHOW_NOTIFY";
    public static final String KEY_NOTICE = "KEY_NOTICE";
    public static final String KEY_CLICK_NOTICE_CLOSE = "KEY_CLICK_NOTICE_CLOSE";
    public static final String KEY_SHOW_NOTIFY_CLOSE = "KEY_SHOW_NOTIFY_CLOSE";
    public static final String KEY_CLOSE_START_TIME = "KEY_CLOSE_START_TIME";
    public static final String KEY_FIRST_OPEN = "KEY_FIRST_OPEN";
    public static final String KEY_HAS_UPLOAD_PIC = "key_has_load_pic";
    public static final String KEY_FIRST_START = "KEY_FIRST_START";
    public static final String GUIDE_HOME = "GUIDE_HOME";
    public static final String GUIDE_DETAILS = "GUIDE_DETAILS_190816";

    public static final String KEY_PAINT_COMPLETE_PREFIX = "paint_complete_prefix";
    public static final String KEY_HAS_PLAY_LEVEL = "key_has_play_level";
    /**
     * This and the next three are format templates: String.format(WAKE_COUNT, "x") yields
     * x_WAKE_COUNT, giving one key per filled-in value.
     */
    public static final String WAKE_COUNT = "%s_WAKE_COUNT";
    public static final String SHOW_NOTIFICATION_DATE = "%s_SHOW_NOTIFICATION_DATE"; //记录通知弹出时间
    public static final String OPEN_APP = "%s_OPEN_APP";
    public static final String LOTTERY = "%s_LOTTERY";


    public static final String KEY_IMAGE_ID_SHOW_LOTTERY_ENTER = "image_id_show_lottery_enter";

    public static final String KEY_HAS_ENTER_LOTTERY = "has_enter_lottery_page";

    /**
     * One shared, mutable map for the whole process. The reference is final but its entries are
     * not, and ConcurrentHashMap allows access from several threads but rejects null keys and
     * values.
     */
    public static final Map<String, Object> mInfoFlowAdMap = new ConcurrentHashMap<>();
    public static final String CHECKIN_INFO = "checkin_info";

    public static final String FIRST_SHOW_WUDIPENQIANG = "FIRST_SHOW_WUDIPENQIANG";

    public static final String FOREGROUND_ACTIVE = "FOREGROUND_ACTIVE";

    /**
     * The three unlock types take 0 to 2 and the image types below start at 3, so all five int
     * codes are distinct.
     */
    public static final int IMAGE_UNLOCK_TYPE_NORMAL = 0;
    public static final int IMAGE_UNLOCK_TYPE_AD = 1;
    public static final int IMAGE_UNLOCK_TYPE_SUBSCRIBE = 2;


    public static final int IMAGE_TYPE_AD = 3; //广告
    public static final int IMAGE_TYPE_BANNER = 4;

    /**
     * 每七天显示一次评论弹窗
     */
    public static final long SHOW_RATE_INTERVAL = 1000 * 60 * 60 * 24 * 7;

    /**
     * Each link is read from string resources once, when the class initializes, so a later locale
     * or configuration change does not update these fields.
     */
    public static final String PRIVACY_POLICY_URL = BaseUtil.getAppContext().getString(R.string.separate_privacy_new_link);
    public static final String USER_AGREEMENT_URL = BaseUtil.getAppContext().getString(R.string.separate_policy_new_link);
    public static final String LOGOFF_CLEAR_URL = BaseUtil.getAppContext().getString(R.string.logoff_clear_link);
    public static final String PRIVACY_POLICY_LOCAL_URL = BaseUtil.getAppContext().getString(R.string.separate_policy_local_link);

    /**
     * Both folders sit under materials/data and end with a separator, so a file name can be
     * appended directly, e.g. materials/data/tab_icons/ + name.
     */
    public static final String TABIMAGE_SDCARDPATH = MATERIALS_DIR + File.separator + "data" + File.separator + "tab_icons" + File.separator;
    public static final String CITYIMAGE_SDCARDPATH = MATERIALS_DIR + File.separator + "data" + File.separator + "city" + File.separator;

    //购票
    public static final int TU_BUY_TICKET = MATRIX_TU_PREFIX + 225;
    //解锁图片
    public static final int TU_UNLOCK_IMAGE = MATRIX_TU_PREFIX + 226;
    //领取红包
    public static final int TU_GET_RED = MATRIX_TU_PREFIX + 702;
    //重玩
    public static final int TU_REPLAY = MATRIX_TU_PREFIX + 137;
    //首页轮播3次
    public static final int TU_FULL_3_TIMES = MATRIX_TU_PREFIX + 27;
    //新版解锁关卡
    public static final int TU_UNLOCK_LEVEL = MATRIX_TU_PREFIX + 1;
    //开始福利流
    public static final int TU_GIFT_STREAM = MATRIX_TU_PREFIX + 40;
    //领取福利结果流
    public static final int TU_GIFT_RESULT_STREAM = MATRIX_TU_PREFIX + 41;
    //福利获得奖励
    public static final int TU_GIFT_GET = MATRIX_TU_PREFIX + 223;
    //审核版领取福利
    public static final int BENEFIT_TASK_WATCH_AD = MATRIX_TU_PREFIX + 268;
    //审核版完成拼图
    public static final int TU_COMPLETE_PUZZLE_BENEFIT = MATRIX_TU_PREFIX + 269;
}
