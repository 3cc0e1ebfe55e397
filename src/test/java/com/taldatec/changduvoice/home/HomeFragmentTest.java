/*
 * Robolectric tests that host HomeFragment in a bare FragmentActivity and drive it against the
 * local server. show() builds a new host on each call and keeps it in the host field, so
 * shadowOf(host) afterwards reads the intents started from the latest fragment. The first test
 * checks the rendered cards, the six card entries stored in DbBusiness, and the targets of two
 * taps. The second stops the server to check the cached path and the retry button, and starts the
 * server again in finally.
 */
package com.taldatec.changduvoice.home;

import static com.taldatec.changduvoice.TestViews.tap;
import static com.taldatec.changduvoice.TestViews.text;
import static com.taldatec.changduvoice.TestViews.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.card.bean.CardListData;
import com.taldatec.changduvoice.db.DbBusiness;
import com.taldatec.changduvoice.detail.DetailActivity;
import com.taldatec.changduvoice.rank.MoreRankActivity;
import com.taldatec.localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The home feed's cards, cached for the next start, leading to albums and lists. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    private FragmentActivity host;

    /**
     * Each call replaces host, so intents started from an earlier fragment are no longer read
     * through shadowOf(host). commitNow attaches the fragment synchronously, so getView() is
     * non-null when this returns.
     */
    private HomeFragment show() {
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        HomeFragment home = new HomeFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();
        return home;
    }

    @Test
    public void feedShowsTheCardsAndOpensAlbumsAndLists() throws Exception {
        LocalServer.start();
        HomeFragment home = show();
        final View list = home.getView().findViewById(R.id.recyclerview);
        // The cards arrive asynchronously from the server, so the test polls for the
        // recommendation heading before checking anything.
        waitFor(() -> text(list, "热门推荐") != null);
        assertEquals(View.GONE, home.getView().findViewById(R.id.loading_view).getVisibility());
        // each categories row draws its own entries: four, then 全部分类 alone
        assertEquals(4, ((ViewGroup) text(list, "都市言情").getParent().getParent().getParent()).getChildCount());

        // The feed is stored under the class name of CardListData as its key: six entries, with
        // 限时免费 at index 3.
        List<CardListData> cached = DbBusiness.getInstance().getArray(CardListData.class.getName(), CardListData.class);
        assertEquals(6, cached.size());
        assertEquals("限时免费", cached.get(3).getTitle());

        // the first of the play ranking is the most played album
        tap(list, "隋唐演义");
        Intent detail = shadowOf(host).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("103", detail.getStringExtra("BOOK_ID"));

        tap(list, "更多");
        Intent more = shadowOf(host).getNextStartedActivity();
        assertEquals(MoreRankActivity.class.getName(), more.getComponent().getClassName());
        assertEquals("1", more.getStringExtra("rankType"));
    }

    @Test
    public void withoutServerTheCachedCardsStayElseRetryIsOffered() throws Exception {
        LocalServer.start();
        final View first = show().getView();
        waitFor(() -> text(first, "热门推荐") != null);
        // The server is stopped only after the first load has filled the cache, so the next
        // fragment has cached cards to show.
        LocalServer.stop();
        try {
            // the cached cards show at once and stay when the request fails
            final HomeFragment cached = show();
            waitFor(() -> text(cached.getView(), "热门推荐") != null);
            final View loading = cached.getView().findViewById(R.id.loading_view);
            waitFor(() -> loading.getVisibility() == View.GONE);
            assertNotNull(text(cached.getView(), "热门推荐"));

            // nothing cached: the page offers a retry, which loads once the server answers
            DbBusiness.getInstance().deleteObject(CardListData.class.getName());
            final HomeFragment none = show();
            final View retry = none.getView().findViewById(R.id.lv_btn);
            waitFor(retry::isShown);
            LocalServer.start();
            // as a user would, tap retry while it is offered
            waitFor(() -> {
                if (retry.isShown()) retry.performClick();
                return text(none.getView(), "热门推荐") != null;
            });
        } finally {
            // Runs whatever failed above, so later tests never find the server stopped.
            LocalServer.start();
        }
    }
}
