package cn.evledex.automail.lottery.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.evledex.automail.lottery.ui.LotteryActivity;

/**
 * Takes "cn.evledex.atuomail.action.LOTTERY", sent when a setup begun from the lottery page
 * failed (KEY_LOTTERY_STATE 2): brings the page back, which then shows the failure.
 */
public class LotteryReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        context.startActivity(LotteryActivity.createIntent(context).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
