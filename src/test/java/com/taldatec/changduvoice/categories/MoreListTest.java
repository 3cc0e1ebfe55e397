/*
 * Tests two routes into MoreActivity against the local server. A category filter screen, opened by
 * jump link, sends a tapped tag to MoreActivity with the tag's id. That list shows the tag as
 * title, shows album rows, and opens the album detail. Lists built directly with
 * JumpUtil.getMoreListIntent are checked for a home card, for card id "0", and for the bookstore
 * type whose rows open the e-book detail.
 */
package com.taldatec.changduvoice.categories;

import static com.taldatec.changduvoice.TestViews.tap;
import static com.taldatec.changduvoice.TestViews.text;
import static com.taldatec.changduvoice.TestViews.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.bookstore.activity.BookstoreDetailActivity;
import com.taldatec.changduvoice.detail.DetailActivity;
import com.taldatec.changduvoice.utils.JumpUtil;
import com.taldatec.localserver.LocalServer;

import com.taldatec.net.data.constants.Constants;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Filter by category tags, a "more" list. */
@RunWith(RobolectricTestRunner.class)
public class MoreListTest {

    @Before
    public void setUp() {
        LocalServer.start();
    }

    @Test
    public void categoryTagOpensItsAlbumList() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // voicetype=4 with actionid=12004 routes to CategoriesActivity.
        Intent filter = JumpUtil.getJumpIntent(host, Constants.BASE_URL + "/link?voicetype=4&actionid=12004");
        final CategoriesActivity a = Robolectric.buildActivity(CategoriesActivity.class, filter).setup().get();
        final View grid = a.findViewById(R.id.grid_view);
        // The grid fills asynchronously, so the test waits for the tag before tapping it.
        waitFor(() -> text(grid, "相声") != null);
        tap(grid, "相声");
        Intent more = shadowOf(a).getNextStartedActivity();
        assertEquals(MoreActivity.class.getName(), more.getComponent().getClassName());
        // The tag's id reaches MoreActivity as the String extra "id", here "22".
        assertEquals("22", more.getStringExtra("id"));

        final MoreActivity list = Robolectric.buildActivity(MoreActivity.class, more).setup().get();
        final RecyclerView rows = list.findViewById(R.id.recycler_view);
        // The album row appearing shows that the list's data has been bound.
        waitFor(() -> text(rows, "笑谈人生") != null);
        assertEquals("相声", ((TextView) list.findViewById(R.id.common_title)).getText().toString());
        // The expected count text is built from the same R.string.collection resource with 6, so
        // the check follows the resource's format.
        assertNotNull(text(rows, list.getString(R.string.collection, 6)));
        tap(rows, "笑谈人生");
        // Read right after the tap with no wait, so the row's click must start the detail
        // synchronously.
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("104", detail.getStringExtra("BOOK_ID"));
    }

    @Test
    public void cardMoreListsTheCardsBooks() throws Exception {
        // Arguments are card id "home6", type "2" and 0. The list takes the card's name as its
        // title.
        final MoreActivity list = Robolectric.buildActivity(MoreActivity.class,
                JumpUtil.getMoreListIntent(RuntimeEnvironment.getApplication(), "home6", "2", 0)).setup().get();
        final RecyclerView rows = list.findViewById(R.id.recycler_view);
        waitFor(() -> text(rows, "小熊的森林") != null);
        assertEquals("今日推荐", ((TextView) list.findViewById(R.id.common_title)).getText().toString());

        // the play cover's last fallback (no default voice) asks card id 0: every album
        final RecyclerView all = Robolectric.buildActivity(MoreActivity.class,
                JumpUtil.getMoreListIntent(RuntimeEnvironment.getApplication(), "0", "2", 0)).setup().get().findViewById(R.id.recycler_view);
        // Titles from both card lists above must appear, so the test checks the "0" list holds
        // more than one card's albums.
        waitFor(() -> text(all, "星河夜话") != null && text(all, "雾港谜案") != null);

        // e-book lists use their own rows, which lead to the e-book detail
        final MoreActivity books = Robolectric.buildActivity(MoreActivity.class,
                JumpUtil.getMoreListIntent(RuntimeEnvironment.getApplication(), "41", JumpUtil.MORE_LIST_TYPE_BOOKSTORE, 0)).setup().get();
        final RecyclerView bookRows = books.findViewById(R.id.recycler_view);
        waitFor(() -> text(bookRows, "剑起青云") != null);
        tap(bookRows, "剑起青云");
        Intent detail = shadowOf(books).getNextStartedActivity();
        // Tapping an e-book row must start BookstoreDetailActivity rather than DetailActivity.
        assertEquals(BookstoreDetailActivity.class.getName(), detail.getComponent().getClassName());
    }
}
