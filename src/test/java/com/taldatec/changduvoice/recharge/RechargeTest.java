package com.taldatec.changduvoice.recharge;

import static com.taldatec.changduvoice.voice.PayChapterTest.freshGuest;
import static com.taldatec.changduvoice.TestViews.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.widget.GridView;
import android.widget.TextView;

import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.db.DbBusiness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** D3: the recharge screen lists the amounts and every way to pay ends unpaid, with no coins added. */
@RunWith(RobolectricTestRunner.class)
public class RechargeTest {

    @Test
    public void rechargeEndsUnpaid() throws Exception {
        freshGuest();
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
    }
}
