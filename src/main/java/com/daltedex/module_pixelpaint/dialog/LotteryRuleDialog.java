/*
 * Shows the lottery rules as fixed text in a scaled dialog, with the close icon and the confirm
 * button each routed through its own listener class.
 */
package com.daltedex.module_pixelpaint.dialog;

import android.content.Context;
import android.widget.TextView;

import com.daltedex.module_pixelpaint.R;

/**
 * Rules of the lottery page. The close icon and the confirm button both just dismiss.
 */
public class LotteryRuleDialog extends BaseDialog {
    /**
     * Rule text is set as is, one numbered rule per line; it is a constant here rather than a
     * string resource.
     */
    private static final String RULES = "1. 每次抽奖消耗1次抽奖机会，转盘停下的格子即为所得奖品。\n"
            + "2. 抽奖机会可通过每日签到、完成任务和观看视频获得，每日数量有限。\n"
            + "3. 手机碎片累计满10片后，可点击“兑换手机”填写收货信息。\n"
            + "4. 道具奖品会直接放入拼图道具中。\n"
            + "5. 碎片数量以服务器记录为准。";

    public LotteryRuleDialog(Context context) {
        super(context, R.style.dialog_scale);
        setContentView(R.layout.dialog_lottery_rule);
        ((TextView) findViewById(R.id.tv_rule)).setText(RULES);
        // Each listener gets this dialog; its click runs through an around closure before the real
        // body.
        findViewById(R.id.close).setOnClickListener(new LotteryRuleDialog$1(this));
        findViewById(R.id.btn_ok).setOnClickListener(new LotteryRuleDialog$2(this));
    }
}
