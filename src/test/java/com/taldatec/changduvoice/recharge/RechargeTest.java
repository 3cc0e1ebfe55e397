package com.taldatec.changduvoice.recharge;

import static com.taldatec.changduvoice.voice.PayChapterTest.freshGuest;
import static com.taldatec.changduvoice.TestViews.started;
import static com.taldatec.changduvoice.TestViews.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.GridView;
import android.widget.TextView;

import com.taldatec.bridge.changdupay.util.PayConfigReader;
import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.RunApp;
import com.taldatec.changduvoice.config.ConfigBusiness;
import com.taldatec.changduvoice.db.DbBusiness;
import com.taldatec.changduvoice.wxapi.WXPayEntryActivity;
import com.taldatec.localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** D3: the recharge screen lists the amounts; every way to pay ends unpaid, with no coins added, until a payment is answered paid. */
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
        PackageInfo alipay = new PackageInfo();
        alipay.packageName = "com.eg.android.AlipayGphone";
        shadowOf(screen.getPackageManager()).installPackage(alipay);
        screen.findViewById(R.id.ll_alily).performClick();
        screen.findViewById(R.id.tv_recharge).performClick();
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("未扣款"));
        assertEquals(0, DbBusiness.getInstance().getUserData().getMoney());
        assertEquals(screen.getString(R.string.recharge_coin_value, "0", "0"), ((TextView) screen.findViewById(R.id.tv_read_coin_value)).getText().toString());

        // WeChat installed answers paid at this test's call, and the pay server's notice credits the 3000 coins bought:
        // the app says so and shows the balance the server now tells, as Mine does
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        RunApp.signAsWeChat(wechat);
        shadowOf(screen.getPackageManager()).installPackage(wechat);
        screen.findViewById(R.id.ll_weixin).performClick();
        screen.findViewById(R.id.tv_recharge).performClick();
        Intent[] request = new Intent[1];
        waitFor(() -> (request[0] = started(screen)) != null);
        RunApp.wechatPay(request[0], true);
        LocalServer.credit(DbBusiness.getInstance().getUserData().getAccount(), 3000, false);
        Robolectric.buildActivity(WXPayEntryActivity.class, started()).setup();
        assertEquals(screen.getString(R.string.pay_success), ShadowToast.getTextOfLatestToast());
        waitFor(() -> screen.getString(R.string.recharge_coin_value, "3000", "0").equals(((TextView) screen.findViewById(R.id.tv_read_coin_value)).getText().toString()));
        assertEquals(3000, DbBusiness.getInstance().getUserData().getMoney());
    }
}
