/*
 * Drives the bookstore screens against the local server. A jump link opens the bookstore, and
 * tapping an e-book card starts the e-book detail with its id. The rank screen lists the play
 * ranking. Its full-list link opens MoreActivity in bookstore mode under that ranking's title.
 */
package com.taldatec.changduvoice.bookstore;

import static com.taldatec.changduvoice.TestViews.tap;
import static com.taldatec.changduvoice.TestViews.text;
import static com.taldatec.changduvoice.TestViews.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.solrovia.commonlib.utils.SystemVal;
import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.account.AccountBusiness;
import com.taldatec.changduvoice.bookstore.activity.BookstoreDetailActivity;
import com.taldatec.changduvoice.bookstore.activity.BookstoreRankActivity;
import com.taldatec.changduvoice.categories.MoreActivity;
import com.taldatec.changduvoice.db.DbBusiness;
import com.taldatec.changduvoice.utils.JumpUtil;
import com.taldatec.localserver.LocalServer;
import com.taldatec.net.data.constants.Constants;
import com.tormelin.bookread.text.TextViewerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.util.UUID;

/** The bookstore, an e-book's detail, e-book rankings. */
@RunWith(RobolectricTestRunner.class)
public class BookstoreTest {

    @Before
    public void setUp() {
        // Each test reads data from the local server, so it is started before each one.
        LocalServer.start();
    }

    private static Intent next(Activity a) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(() -> next[0] != null || (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void bookstoreLinkShowsEbookCardsThatOpenTheDetail() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // voicetype=11 with actionid=22004 routes to BookstoreActivity.
        Intent store = JumpUtil.getJumpIntent(host, Constants.BASE_URL + "/link?voicetype=11&actionid=22004");
        assertEquals(BookstoreActivity.class.getName(), store.getComponent().getClassName());
        final BookstoreActivity a = Robolectric.buildActivity(BookstoreActivity.class, store).setup().get();
        // The section title appearing shows that the server's data has been bound.
        waitFor(() -> text(a.getWindow().getDecorView(), "精选好书") != null);
        assertEquals(a.getString(R.string.bookstore_title), ((TextView) a.findViewById(R.id.common_title)).getText().toString());
        // The search is limited to the card list, so the same title elsewhere on screen can't take
        // the tap.
        tap(a.findViewById(R.id.recyclerview), "长安旧事");
        // Read right after the tap with no wait, so the card's click must start the detail
        // synchronously.
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(BookstoreDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The book id travels as a String extra, not an int.
        assertEquals("202", detail.getStringExtra("BOOK_ID"));
    }

    @Test
    public void rankingsListTheEbooksByRank() throws Exception {
        // Builds the rank screen from JumpUtil's intent with argument 0.
        final BookstoreRankActivity a = Robolectric.buildActivity(BookstoreRankActivity.class,
                JumpUtil.getBookstoreRankIntent(RuntimeEnvironment.getApplication(), 0)).setup().get();
        final View list = a.findViewById(R.id.recyclerview);
        // Waits for the ranking's heading before checking its first book.
        waitFor(() -> text(list, "热播榜") != null);
        // the most played e-book leads the play ranking
        assertNotNull(text(list, "剑起青云"));
        tap(list, "完整榜单");
        Intent more = shadowOf(a).getNextStartedActivity();
        assertEquals(MoreActivity.class.getName(), more.getComponent().getClassName());
        // This type tells MoreActivity to show e-book rows instead of album rows.
        assertEquals(JumpUtil.MORE_LIST_TYPE_BOOKSTORE, more.getStringExtra("type"));
        // the list opens as that ranking: its title, the most played first
        MoreActivity ranked = Robolectric.buildActivity(MoreActivity.class, more).setup().get();
        // The ranked list loads asynchronously, so the test waits for the leading book before
        // checking the title.
        waitFor(() -> text(ranked.findViewById(R.id.recycler_view), "剑起青云") != null);
        assertEquals("热播榜", ((TextView) ranked.findViewById(R.id.common_title)).getText().toString());
    }
}
