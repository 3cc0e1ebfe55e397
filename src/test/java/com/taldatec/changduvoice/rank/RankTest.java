/*
 * Hosts RankFragment in a plain FragmentActivity backed by the local server and polls until the
 * fetched rankings are drawn. Tapping the full-ranking entry must start MoreRankActivity with
 * rankType "1". That activity is then built from the same intent, so it gets the same extra. It
 * must show four category pages under the ranking's title. Tapping a category tag moves the pager
 * to that page, which lists its own albums and leaves out albums from other categories.
 */
package com.taldatec.changduvoice.rank;

import static com.taldatec.changduvoice.TestViews.tap;
import static com.taldatec.changduvoice.TestViews.text;
import static com.taldatec.changduvoice.TestViews.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.taldatec.changduvoice.R;
import com.taldatec.localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The ranking tab, then a whole ranking split into category tabs. */
@RunWith(RobolectricTestRunner.class)
public class RankTest {

    @Test
    public void rankingTabLeadsToTheWholeRanking() throws Exception {
        LocalServer.start();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RankFragment ranks = new RankFragment();
        // commitNow attaches the fragment synchronously, so getView on the next line already
        // returns its layout.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, ranks).commitNow();
        final View page = ranks.getView();
        waitFor(() -> text(page, "热播榜") != null);
        // the play ranking starts with the most played album
        assertNotNull(text(page, "隋唐演义"));

        tap(page, "完整榜单");
        // The intent the tap launched, read from the host's record of started activities.
        Intent more = shadowOf(host).getNextStartedActivity();
        assertEquals(MoreRankActivity.class.getName(), more.getComponent().getClassName());
        assertEquals("1", more.getStringExtra("rankType"));

        // Built from the captured intent, so rankType "1" reaches the new screen exactly as the
        // tap sent it.
        final MoreRankActivity a = Robolectric.buildActivity(MoreRankActivity.class, more).setup().get();
        final ViewPager pager = a.findViewById(R.id.viewpager);
        // The adapter appears only after the server answers, so both a non-null adapter and four
        // pages are awaited.
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 4);
        assertEquals("热播榜", ((TextView) a.findViewById(R.id.common_title)).getText().toString());
        waitFor(() -> text(pager.getChildAt(0), "隋唐演义") != null);

        // a category tab keeps to its own albums
        tap(a.findViewById(R.id.fl_tags), "相声评书");
        // The tapped tag is the third category, which selects page index 2.
        waitFor(() -> pager.getCurrentItem() == 2);
        // A one-slot array lets the lambda below store the page it finds.
        final View[] tab = new View[1];
        waitFor(() -> {
            // Every child is searched because the pager also keeps neighbouring pages as children,
            // so a child's index need not match the page index.
            for (int i = 0; i < pager.getChildCount(); i++) {
                if (text(pager.getChildAt(i), "笑谈人生") != null) tab[0] = pager.getChildAt(i);
            }
            return tab[0] != null;
        });
        // Checked on the very page that showed the category's album, so another category's album
        // must be absent from it.
        assertNull(text(tab[0], "星河夜话"));
    }
}
