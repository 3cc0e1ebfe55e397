package com.taldatec.changduvoice.album;

import static com.taldatec.changduvoice.TestViews.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.taldatec.changduvoice.TestViews;
import com.taldatec.changduvoice.detail.DetailActivity;
import com.taldatec.localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** C2: the album screen shows the album and its chapter list; a chapter opens the player at that chapter. */
@RunWith(RobolectricTestRunner.class)
public class AlbumDetailTest {

    @Test
    public void chapterListOpensTheChosenChapter() throws Exception {
        LocalServer.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlbumDetailActivity.class);
        intent.putExtra("BOOK_ID", "103");
        final Activity album = Robolectric.buildActivity(AlbumDetailActivity.class, intent).setup().get();
        for (int i = 0; i < 150 && findText(album.getWindow().getDecorView(), "第3集 隋唐演义") == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertEquals("隋唐演义", ((TextView) album.findViewById(com.taldatec.changduvoice.R.id.tv_name)).getText().toString());
        View chapter = findText(album.getWindow().getDecorView(), "第3集 隋唐演义");
        assertNotNull(chapter);
        ((View) chapter.getParent()).performClick();
        Intent next = shadowOf(album).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(DetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("103", next.getStringExtra("BOOK_ID"));
        assertEquals("3", next.getStringExtra("BOOK_INDEX"));
    }

    /** A row of the recommendation tab is tapped as a whole (the row layout is what the adapter listens on). */
    @Test
    public void recommendationOpensThatAlbum() throws Exception {
        LocalServer.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlbumDetailActivity.class);
        intent.putExtra("BOOK_ID", "103");
        final Activity album = Robolectric.buildActivity(AlbumDetailActivity.class, intent).setup().get();
        TestViews.waitFor(() -> TestViews.text(album.getWindow().getDecorView(), "雾港谜案") != null);
        TestViews.tap(album.getWindow().getDecorView(), "雾港谜案");
        Intent next = TestViews.started(album);
        assertNotNull(next);
        assertEquals(DetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("102", next.getStringExtra("BOOK_ID"));
    }
}
