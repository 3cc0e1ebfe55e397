/*
 * Opens a small GBK text file in TextViewerActivity under Robolectric, then follows the listen
 * button into text to speech. The test adds a Chinese voice, opens the reader, shows its menu and
 * taps listen. It then completes the engine's initialisation by hand and checks what was spoken
 * and which role buttons appear.
 */
package com.tormelin.bookplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioGroup;

import com.dravonia.lib.R;
import com.tormelin.bookread.text.TextViewerActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

/** The reader's listen button speaks the page through the text-to-speech engine. */
@RunWith(RobolectricTestRunner.class)
public class ListenBookTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private TextViewerActivity open() throws Exception {
        // Registers block counts for both storage roots, so any free-space query made while the
        // book opens gets nonzero figures.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
        File f = tmp.newFile("listen.txt");
        FileOutputStream out = new FileOutputStream(f);
        out.write("第一章 开始\r\n春眠不觉晓，处处闻啼鸟。\r\n".getBytes("GBK"));
        out.close();
        // The reader takes the file's path from the absolutePath extra.
        Intent read = new Intent().putExtra("absolutePath", f.getAbsolutePath());
        TextViewerActivity viewer = Robolectric.buildActivity(TextViewerActivity.class, read).setup().get();
        // Up to 50 rounds of a 20 ms real sleep followed by a looper idle, about one second in
        // all. This lets work finished on other threads post its results back and have them run.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // the screen draws the page once, which lays it out
        View screen = viewer.getWindow().getDecorView();
        // The decor view is drawn once into a bitmap of its own size, and the idle after it runs
        // anything the drawing posted.
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        shadowOf(Looper.getMainLooper()).idle();
        return viewer;
    }

    @Test
    public void listenSpeaksThePage() throws Exception {
        // The voice is added before the reader creates its engine, so the engine can list a
        // Chinese voice.
        ShadowTextToSpeech.addVoice(new Voice("zh-cn-local", Locale.CHINA, Voice.QUALITY_NORMAL, Voice.LATENCY_NORMAL, false, null));
        TextViewerActivity viewer = open();
        // the reader's menu holds the listen button
        viewer.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        shadowOf(Looper.getMainLooper()).idle();
        View listen = viewer.findViewById(R.id.btn_listen);
        assertTrue(listen.isShown());
        listen.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertNotNull(tts);
        // The shadow engine does not report initialisation by itself, so the test calls the stored
        // listener with SUCCESS.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // the engine's answer reaches the player: it lists the voices and starts speaking
        shadowOf(Looper.getMainLooper()).runOneTask();
        String spoken = shadowOf(tts).getLastSpokenText();
        assertNotNull(spoken);
        // The spoken text is passed as the failure message and must include the poem line from the
        // file.
        assertTrue(spoken, spoken.contains("春眠不觉晓"));
        RadioGroup roles = viewer.findViewById(R.id.tts_role_group);
        // the engine's voice and "add a voice" are offered as roles
        assertEquals(2, roles.getChildCount());
    }
}
