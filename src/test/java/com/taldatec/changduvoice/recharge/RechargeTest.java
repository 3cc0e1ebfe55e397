package com.taldatec.changduvoice.recharge;

import static com.taldatec.changduvoice.voice.PayChapterTest.freshGuest;
import static com.taldatec.changduvoice.TestViews.install;
import static com.taldatec.changduvoice.TestViews.waitFor;
import static com.taldatec.changduvoice.TestViews.weChatPaid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;
import android.widget.TextView;

import com.taldatec.bridge.changdupay.util.PayConfigReader;
import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.config.ConfigBusiness;
import com.taldatec.changduvoice.db.DbBusiness;
import com.taldatec.localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The recharge screen lists the amounts; every way to pay ends unpaid, with no coins added, until a payment is answered paid. */
@RunWith(RobolectricTestRunner.class)
public class RechargeTest {

    @Test
    public void rechargeEndsUnpaidUntilPaid() throws Exception {
        freshGuest();
        // the pay configuration, as the app's start fetches it from the server
        ConfigBusiness.getConfig();
        waitFor(PayConfigReader.getConfigFile(RuntimeEnvironment.getApplication())::exists);
        RechargeActivity screen = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        GridView grid = screen.findViewById(R.id.grid_view);
        waitFor(() -> grid.getAdapter().getCount() > 1);
        assertEquals(screen.getString(R.string.recharge_coin_value, "0", "0"), ((TextView) screen.findViewById(R.id.tv_read_coin_value)).getText().toString());
        grid.performItemClick(null, 1, 0);

        // WeChat (the default) is not installed: it says so and sends nothing
        screen.findViewById(R.id.tv_recharge).performClick();
        assertEquals(screen.getString(R.string.pay_wechat_uninstall), ShadowToast.getTextOfLatestToast());

        // Alipay installed: the order goes to the pay server, which answers unpaid
        install("com.eg.android.AlipayGphone");
        screen.findViewById(R.id.ll_alily).performClick();
        screen.findViewById(R.id.tv_recharge).performClick();
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("未扣款"));
        assertEquals(0, DbBusiness.getInstance().getUserData().getMoney());
        assertEquals(screen.getString(R.string.recharge_coin_value, "0", "0"), ((TextView) screen.findViewById(R.id.tv_read_coin_value)).getText().toString());

        // WeChat installed answers paid at this test's call, and the pay server's notice credits the 3000 coins bought:
        // the app says so and shows the balance the server now tells, as Mine does
        install("com.tencent.mm");
        screen.findViewById(R.id.ll_weixin).performClick();
        screen.findViewById(R.id.tv_recharge).performClick();
        LocalServer.credit(DbBusiness.getInstance().getUserData().getAccount(), 3000, false);
        weChatPaid(screen);
        assertEquals(screen.getString(R.string.pay_success), ShadowToast.getTextOfLatestToast());
        waitFor(() -> screen.getString(R.string.recharge_coin_value, "3000", "0").equals(((TextView) screen.findViewById(R.id.tv_read_coin_value)).getText().toString()));
        assertEquals(3000, DbBusiness.getInstance().getUserData().getMoney());
    }
}
