/*
 * Drives the daily sign-in dialog and then the reward dialog against the local server, for a new
 * guest account. Signing in is asynchronous, so the test waits on the stored sign-in flag before
 * it checks that the button now shows the signed label and no longer reacts to taps. Next the
 * server credits 20 coins. The reward dialog refuses 15 and 50 with two different toasts, accepts
 * 20 and closes. A second dialog then shows 0 coins, and its recharge link starts
 * RechargeActivity. The rewards field connects the request listener in rewardDialog to the wait
 * that follows it.
 */
package com.taldatec.changduvoice.mine;

import static com.taldatec.changduvoice.voice.PayChapterTest.freshGuest;
import static com.taldatec.changduvoice.TestViews.started;
import static com.taldatec.changduvoice.TestViews.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.db.DbBusiness;
import com.taldatec.changduvoice.detail.BottomStyleDialog;
import com.taldatec.changduvoice.detail.bean.RewardList;
import com.taldatec.changduvoice.detail.request.GetRewardListRequest;
import com.taldatec.changduvoice.net.ResponseObjects;
import com.taldatec.changduvoice.recharge.RechargeActivity;
import com.taldatec.localserver.LocalServer;
import com.taldatec.net.core.exception.ResponseThrowable;
import com.taldatec.net.listener.DefaultHttpListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Signing in once a day keeps the streak (its gift, no payment having bought it, is none); coins pay for a reward; too small or too large rewards are refused. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * Written by the request listener and polled by the wait in rewardDialog; it is reset to null
     * on each call so the wait only passes once the new response has arrived.
     */
    private RewardList rewards;

    private BottomStyleDialog rewardDialog(Activity host) throws Exception {
        // Without this reset the second call would pass its wait at once on the first call's list
        // and build the dialog before the fresh request answers.
        rewards = null;
        new GetRewardListRequest().request(new DefaultHttpListener<ResponseObjects.GetRewardListResponseObject>() {
            @Override
            public void onResponse(ResponseObjects.GetRewardListResponseObject r) {
                // Only the first entry of the response is kept; the dialog is built from that one
                // list.
                rewards = r.getResponseObject().get(0);
            }

            // A failed request is ignored, so rewards stays null and the wait below never sees its
            // condition met.
            @Override
            public void onError(ResponseThrowable e) {
            }
        });
        waitFor(() -> rewards != null);
        BottomStyleDialog dialog = new BottomStyleDialog(host, rewards, "101");
        dialog.show();
        return dialog;
    }

    @Test
    public void signInGiftPaysForAReward() throws Exception {
        freshGuest();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SignDialog sign = new SignDialog(host, 0);
        sign.show();
        TextView button = sign.findViewById(R.id.tv_sign);
        assertEquals(host.getString(R.string.immediately_sign), button.getText().toString());
        button.performClick();
        // The sign-in request answers asynchronously, so the stored flag is awaited before the
        // dialog's state is read.
        waitFor(() -> DbBusiness.getInstance().getUserData().getSignIn());
        assertEquals(0, DbBusiness.getInstance().getUserData().getGiftMoney());
        assertEquals(host.getString(R.string.mine_signed), button.getText().toString());
        assertFalse(button.isClickable());

        // 20 coins given: the list offers 20
        LocalServer.credit(DbBusiness.getInstance().getUserData().getAccount(), 20, false);
        BottomStyleDialog reward = rewardDialog(host);
        // Only the leading number is checked, so any text after the balance does not matter.
        assertTrue(((TextView) reward.findViewById(R.id.user_coins)).getText().toString().startsWith("20"));
        EditText amount = reward.findViewById(R.id.edit_coin);
        // With 20 coins held, 15 is refused with one message and 50 (more than the balance) with
        // another; only 20 goes through.
        amount.setText("15");
        reward.findViewById(R.id.bt_reward).performClick();
        assertEquals(host.getString(R.string.uesr_coin_little), ShadowToast.getTextOfLatestToast());
        amount.setText("50");
        reward.findViewById(R.id.bt_reward).performClick();
        assertEquals(host.getString(R.string.uesr_coin_poor), ShadowToast.getTextOfLatestToast());
        amount.setText("20");
        reward.findViewById(R.id.bt_reward).performClick();
        // The accepted reward closes the dialog once it is handled, so the test waits for the
        // dialog to stop showing instead of checking right after the click.
        waitFor(() -> !reward.isShowing());

        // the coins are spent: the next list shows 0, and "recharge" opens the recharge screen
        BottomStyleDialog again = rewardDialog(host);
        // The balance shown here is fetched again after the 20 coins were spent, so it starts with
        // 0.
        assertTrue(((TextView) again.findViewById(R.id.user_coins)).getText().toString().startsWith("0"));
        again.findViewById(R.id.recharge_tv).performClick();
        Intent next = started(host);
        assertEquals(RechargeActivity.class.getName(), next.getComponent().getClassName());
    }
}
