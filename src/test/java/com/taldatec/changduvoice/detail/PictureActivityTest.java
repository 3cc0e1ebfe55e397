package com.taldatec.changduvoice.detail;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.taldatec.changduvoice.R;

import com.taldatec.net.data.constants.Constants;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** F7: a picture shown full-screen closes with a tap. */
@RunWith(RobolectricTestRunner.class)
public class PictureActivityTest {

    @Test
    public void tapClosesThePicture() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PictureActivity.class)
                .putExtra(PictureActivity.URL, Constants.BASE_URL + "/img/cover101.png");
        PictureActivity picture = Robolectric.buildActivity(PictureActivity.class, intent).setup().get();
        assertFalse(picture.isFinishing());
        picture.findViewById(R.id.photo_view).performClick();
        assertTrue(picture.isFinishing());
    }
}
