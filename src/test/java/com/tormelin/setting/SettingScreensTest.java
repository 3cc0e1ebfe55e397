/*
 * Robolectric tests that drive the reader's settings screens by clicking views, draining the main
 * looper, and then checking which activity was started or what SettingContent and ScreenHelper now
 * hold. follow() is the shared step between screens: after a click it takes the started intent
 * from the source activity, checks its class and builds that activity. openReader() writes a small
 * text book into the temporary folder and opens TextViewerActivity on it, and ReadingSettingsTest
 * uses it too. Tests that open SettingAll or TypefaceActivity first register a binder for
 * DownloadManagerService, because Robolectric only connects bindService to a service that is
 * registered this way.
 */
package com.tormelin.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dravonia.lib.R;
import com.taldatec.changduvoice.TestViews;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.changdulib.util.storage.StorageUtils;
import com.tormelin.common.view.ScaleBar;
import com.tormelin.download.DownloadManagerService;
import com.tormelin.setting.power.ScreenHelper;
import com.tormelin.setting.color.ColorPickerActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;

/** The reader's "more settings" opens the settings screen, and each of its sub-screens opens. */
@RunWith(RobolectricTestRunner.class)
public class SettingScreensTest {

    /**
     * JUnit gives each test its own fresh folder and deletes it afterwards, so the book that
     * openReader writes never carries over between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Returns the new screen typed as the expected class, so callers can chain straight into its
     * views; it consumes one started intent, so each click must be followed before the next click
     * on the same activity.
     */
    private static <T extends Activity> T follow(Activity from, Class<T> expected) {
        // Click handlers may post their startActivity to the main looper, so the looper is drained
        // before the recorded intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        // setup() takes the activity through create, start and resume with the captured intent,
        // the way a real launch would.
        T screen = Robolectric.buildActivity(expected, next).setup().get();
        // Work posted while the screen was created runs here, so a screen that finishes itself
        // during that work is caught by the check below, which names the class in its failure
        // message.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(expected.getName(), screen.isFinishing());
        return screen;
    }

    /** Opens the reader on a one-chapter book in tmp. */
    static TextViewerActivity openReader(TemporaryFolder tmp) throws Exception {
        // Gives both storage roots 100000 free blocks, so the reader's free-space checks pass on
        // Robolectric's empty file system.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
        File f = tmp.newFile("book.txt");
        FileOutputStream out = new FileOutputStream(f);
        // The book is written as GBK bytes with CRLF line ends: a heading line and one body line.
        out.write("第一章 开始\r\n这是正文。\r\n".getBytes("GBK"));
        out.close();
        // The reader is told which file to open through the "absolutePath" extra, the same extra
        // that ReadOnlineTest reads back from the intent the app starts.
        TextViewerActivity viewer = Robolectric.buildActivity(TextViewerActivity.class,
                new Intent().putExtra("absolutePath", f.getAbsolutePath())).setup().get();
        // Drains the loading the reader posts while it starts, so callers can find its views and
        // its settings panel at once.
        shadowOf(Looper.getMainLooper()).idle();
        return viewer;
    }

    @Test
    public void everySettingScreenOpens() throws Exception {
        // the settings screen binds the download service (font downloads): Robolectric starts no service itself
        Intent bind = new Intent(RuntimeEnvironment.getApplication(), DownloadManagerService.class);
        // The binder comes from a real DownloadManagerService that is created here, so
        // SettingAll's bindService call connects to a working service.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(),
                Robolectric.buildService(DownloadManagerService.class, bind).create().get().onBind(bind));
        TextViewerActivity viewer = openReader(tmp);

        viewer.findViewById(R.id.more_setting).performClick();
        // Each click is paired with follow(all, ...) before the next click, because every follow
        // takes the oldest started intent from SettingAll.
        SettingAll all = follow(viewer, SettingAll.class);
        all.findViewById(R.id.label_font_style).performClick();
        follow(all, TypefaceActivity.class);
        all.findViewById(R.id.label_font_type).performClick();
        follow(all, SettingFontType.class);
        all.findViewById(R.id.typeset_setting_layout).performClick();
        SettingTypeSet typeset = follow(all, SettingTypeSet.class);
        // a margin moved there is kept for the reader
        ((SeekBar) typeset.findViewById(R.id.seekbar_padding_left)).setProgress(20);
        // Progress 20 on the left-padding bar is stored as a margin of 20, with no scaling in
        // between.
        assertEquals(20, SettingContent.getInstance().getMarginLeft());
        all.findViewById(R.id.read_setting_layout).performClick();
        follow(all, SettingReadUIActivity.class);

