/*
 * A Robolectric test that opens album 101's detail screen against the local server and waits for
 * its title. It taps the cover, captures the intent this starts and checks that it targets
 * PictureActivity with a cover URL. It then builds PictureActivity from that same intent and shows
 * that a tap on the photo view finishes it.
 */
package com.taldatec.changduvoice.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.TestViews;
import com.taldatec.changduvoice.album.AlbumDetailActivity;
import com.taldatec.localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The album's cover opens full-screen, and a tap closes the picture. */
@RunWith(RobolectricTestRunner.class)
public class PictureActivityTest {

    @Test
    public void coverOpensFullScreenAndTapCloses() throws Exception {
        LocalServer.start();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), AlbumDetailActivity.class).putExtra("BOOK_ID", "101");
        AlbumDetailActivity album = Robolectric.buildActivity(AlbumDetailActivity.class, open).setup().get();
        // The album title appearing shows the detail data has been loaded and bound, so the cover
        // is in place to be tapped.
        TestViews.waitFor(() -> TestViews.text(album.getWindow().getDecorView(), "星河夜话") != null);
        album.findViewById(R.id.iv_book).performClick();
        Intent intent = TestViews.started(album);
        assertEquals(PictureActivity.class.getName(), intent.getComponent().getClassName());
        // The picture's address travels in the PictureActivity.URL extra and ends with the album's
        // cover path.
        assertTrue(intent.getStringExtra(PictureActivity.URL).endsWith("/img/cover101.png"));

        // Built from the captured intent, so the activity receives exactly the URL extra the album
        // screen sent.
        PictureActivity picture = Robolectric.buildActivity(PictureActivity.class, intent).setup().get();
        // Not finishing before the tap, so the later assertion shows the tap itself closed the
        // screen.
        assertFalse(picture.isFinishing());
        picture.findViewById(R.id.photo_view).performClick();
        assertTrue(picture.isFinishing());
    }
}
