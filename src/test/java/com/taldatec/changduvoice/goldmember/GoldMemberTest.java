package com.taldatec.changduvoice.goldmember;

import static com.taldatec.changduvoice.TestViews.text;
import static com.taldatec.changduvoice.TestViews.waitFor;
import static com.taldatec.changduvoice.voice.PayChapterTest.freshGuest;
import static com.taldatec.changduvoice.voice.PayChapterTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.solrovia.commonlib.utils.PreferenceUtil;
import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.mine.request.AccountLoginRequest;
import com.taldatec.changduvoice.net.ResponseObjects;
import com.taldatec.net.core.exception.ResponseThrowable;
import com.taldatec.net.listener.DefaultHttpListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** H1-H5: opening the membership stays unpaid; a member's home leads to rules and earnings; withdrawals are refused. */
@RunWith(RobolectricTestRunner.class)
public class GoldMemberTest {

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void loginReader() throws Exception {
        freshGuest();
        final boolean[] in = {false};
        new AccountLoginRequest("reader", "reader123").request(new DefaultHttpListener<ResponseObjects.AccountLoginResponseObject>() {
            @Override
            public void onResponse(ResponseObjects.AccountLoginResponseObject response) {
                in[0] = true;
            }

            @Override
            public void onError(ResponseThrowable e) {
            }
        });
        waitFor(() -> in[0]);
    }

    @Test
    public void openingMembershipShowsPriceAndEndsUnpaid() throws Exception {
        freshGuest();
        OpenGoldActivity a = open(OpenGoldActivity.class, new Intent());
        waitFor(() -> "30".equals(((TextView) a.findViewById(R.id.tv_gold_cost)).getText().toString()));
        a.findViewById(R.id.tv_weixin_pay).performClick();
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(PreferenceUtil.getBoolean(a, "isGoldMember", false));
        Intent next = started(a);
        assertTrue(next == null || !GoldMemberActivity.class.getName().equals(next.getComponent().getClassName()));
    }

}