        // a cached file makes the cache screen open (with none, a toast says so)
        File cached = new File(StorageUtils.getAbsolutePath("/temp/"), "old.tmp");
        // The temp directory may not exist yet on the test file system, so it is created before
        // the file is written.
        cached.getParentFile().mkdirs();
        FileOutputStream old = new FileOutputStream(cached);
        // 100 zero bytes give the cache a nonzero size to report.
        old.write(new byte[100]);
        old.close();
        all.findViewById(R.id.layout_clear_cache).performClick();
        follow(all, ClearCacheActivity.class);

        // the colour scheme list's last item, long pressed, chooses a background
        GridView scheme = viewer.findViewById(R.id.scheme);
        // In ReadingSettingsTest this grid holds 13 items, which would make the last index 12.
        int last = scheme.getCount() - 1;
        // getView with a null convertView builds a new item view from the adapter, so the long
        // press reaches the adapter's own listener without the grid being laid out.
        scheme.getAdapter().getView(last, null, scheme).findViewById(R.id.magazinemanagerimage).performLongClick();
        BackgroundChooseActivity background = follow(viewer, BackgroundChooseActivity.class);
        background.findViewById(R.id.picker_color).performClick();
        follow(background, ColorPickerActivity.class);
    }

    @Test
    public void fontScreenAsksTheServerForItsFonts() throws Exception {
        // no server runs here: the font list is asked for and its failure is told
        Intent bind = new Intent(RuntimeEnvironment.getApplication(), DownloadManagerService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(),
                Robolectric.buildService(DownloadManagerService.class, bind).create().get().onBind(bind));
        // Built with no intent, the font screen starts its request to the server at once.
        Robolectric.buildActivity(TypefaceActivity.class).setup();
        // Waits up to 50 rounds of 100 ms, about 5 seconds, in real time, because the failing
        // request completes off the main thread; each round drains the looper so that the toast
        // gets posted.
        for (int i = 0; i < 50 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("获取详情失败", ShadowToast.getTextOfLatestToast());
    }

    /** The background chooser, with a picture skin chosen, opens again when the phone is turned. */
    @Test
    public void backgroundChooserWithAPictureSkinSurvivesTurning() throws Exception {
        TextViewerActivity viewer = openReader(tmp);
        GridView scheme = viewer.findViewById(R.id.scheme);
        // The same long press on the last skin as in everySettingScreenOpens, which starts the
        // background chooser.
        scheme.getAdapter().getView(scheme.getCount() - 1, null, scheme).findViewById(R.id.magazinemanagerimage).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        ActivityController<BackgroundChooseActivity> background = Robolectric.buildActivity(BackgroundChooseActivity.class,
                shadowOf(viewer).getNextStartedActivity()).setup();
        // Selects the chooser's "纸张" tab, giving it a picture skin state to save and restore.
        TestViews.tap(background.get().findViewById(R.id.tablelayout), "纸张");
        // recreate() destroys the activity and builds a new one from its saved instance state, as
        // a rotation does.
        background.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // The check runs on the new instance, since background.get() now returns the recreated
        // activity.
        assertNotNull(TestViews.text(background.get().findViewById(R.id.tablelayout), "纸张"));
    }

    @Test
    public void pageTurnModeChosenInTypesetIsKeptBackInTheSettings() {
        // the up-down page turn, chosen on the typeset screen, is still set back on the settings screen
        Intent bind = new Intent(RuntimeEnvironment.getApplication(), DownloadManagerService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(),
                Robolectric.buildService(DownloadManagerService.class, bind).create().get().onBind(bind));
        // A controller rather than the activity alone, so the test can pause and resume SettingAll
        // around the typeset screen.
        ActivityController<SettingAll> all = Robolectric.buildActivity(SettingAll.class).setup();
        // Mode 1 is the default that this test expects before the change.
        assertEquals(1, SettingContent.getInstance().getPageturningMode());
        all.get().findViewById(R.id.typeset_setting_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(all.get()).getNextStartedActivity();
        // The lifecycle calls follow a real hand-over: SettingAll pauses, the typeset screen comes
        // up, then it pauses, SettingAll resumes, and only then does the typeset screen stop and
        // get destroyed.
        all.pause();
        ActivityController<SettingTypeSet> typeset =
                Robolectric.buildActivity(SettingTypeSet.class, next).setup();
        // Choosing up-down page turning stores mode 0, as the check at the end of the test shows.
        typeset.get().findViewById(R.id.btn_turn_page_ud).performClick();
        typeset.pause();
        all.resume();
        typeset.stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        // Both the stored mode and the label's selected state are checked after resume, so a
        // screen that misses the change made while it was paused fails here.
        assertEquals(0, SettingContent.getInstance().getPageturningMode());
        assertTrue(all.get().findViewById(R.id.turn_page_ud_tv).isSelected());
    }

    @Test
    public void lastReminderAndKeepOnChoicesShowTheirLabels() {
        // the fifth reminder time and the fourth screen timeout, chosen and then shown again on the next opening
        Intent bind = new Intent(RuntimeEnvironment.getApplication(), DownloadManagerService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(),
                Robolectric.buildService(DownloadManagerService.class, bind).create().get().onBind(bind));
        SettingAll all = Robolectric.buildActivity(SettingAll.class).setup().get();
        // The fifth reminder button stores type 4 and the fourth screen-timeout button stores
        // index 3, both counted from zero.
        all.findViewById(R.id.eye_strain_5).performClick();
        all.findViewById(R.id.screen_on_4).performClick();
        assertEquals(4, SettingContent.getInstance().getEyestrainType());
        assertEquals(3, ScreenHelper.getSelectedIndex());
        // A second, fresh SettingAll shows labels that can only come from the stored choices, not
        // from the first screen's views.
        SettingAll again = Robolectric.buildActivity(SettingAll.class).setup().get();
        assertEquals("60分钟", ((TextView) again.findViewById(R.id.text_eye_strain)).getText().toString());
        assertEquals("保持常亮", ((TextView) again.findViewById(R.id.text_keep_screen_on)).getText().toString());
    }

    @Test
    public void indentThumbDraggedAGearAndBackKeepsItsGear() throws Exception {
        // the indent bar opens on its third gear (two characters); the thumb goes to the second gear and back
        assertEquals(2, SettingContent.getInstance().getSettingIndentMode());
        SettingTypeSet typeset = Robolectric.buildActivity(SettingTypeSet.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ScaleBar bar = typeset.findViewById(R.id.scale_indent);
        // The gear and thumb positions come from ScaleBar's own methods through reflection, and
        // setAccessible lets the test call them whatever their access.
        Method gear = ScaleBar.class.getDeclaredMethod("getGearLoca", int.class);
        Method thumb = ScaleBar.class.getDeclaredMethod("getThumbRect", int.class);
        gear.setAccessible(true);
        thumb.setAccessible(true);
        // Every event uses the vertical centre of the thumb at gear 0, so each touch lands on the
        // bar's row.
        float y = ((Rect) thumb.invoke(bar, 0)).exactCenterY();
        // The x positions follow the drag: press on gear 2, move to gear 1, move back to gear 2,
        // and lift on gear 2.
        float[] xs = {(Integer) gear.invoke(bar, 2), (Integer) gear.invoke(bar, 1), (Integer) gear.invoke(bar, 2), (Integer) gear.invoke(bar, 2)};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // All four events share one down time and are 100 ms apart, at +0, +100, +200 and +300 ms,
        // as one continuous gesture.
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < xs.length; i++) {
            // Events go through dispatchTouchEvent, so the bar handles them exactly as it would
            // handle a real drag.
            bar.dispatchTouchEvent(MotionEvent.obtain(down, down + 100 * i, actions[i], xs[i], y, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, SettingContent.getInstance().getSettingIndentMode());
    }
}
