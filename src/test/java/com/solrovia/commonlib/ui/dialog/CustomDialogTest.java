/*
 * Checks under Robolectric that a CustomDialog shown over a resumed plain activity is showing,
 * puts its message text into the libui_message view, and leaves the libui_topPanel view visible
 * once a title has been set.
 */
package com.solrovia.commonlib.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.solrovia.commonlib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CustomDialogTest {

    @Test
    public void showsTitleAndMessageFromTheLayout() {
        // setup() drives the activity through create, start and resume, so the dialog has a live
        // window to show in.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CustomDialog dialog = new CustomDialog(activity);
        dialog.setTitle("Delete");
        dialog.setMessage("Delete this book?");
        dialog.show();

        assertTrue(dialog.isShowing());
        assertEquals("Delete this book?", ((TextView) dialog.findViewById(R.id.libui_message)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.libui_topPanel).getVisibility());
    }
}
