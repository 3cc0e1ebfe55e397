package com.taldatec.changduvoice.goldmember;

import static com.taldatec.changduvoice.TestViews.install;
import static com.taldatec.changduvoice.TestViews.tap;
import static com.taldatec.changduvoice.TestViews.text;
import static com.taldatec.changduvoice.TestViews.userInfo;
import static com.taldatec.changduvoice.TestViews.waitFor;
import static com.taldatec.changduvoice.TestViews.weChatPaid;
import static com.taldatec.changduvoice.voice.PayChapterTest.freshGuest;
import static com.taldatec.changduvoice.TestViews.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.taldatec.changduvoice.MainActivity;
import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.db.DbBusiness;
import com.taldatec.changduvoice.mine.HistoryHelper;
import com.taldatec.changduvoice.mine.LoginActivity;
import com.taldatec.changduvoice.mine.MineFragment;
import com.taldatec.changduvoice.mine.SubscriptHelper;
import com.taldatec.localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

/** Opening the membership stays unpaid; a member's home shows the server's earnings and leads to the rules, the earnings/invite lists and a withdrawal checked against the balance. */
@RunWith(RobolectricTestRunner.class)
public class GoldMemberTest {

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The mine tab's 金牌会员 row, tapped by the user logged in now: the screen it starts, or null. */
    private static Intent tapGoldRow() throws Exception {
        // the tab and its strips are app-wide single instances: drop those an earlier test's activity kept
        SubscriptHelper.getInstance().onDestroy();
        HistoryHelper.getInstance().onDestroy();
        Field f = MineFragment.class.getDeclaredField("mInstance");
        f.setAccessible(true);
        f.set(null, null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_mine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View mine = MineFragment.getInstance().getView();
        waitFor(mine.findViewById(R.id.ll_gold_member)::isShown);
        while (started(main) != null) ;
        tap(mine, "金牌会员");
        return started(main);
    }

    /** A user logged in through WeChat on a new phone (the sign-in keeps the openid), made a member by the test's credit, opens the member home from the mine tab. */
    private static GoldMemberActivity memberHome() throws Exception {
        LocalServer.start();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, UUID.randomUUID().toString());
        install("com.tencent.mm");
        LoginActivity login = open(LoginActivity.class, new Intent());
        login.findViewById(R.id.tv_weixi).performClick();
        waitFor(login::isFinishing);
        LocalServer.credit(DbBusiness.getInstance().getUserData().getAccount(), 0, true);
        Intent home = tapGoldRow();
        assertEquals(GoldMemberActivity.class.getName(), home.getComponent().getClassName());
        return open(GoldMemberActivity.class, home);
    }

    /** A non-member's 金牌会员 row opens the offer; paid by Alipay, the order reaches the pay server, which answers unpaid: nobody becomes a member, until WeChat answers paid. */
    @Test
    public void openingMembershipShowsPriceAndEndsUnpaidUntilPaid() throws Exception {
        freshGuest();
        Intent offer = tapGoldRow();
        assertEquals(OpenGoldActivity.class.getName(), offer.getComponent().getClassName());
        OpenGoldActivity a = open(OpenGoldActivity.class, offer);
        waitFor(() -> "30".equals(shown(a, R.id.tv_gold_cost)));
        assertEquals("金牌会员", shown(a, R.id.common_title));
        install("com.eg.android.AlipayGphone");
        a.findViewById(R.id.tv_alipay).performClick();
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("未扣款"));
        assertFalse(ShadowDialog.getLatestDialog() instanceof OpenGoldDialog);
        assertEquals(0, userInfo().getSalesManType());

        // WeChat answers paid at this test's call, and the pay server's notice makes the user a member: the app says so and leads to the member home
        install("com.tencent.mm");
        a.findViewById(R.id.tv_weixin_pay).performClick();
        LocalServer.credit(DbBusiness.getInstance().getUserData().getAccount(), 0, true);
        weChatPaid(a);
        assertTrue(ShadowDialog.getLatestDialog() instanceof OpenGoldDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        assertEquals(GoldMemberActivity.class.getName(), started(a).getComponent().getClassName());
        assertEquals(1, userInfo().getSalesManType());
    }

