package com.tormelin.bookread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.dravonia.lib.R;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.setting.SettingContent;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** Reading starts the eye-rest timer chosen in the settings; the rest screen can send the reader to listening. */
@RunWith(RobolectricTestRunner.class)
public class EyestrainTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void stopTimer() {
        EyestrainHelper.cleanEyestrain();
    }

    private ActivityController<TextViewerActivity> read(int eyestrainType) throws Exception {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
        File f = tmp.newFile("rest.txt");
        FileOutputStream out = new FileOutputStream(f);
        out.write("第一章 开始\r\n春眠不觉晓，处处闻啼鸟。\r\n".getBytes("GBK"));
        out.close();
        // the chosen reading time is read by the reader's start, so it is set before
        SettingContent.getInstance().setEyestrainType(eyestrainType);
        ActivityController<TextViewerActivity> reader = Robolectric.buildActivity(TextViewerActivity.class,
                new Intent().putExtra("absolutePath", f.getAbsolutePath())).setup();
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // the screen draws the page once, which lays it out
        View page = reader.get().getWindow().getDecorView();
        page.draw(new Canvas(Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888)));
        return reader;
    }

    @Test
    public void restScreenSwitchesToListening() throws Exception {
        ActivityController<TextViewerActivity> reader = read(1);
        // the timer is set on a thread of its own
        for (int i = 0; i < 100 && !EyestrainHelper.isRunning; i++) Thread.sleep(20);
        assertTrue(EyestrainHelper.isRunning);

        // the 15 minutes are up: the timer's message opens the rest screen over the reader
        EyestrainHelper.startSafeguard();
        Intent rest = shadowOf(reader.get()).getNextStartedActivity();
        assertEquals(EyestrainActivity.class.getName(), rest.getComponent().getClassName());
        EyestrainActivity screen = Robolectric.buildActivity(EyestrainActivity.class, rest).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.panel_listen_goto).getVisibility());

        screen.findViewById(R.id.btn_listen_goto).performClick();
        assertTrue(screen.isFinishing());
        assertTrue(EyestrainHelper.isEyestrainGoto());
        // back in the reader, the request is taken once (the reader presses its listen button)
        reader.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(EyestrainHelper.isEyestrainGoto());
    }

    @Test
    public void noTimerWhenTheReminderIsOff() throws Exception {
        read(0);
        assertFalse(EyestrainHelper.isRunning);
    }
}
