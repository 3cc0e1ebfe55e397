/*
 * Tests the category grid fragment and the category tab screen against the local server. Tapping a
 * category starts TwoClassifyActivity and records the category in ClassifyBusiness's history. That
 * screen pages the sub-categories, and its tag menu switches pages. Closing it brings the grid
 * back with the category in its history row. A second test feeds ClassifyBusiness.onStartActivity
 * directly to check the history's order, its size limit and its handling of repeats.
 */
package com.taldatec.changduvoice.classify;

import static com.taldatec.changduvoice.TestViews.tap;
import static com.taldatec.changduvoice.TestViews.text;
import static com.taldatec.changduvoice.TestViews.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.classify.bean.ClassifyBean;
import com.taldatec.changduvoice.classify.twoclassify.TwoClassifyActivity;
import com.taldatec.changduvoice.detail.DetailActivity;
import com.taldatec.localserver.LocalServer;

import com.taldatec.net.data.constants.Constants;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The category grid, then a category's tabs with their paged album lists. */
@RunWith(RobolectricTestRunner.class)
public class ClassifyTest {

    /**
     * Fakes a tap at the item's centre. It sends DOWN and then UP 50 ms later through the list,
     * not the item, so the list's own touch handling sees the gesture. The item's left and top are
     * relative to its parent, so the item must be a direct child of list.
     */
    private static void touch(View list, View item) {
        float x = item.getLeft() + item.getWidth() / 2f, y = item.getTop() + item.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void categoryOpensItsTabsAndIsRemembered() throws Exception {
        LocalServer.start();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ClassifyFragment grid = new ClassifyFragment();
        // commitNow attaches the fragment synchronously, so getView is non-null on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, grid).commitNow();
        final View page = grid.getView();
        waitFor(() -> text(page, "悬疑推理") != null);
        // e-book categories come as "others"
        assertNotNull(text(page, "电子书"));

        tap(page, "悬疑推理");
        Intent tabs = shadowOf(host).getNextStartedActivity();
        assertEquals(TwoClassifyActivity.class.getName(), tabs.getComponent().getClassName());
        assertEquals("12", tabs.getStringExtra(TwoClassifyActivity.CLASSIFY_ID));
        // The tapped category goes to the front of the history as soon as it is tapped.
        assertEquals("悬疑推理", ClassifyBusiness.getHistory().get(0).getName());

        ActivityController<TwoClassifyActivity> c = Robolectric.buildActivity(TwoClassifyActivity.class, tabs).setup();
        final TwoClassifyActivity a = c.get();
        final ViewPager pager = a.findViewById(R.id.viewpager);
        // The pager gets its adapter asynchronously. The category is expected to have two
        // sub-category pages.
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
        assertEquals("有声小说", ((TextView) a.findViewById(R.id.common_title)).getText().toString());
        // The tab screen opens on page 1, the sub-category the link pointed to, not page 0.
        assertEquals(1, pager.getCurrentItem());
        waitFor(() -> text(pager, "雾港谜案") != null);

        // the tag menu switches to the other sub-category
        a.findViewById(R.id.iv_open).performClick();
        final View menu = a.findViewById(R.id.drag_recycler_view);
        waitFor(() -> text(menu, "都市言情") != null);
        View item = text(menu, "都市言情");
        while (item.getParent() != menu) item = (View) item.getParent();
        touch(menu, item);
        waitFor(() -> pager.getCurrentItem() == 0 && text(pager, "星河夜话") != null);
        // Choosing from the tag menu also hides the menu drawer.
        assertEquals(View.GONE, a.findViewById(R.id.menu_drawer).getVisibility());

        tap(pager, "星河夜话");
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("101", detail.getStringExtra("BOOK_ID"));

        // back on the grid, the recently used category shows first
        c.pause().stop().destroy();
        waitFor(() -> text(page.findViewById(R.id.history_tag), "悬疑推理") != null);
    }

    /**
     * Builds a category whose link uses voicetype=4 with actionid=12003 and carries the id and
     * type=1.
     */
    private static ClassifyBean category(int id, String name) {
        ClassifyBean b = new ClassifyBean();
        b.setId(id);
        b.setName(name);
        b.setUrl(Constants.BASE_URL + "/link?voicetype=4&actionid=12003&id=" + id + "&type=1");
        return b;
    }

    @Test
    public void historyKeepsTheThreeLatestWithoutRepeats() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // History after three visits, newest first: [21, 12, 11].
        ClassifyBusiness.onStartActivity(host, category(11, "都市言情"));
        ClassifyBusiness.onStartActivity(host, category(12, "悬疑推理"));
        ClassifyBusiness.onStartActivity(host, category(21, "评书"));
        // a repeat visit moves to the front, a fourth one pushes the oldest out
        ClassifyBusiness.onStartActivity(host, category(11, "都市言情"));
        ClassifyBusiness.onStartActivity(host, category(31, "童话"));
        StringBuilder names = new StringBuilder();
        for (ClassifyBean b : ClassifyBusiness.getHistory()) names.append(b.getName()).append(' ');
        assertEquals("童话 都市言情 评书 ", names.toString());

        // a link that leads nowhere is not remembered
        ClassifyBean none = category(41, "玄幻");
        // actionid=99999 is not a route, so this category must leave the history unchanged.
        none.setUrl(Constants.BASE_URL + "/link?voicetype=4&actionid=99999");
        ClassifyBusiness.onStartActivity(host, none);
        assertEquals("童话", ClassifyBusiness.getHistory().get(0).getName());
    }
}