    private static String daysAgo(int n) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - n * 86400000L));
    }

    private static View screen(Activity a) {
        return a.getWindow().getDecorView();
    }

    private static String shown(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A member logged in by password has no WeChat openid: the 金牌会员 row asks for a WeChat login and opens nothing. */
    @Test
    public void memberWithoutWeChatLoginIsAskedForIt() throws Exception {
        LocalServer.start();
        LocalServer.credit("reader", 0, true);
        LoginActivity login = open(LoginActivity.class, new Intent());
        ((TextView) login.findViewById(R.id.edit_input_user)).setText("reader");
        ((TextView) login.findViewById(R.id.edit_input_pwd)).setText("reader123");
        login.findViewById(R.id.btn_login).performClick();
        waitFor(login::isFinishing);
        assertNull(tapGoldRow());
        assertEquals(login.getString(R.string.again_auth_login), ShadowToast.getTextOfLatestToast());
    }

    /** data.json: a member invited one friend 2 days ago, who brought awards of 9 then and 9 yesterday. */
    @Test
    @Config(qualifiers = "h640dp") // the daily lists' rows below the title bar
    public void memberHomeShowsEarningsAndLeadsToRulesAndDailyLists() throws Exception {
        GoldMemberActivity home = memberHome();
        waitFor(() -> "18".equals(shown(home, R.id.tv_amount)));
        assertEquals("金牌会员", shown(home, R.id.common_title));
        assertEquals("1", shown(home, R.id.tv_invite_count));
        assertEquals(home.getString(R.string.gold_member_validity, daysAgo(-30)), shown(home, R.id.tv_validity));

        // the poster: first banner with the QR code of 22008, saved to the gallery
        File poster = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "miniparam_share0.jpg");
        poster.delete();
        home.findViewById(R.id.tv_save_pic).performClick();
        waitFor(poster::exists);

        // the rules from 9055
        home.findViewById(R.id.iv_gold_member_rules).performClick();
        GoldRulesActivity rules = open(GoldRulesActivity.class, started(home));
        waitFor(() -> text(screen(rules), "奖励满10元可提现。") != null);
        assertEquals("会员规则", shown(rules, R.id.common_title));

        // earnings per day (last 7 days), then one day's earnings
        home.findViewById(R.id.ll_earnings).performClick();
        GoldDetailActivity earnings = open(GoldDetailActivity.class, started(home));
        waitFor(() -> text(page(earnings, 0), daysAgo(1)) != null);
        assertEquals("明细", shown(earnings, R.id.common_title));
        View row = (View) text(page(earnings, 0), daysAgo(2)).getParent();
        assertEquals("9", ((TextView) row.findViewById(R.id.tv_amount)).getText().toString());
        row.findViewById(R.id.tv_detail).performClick();
        DayEarningsActivity day = open(DayEarningsActivity.class, started(earnings));
        waitFor(() -> text(screen(day), "读者乙") != null);
        assertEquals("收益明细", shown(day, R.id.common_title));
        assertEquals(day.getString(R.string.day_earnings_count, "1"), shown(day, R.id.tv_day_earnings_count));

        // invites per day: one friend 2 days ago, and who it was
        home.findViewById(R.id.ll_invite).performClick();
        GoldDetailActivity invites = open(GoldDetailActivity.class, started(home));
        waitFor(() -> text(page(invites, 1), daysAgo(2)) != null);
        assertTrue(text(page(invites, 1), daysAgo(1)) == null);
        ((View) text(page(invites, 1), daysAgo(2)).getParent()).findViewById(R.id.tv_detail).performClick();
        DayInviteActivity invite = open(DayInviteActivity.class, started(invites));
        waitFor(() -> text(screen(invite), "读者乙") != null);
        assertEquals("邀请明细", shown(invite, R.id.common_title));
        assertTrue(text(screen(invite), invite.getString(R.string.quotation_marks, "微信")) != null);
        assertEquals(invite.getString(R.string.day_invite_count, "1"), shown(invite, R.id.tv_day_invite_count));
    }

    private static View page(GoldDetailActivity a, int position) {
        android.support.v4.view.ViewPager pager = a.findViewById(R.id.viewpager);
        return ((com.ogaclejapan.smarttablayout.utils.v4.FragmentStatePagerItemAdapter) pager.getAdapter()).getPage(position).getView();
    }

    /** The balance (18) bounds the amount; a second withdrawal from a screen still showing the old balance is refused by the server. */
    @Test
    public void withdrawalIsBoundedByTheBalanceAndListed() throws Exception {
        GoldMemberActivity home = memberHome();
        waitFor(() -> "18".equals(shown(home, R.id.tv_current_forward_amount)));
        home.findViewById(R.id.ll_forward).performClick();
        Intent withdrawal = started(home);
        WithdrawalActivity stale = open(WithdrawalActivity.class, withdrawal);
        waitFor(() -> "可提现余额18元".equals(shown(stale, R.id.tv_balance)));

        WithdrawalActivity first = open(WithdrawalActivity.class, withdrawal);
        waitFor(() -> "可提现余额18元".equals(shown(first, R.id.tv_balance)));
        assertEquals("提现", shown(first, R.id.common_title));
        EditText amount = first.findViewById(R.id.edit_withdrawal_amount);
        amount.setText("19");
        assertFalse(first.findViewById(R.id.tv_withdrawal).isClickable());
        amount.setText("10");
        assertTrue(first.findViewById(R.id.tv_withdrawal).isClickable());
        first.findViewById(R.id.tv_withdrawal).performClick();
        waitFor(first::isFinishing);
        assertEquals("提现申请已提交", ShadowToast.getTextOfLatestToast());
        waitFor(() -> "8".equals(shown(home, R.id.tv_current_forward_amount)));

        ((EditText) stale.findViewById(R.id.edit_withdrawal_amount)).setText("10");
        stale.findViewById(R.id.tv_withdrawal).performClick();
        waitFor(() -> "提现金额超出可提现余额".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(stale.isFinishing());

        WithdrawalActivity again = open(WithdrawalActivity.class, withdrawal);
        waitFor(() -> text(screen(again), "审核中") != null);
        assertTrue(text(screen(again), again.getString(R.string.pay_yuan, "10")) != null);
        assertEquals("可提现余额8元", shown(again, R.id.tv_balance));
    }
}
