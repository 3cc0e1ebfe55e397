package com.taldatec.changduvoice.album;

import static com.taldatec.changduvoice.voice.PayChapterTest.freshGuest;
import static com.taldatec.changduvoice.TestViews.started;
import static com.taldatec.changduvoice.TestViews.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.TextView;

import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.detail.bean.VoiceConfirmationBean;
import com.taldatec.changduvoice.detail.request.VoiceConfirmationRequest;
import com.taldatec.changduvoice.net.ResponseObjects;
import com.taldatec.changduvoice.recharge.RechargeActivity;
import com.taldatec.net.core.exception.ResponseThrowable;
import com.taldatec.net.listener.DefaultHttpListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** D2: buying a whole album costs its whole price; with too few coins it opens recharge and stays open. */
@RunWith(RobolectricTestRunner.class)
public class WholeBuyTest {

    private VoiceConfirmationBean bean;

    @Test
    public void wholeBuyWithTooFewCoinsOpensRecharge() throws Exception {
        freshGuest();
        new VoiceConfirmationRequest("105", "1", 0, 0).request(new DefaultHttpListener<ResponseObjects.VoiceConfirmationResponseObject>() {
            @Override
            public void onResponse(ResponseObjects.VoiceConfirmationResponseObject r) {
                bean = r.getResponseObject().get(0);
            }

            @Override
            public void onError(ResponseThrowable e) {
            }
        });
        waitFor(() -> bean != null);
        assertEquals(2, bean.getBookPayType());
        WholeBuyDialog.showDialog(RuntimeEnvironment.getApplication(), bean, 0);
        Intent intent = started();
        assertEquals(WholeBuyDialog.class.getName(), intent.getComponent().getClassName());
        WholeBuyDialog dialog = Robolectric.buildActivity(WholeBuyDialog.class, intent).setup().get();
        assertEquals(dialog.getString(R.string.pay_tip_need_coin_total, "30"), ((TextView) dialog.findViewById(R.id.need_coin)).getText().toString());

        dialog.findViewById(R.id.ok).performClick();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = started(dialog)) != null);
        assertEquals(RechargeActivity.class.getName(), next[0].getComponent().getClassName());
        assertFalse(dialog.isFinishing());
    }
}
