/*
 * Defines a small event object that carries an event string and an optional message, along with a
 * set of event string constants. The constants are all distinct, but their case varies, some upper
 * and some lower. Code that compares them case-sensitively should use the constant rather than
 * retyped text.
 */
package com.daltedex.module_pixelpaint.common;

public class MessageEvent {

    public static final String AUTO_CLOSE_NOTIFY = "auto_close_notify";
    public static final String CLICK_CLOSE_NOTIFY = "click_close_notify";
    public static final String SHOW_NOTIFY_CLOSE = "show_notify_close";
    public static final String CLOSE_DRAWACTIVITY = "close_drawActivity";
    public static final String IMAGE_MAKING_ADD = "IMAGE_MAKING_ADD";

    public static final String REFRESH_LOTTERYPAGE = "refresh_lotterypage";

    public static final String REFRESH_IMAGE = "refresh_image";

    //图片点击点击的是解锁按钮
    public static final String CLICK_AD_IMAGE = "CLICK_AD_IMAGE";
    public static final String UNLOCK_AD_IMAGE = "unlock_ad_image";
    public static final String CLICK_NORMAL_IMAGE = "click_normal_image";
    public static final String CLICK_SUBS_IMAGE = "CLICK_SUBS_IMAGE";

    public static final String IMAGE_CACHE_CHANGED = "IMAGE_CACHE_CHANGED";

    /**
     * Match by value, not by field name: HOME_UPDATE_TICY holds home_update_city, and
     * POLICY_ASK_HAS_GRANTED further down holds policy_ask_has_showed.
     */
    public static final String HOME_UPDATE_TICY = "home_update_city";
    public static final String HOME_BUY_TICY = "home_buy_ticy";
    public static final String HOME_CITY_TICKET_FRAGMENT = "home_city_ticket_fragment";
    public static final String UPDATE_UNLIMITED_STATE = "update_unlimited_state";
    public static final String RED_PACKET_SUCCESS_CLOSE = "red_packet_success_close";
    public static final String HOME_CHANGE_PAGE = "HOME_CHANGE_PAGE";
    //切换到海外
    public static final String HOME_CHANGE_TO_ABROAD = "HOME_CHANGE_TO_ABROAD";

    public static final String HOME_ITEM_CHANGE = "home_item_change";
    public static final String HOME_GUIDE_HAS_SHOWED = "home_guide_has_showed";
    public static final String TOKEN_UPDATE = "token_update";
    public static final String POLICY_ASK_HAS_GRANTED = "policy_ask_has_showed";
    public static final String UPDATE_REMOVE_AD_STATE = "update_remove_ad_state";
    public static final String BENEFIT_PRIZE_CHANGE = "benefit_prize_change";

    // 首页加载完毕
    public static final String HOME_ITEMS_LOADED = "HOME_ITEMS_LOADED";
    //首页点击按钮（页卡）
    public static final String HOME_ITEM_FIRST_CLICK = "HOME_ITEM_FIRST_CLICK";
    //福利显示气泡提示，主要用于福利切换时，显示气泡提示
    public static final String HOME_UPDATE_BENEFIT_BUBBLE = "home_update_benefit_bubble";


    /**
     * Public and not final, so any holder can reassign it after the event is built.
     */
    public String event;
    /**
     * Left null by the one-argument constructor, so readers must allow for null.
     */
    public String msg;

    public MessageEvent(String event) {
        this.event = event;
    }

    public MessageEvent(String event, String msg) {
        this.event = event;
        this.msg = msg;
    }
}
