/*
 * Collects string keys named for settings, puzzle progress, lottery sign-in and permission
 * prompts. Most fields are public static but not final, so any code can reassign one at runtime
 * and every later reader in the process sees the new text. The fields marked final cannot change.
 */
package com.daltedex.module_pixelpaint.common;

public class PrefKeys {

    public static String UNLOCK_CITY_ = "lock_city_";
    public static String LEVEL_CITY_ = "level_city_";
    //根据日历计算出来的比如当月锁定的图如何处理
    public static String LOCK_IMAGE_ = "lock_image_";
    //根据看电影解锁 比如当月锁定的图解锁后如何处理
    public static String LOCK_CITY_ = "lock_city_";

    /**
     * Unlike the underscore-ended keys above, this value and the next end without a separator, so
     * text appended to them runs straight on, e.g. image_visited_prifix12.
     */
    public static String IMAGE_SHOULD_SHOW_UNLOCK_ANIM_PRIFIX = "image_should_show_unlock_anim_prifix";
    public static String IMAGE_VISITED_PRIFIX = "image_visited_prifix";
    public static String RED_PACKET_SHOW_TIME = "red_packet_show_time";
    public static String COPY_JSON = "copy_json";

    public static String PUZZLE_COMPLETE_ONE = "puzzle_complete_one";
    public static String PUZZLE_COMPLETE_GUIDE_DIALOG_SHOW = "puzzle_complete_guide_dialog_show";
    public static String PUZZLE_INTRO_JUST_COMPLETE = "puzzle_intro_just_complete";   //是否刚刚完成某道题目。主要后续显示小卡片


    // 我的福利获取钥匙动画显示关闭时间
    public static String PUZZLE_FANCY_CARD_LAST_CLOSE_TIME = "puzzle_fancy_card_last_close_time";

    // 首页成就福利是否已经点开
    public static String HOME_TAB_ACHIEVEMENT_CLICKED = "home_tab_achievement_clicked";
    public static String HOME_TAB_BENEFIT_CLICKED = "home_tab_benefit_clicked";
    public static String HOME_TAB_UPLOAD_CLICKED = "home_tab_upload_clicked";
    // 首页福利气泡是否应该显示（福利完成时显示）
    public static String HOME_TAB_SHOULD_SHOW_BENEFIT_BUBBLE = "home_tab_should_show_benefit_bubble";

    // 道具
    public static String GAME_PROPS_PERSPECTIVE_GLASS_ADDED = "game_props_perspective_glass_added";
    public static String GAME_PROPS_HINTS_ADDED = "game_props_hints_added";

    //百宝箱，魔术碎片
    public static final String PUZZLE_SUCCESS_MAGIC_PIECE_PREFIX = "puzzle_success_magic_piece_prefix";



    //偏好设置 音效及音乐
    public static String SETTING_SOUND = "setting_sound";
    public static String SETTING_SOUND_EFFECT = "setting_sound_effect";

    //抽奖签到
    public static final String LOTTERY_SIGN_DAY_FREFIX = "lottery_sign_day_frefix";
    //抽奖是否今天去过抽奖页面
    public static final String LOTTERY_SIGNED_IN_LOTTERY_ACTIVITY = "lottery_signed_in_lottery_activity";
    public static final String PUZZLE_GIFT_BOX_CLICK_PREFIX = "puzzle_gift_box_click_prefix";

    public static final String PUZZLE_SHOW_GIFT_TIME = "puzzle_show_gift_time";

    public static final String PUZZLE_COMPLETE_HALF_PREFIX   = "puzzle_complete_half_prefix";

    //UG拼图简单难度属性
    public static final String KEY_PIECE_INTRO = "key_piece_intro";

    public static final String KEY_FIRST_REQUEST_CAMERA_PERMISSION = "key_first_request_camera_permission";
    public static final String KEY_FIRST_REQUEST_PICTURE_PERMISSION = "key_first_request_picture_permission";

}
