/*
 * Exercises SearchActivity against the local server. setUp builds a new activity for each test and
 * waits until five hot words are drawn. The first test follows a hot word to its results and the
 * album screen. It also checks the history order, that back hides the results, and that the clear
 * button empties the history and shows the empty notice. The second test covers suggestions while
 * typing, a search with no match that is still kept in the history, and an empty box that is
 * filled with the first hot word. The third test checks that a word searched at once keeps its
 * results and gets no suggestion list over them.
 */
package com.taldatec.changduvoice.search;

import static com.taldatec.changduvoice.TestViews.tap;
import static com.taldatec.changduvoice.TestViews.text;
import static com.taldatec.changduvoice.TestViews.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.album.AlbumDetailActivity;
import com.taldatec.localserver.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;

/** Hot words, suggestions while typing, results and the search history. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    /**
     * Assigned in setUp and shared by all tests; each test gets a newly built activity.
     */
    private SearchActivity activity;
    private ViewGroup hot;
    private ViewGroup history;

    @Before
    public void setUp() throws Exception {
        // The server is started before the activity is built, so the requests it sends on creation
        // have something to answer them.
        LocalServer.start();
        activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        hot = activity.findViewById(R.id.hot_search);
        history = activity.findViewById(R.id.history_search);
        // The hot words arrive asynchronously; every test relies on all five being present before
        // it starts.
        waitFor(() -> hot.getChildCount() == 5);
    }

    /**
     * Returns the labels of the container's children in display order; each child is cast to
     * TextView, so any other kind of child would throw.
     */
    private String[] tags(ViewGroup tags) {
        String[] s = new String[tags.getChildCount()];
        for (int i = 0; i < s.length; i++) s[i] = ((TextView) tags.getChildAt(i)).getText().toString();
        return s;
    }

    @Test
    public void hotWordSearchOpensTheAlbumAndIsRemembered() throws Exception {
        assertEquals("星河", ((TextView) hot.getChildAt(0)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_no_search_history).getVisibility());

        final XRecyclerView results = activity.findViewById(R.id.recycler_view);
        tap(hot, "星河");
        // Both conditions are needed: the results list becomes visible, and the matching album row
        // has been bound.
        waitFor(() -> results.isShown() && text(results, "星河夜话") != null);
        tap(results, "星河夜话");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AlbumDetailActivity.class.getName(), next.getComponent().getClassName());
        // The row passes its album id as BOOK_ID, here "101".
        assertEquals("101", next.getStringExtra("BOOK_ID"));

        // newest first, no duplicates
        tap(hot, "谜案");
        waitFor(() -> text(results, "雾港谜案") != null);
        // After searching "谜案" the history reads [谜案, 星河]; searching "星河" again moves it to the
        // front instead of adding a second entry, giving [星河, 谜案].
        tap(history, "星河");
        waitFor(() -> Arrays.equals(new String[]{"星河", "谜案"}, tags(history)));
        assertEquals(View.GONE, activity.findViewById(R.id.tv_no_search_history).getVisibility());

        // the first back leaves the results, the clear button empties the history
        activity.onBackPressed();
        // Back only hides the results here; the activity stays, so the history can still be
        // cleared afterwards.
        assertEquals(View.GONE, results.getVisibility());
        activity.findViewById(R.id.tv_clear).performClick();
        assertEquals(0, history.getChildCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_no_search_history).getVisibility());
    }

    @Test
    public void typingSuggestsAndEmptyBoxSearchesTheHint() throws Exception {
        final EditText box = activity.findViewById(R.id.eit_search);
        final XRecyclerView words = activity.findViewById(R.id.associative_view);
        // Setting the text starts the suggestion lookup without any search action.
        box.setText("雾");
        waitFor(() -> words.isShown() && text(words, "雾港谜案") != null);
        // the suggested book row leads to the album
        tap(words, "雾港谜案");
        // A suggested book row opens the album directly, here book "102".
        assertEquals("102", shadowOf(activity).getNextStartedActivity().getStringExtra("BOOK_ID"));

        // nothing matches: an empty page, but the keyword is kept in the history
        box.setText("不存在的书");
        // Calling onEditorAction with IME_ACTION_SEARCH stands in for the keyboard's search key.
        activity.onEditorAction(box, EditorInfo.IME_ACTION_SEARCH, null);
        final View loading = activity.findViewById(R.id.loading_view);
        // Tapping the suggestion above added nothing to the history, so its single entry is this
        // unmatched keyword.
        waitFor(() -> history.getChildCount() == 1);
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertNull(text(activity.findViewById(R.id.recycler_view), "星河夜话"));

        // an empty box searches the first hot word
        box.setText("");
        // With the box empty, the search takes the first hot word and writes it into the box
        // before searching.
        activity.onEditorAction(box, EditorInfo.IME_ACTION_SEARCH, null);
        assertEquals("星河", box.getText().toString());
        waitFor(() -> text(activity.findViewById(R.id.recycler_view), "星河夜话") != null);
    }

    @Test
    public void wordSearchedAsSoonAsTypedKeepsItsResults() throws Exception {
        final EditText box = activity.findViewById(R.id.eit_search);
        final XRecyclerView results = activity.findViewById(R.id.recycler_view);
        box.setText("雾");
        activity.onEditorAction(box, EditorInfo.IME_ACTION_SEARCH, null);
        waitFor(() -> text(results, "雾港谜案") != null);
        // the suggestion lookup the typing started is not sent, nor shown over the results
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, results.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.associative_view).getVisibility());
    }
}
