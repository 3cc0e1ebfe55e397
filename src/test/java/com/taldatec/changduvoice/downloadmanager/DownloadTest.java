/*
 * Robolectric tests of the download manager against the local server. The voice and download
 * helpers build a chapter whose URL follows the /audio/book/index.wav pattern, hand it to
 * VoiceBusiness and wait until VoiceDownloadUtil reports the file as downloaded. The first test
 * follows the screens from the book list to its chapters to DetailActivity with FROM=1, then plays
 * the chapter and expects a local voice whose URL is the download's file URI. The second test
 * deletes a book through delete mode and its confirm dialog. The third test seeds a half-finished
 * paused download straight into the database and a temp file. It then resumes that download from
 * the downloading tab and checks that the finished file matches the server's bytes.
 */
package com.taldatec.changduvoice.downloadmanager;

import static com.taldatec.changduvoice.TestViews.tap;
import static com.taldatec.changduvoice.TestViews.started;
import static com.taldatec.changduvoice.TestViews.text;
import static com.taldatec.changduvoice.TestViews.waitFor;
import static com.taldatec.changduvoice.voice.PayChapterTest.freshGuest;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.view.View;

import com.solrovia.commonlib.db.CommonDbBusiness;

import com.solrovia.commonlib.voice.VoiceData;
import com.solrovia.commonlib.voice.VoiceDownloadUtil;
import com.solrovia.commonlib.voice.VoiceManager;
import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.detail.DetailActivity;
import com.taldatec.changduvoice.voice.VoiceBusiness;
import com.taldatec.net.core.download.DownState;
import com.taldatec.net.core.download.DownloadInfo;
import com.taldatec.net.data.constants.Constants;
import com.taldatec.net.utils.DownloadFileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

/** Downloaded chapters land in the download folder, are listed, play offline and can be deleted. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    /**
     * For example, book "104" and index "2" give BASE_URL + "/audio/104/2.wav".
     */
    private static VoiceData voice(String book, String bookName, String index, String name) {
        VoiceData v = new VoiceData();
        v.setBookId(book);
        v.setBookName(bookName);
        v.setVoice_index(index);
        v.setVoice_name(name);
        v.setVoice_url(Constants.BASE_URL + "/audio/" + book + "/" + index + ".wav");
        return v;
    }

    /**
     * Returns only after VoiceDownloadUtil.isDownloaded is true, so callers can open the manager
     * and read the saved file at once.
     */
    private static void download(String book, String bookName, String index, String name) throws Exception {
        VoiceBusiness.downloadVoice(RuntimeEnvironment.getApplication(), voice(book, bookName, index, name));
        waitFor(() -> VoiceDownloadUtil.isDownloaded(book, index));
    }

    private static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    /**
     * A downloaded chapter is saved and its book listed; book row → its chapter list → chapter → player page
     * from the download (FROM=1) → play takes the local file.
     */
    @Test
    public void downloadedChapterIsListedAndPlaysTheLocalFile() throws Exception {
        freshGuest();
        download("104", "离线书", "2", "离线第二集");

        DownloadManagerActivity manager = Robolectric.buildActivity(DownloadManagerActivity.class, new Intent()).setup().get();
        waitFor(() -> text(root(manager), "离线书") != null);
        tap(root(manager), "离线书");
        // The intent the book row tap started; the book's chapter list is built from it.
        Intent toDetail = started(manager);
        assertEquals(DownloadDetailActivity.class.getName(), toDetail.getComponent().getClassName());

        DownloadDetailActivity chapters = Robolectric.buildActivity(DownloadDetailActivity.class, toDetail).setup().visible().get();
        waitFor(() -> text(root(chapters), "离线第二集") != null);
        // The downloaded count is formatted with 1, for the one chapter of book 104 downloaded
        // here.
        assertTrue(text(root(chapters), chapters.getString(R.string.downloadmanager_downloaded_num, 1)) != null);
        // The expected size comes from the saved file's real length, formatted by
        // DownloadFileUtils, so the check holds whatever the audio's size is.
        String size = DownloadFileUtils.getMemorySizeString(new File(VoiceDownloadUtil.getDownloadPath("104", "2")).length());
        assertTrue(text(root(chapters), chapters.getString(R.string.downloadmanager_detail_size, size)) != null);
        tap(root(chapters), "离线第二集");
        Intent toPlayer = started(chapters);
        assertEquals(DetailActivity.class.getName(), toPlayer.getComponent().getClassName());
        // The default of 0 makes a missing FROM extra fail; the chapter list sends 1.
        assertEquals(1, toPlayer.getIntExtra("FROM", 0));

        DetailActivity player = Robolectric.buildActivity(DetailActivity.class, toPlayer).setup().get();
        waitFor(() -> text(root(player), "离线第二集") != null);
        player.findViewById(R.id.btn_play).performClick();
        // Waits until pressing play has made chapter 2 the current voice.
        waitFor(() -> VoiceManager.getInstance().getCurrentVoiceData() != null && "2".equals(VoiceManager.getInstance().getCurrentVoiceData().getVoice_index()));
        VoiceData playing = VoiceManager.getInstance().getCurrentVoiceData();
        assertEquals("2", playing.getVoice_index());
        // The voice is marked local and its URL is the downloaded file's URI, not the BASE_URL
        // stream.
        assertTrue(playing.isLocal());
        assertEquals(VoiceDownloadUtil.getDownloadFileUri("104", "2"), playing.getVoice_url());
    }

    /** Delete mode → check the book → delete → confirm: its file and its row are gone. */
    @Test
    public void deletingABookRemovesItsFileAndRow() throws Exception {
        freshGuest();
        download("102", "要删的书", "1", "删第一集");
        // The path is taken before the delete, so the file's absence can be checked afterwards.
        File file = new File(VoiceDownloadUtil.getDownloadPath("102", "1"));

        DownloadManagerActivity a = Robolectric.buildActivity(DownloadManagerActivity.class, new Intent()).setup().visible().get();
        waitFor(() -> text(root(a), "要删的书") != null);
        a.findViewById(R.id.iv_delete).performClick();
        tap(root(a), "要删的书");
        // The delete button's label is formatted with "1", the count of books checked.
        tap(root(a), a.getString(R.string.delete, "1"));
        // The confirm dialog is the latest shown dialog; it is checked as showing before its
        // confirm button is pressed.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.findViewById(R.id.btn_confirm).performClick();
        // Waits until the book's row has left the list, then checks that the file is gone and the
        // dialog is closed.
        waitFor(() -> text(root(a), "要删的书") == null);
        assertFalse(file.exists());
        assertFalse(confirm.isShowing());
    }

    /** A download left paused (app closed mid-download) shows in the downloading tab; "start all" finishes it. */
    @Test
    public void startAllResumesAPausedDownload() throws Exception {
        freshGuest();
        // Reports a connected Wi-Fi network before the manager opens and the download resumes.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        VoiceData v = voice("103", "暂停的书", "1", "暂停第一集");
        String key = VoiceDownloadUtil.getDownloadKey("103", "1");
        // A download record plus a DownloadInfo in PAUSE state, both under the same key, stand in
        // the database for a download halted partway.
        CommonDbBusiness.getInstance().insertDownloadRecord(key, v);
        DownloadInfo paused = new DownloadInfo(v.getVoice_url(), VoiceDownloadUtil.getDownloadPath("103", "1"), null, key);
        paused.setState(DownState.PAUSE);
        // paused halfway: the first half is in its temp file, so the resume asks the server for the rest only
        byte[] whole;
        // The full audio fetched straight from the server is the reference for the final file's
        // bytes.
        try (InputStream in = new URL(v.getVoice_url()).openStream()) {
            whole = in.readAllBytes();
        }
        // Parent folders are created because the temp file's folder may not exist yet in a fresh
        // test.
        File temp = DownloadFileUtils.getTempFile(paused);
        temp.getParentFile().mkdirs();
        // Integer halving: a 1001-byte file gives a 500-byte temp file, and readLength is set to
        // the same 500, so the stored read length matches the data on disk.
        Files.write(temp.toPath(), Arrays.copyOf(whole, whole.length / 2));
        paused.setReadLength(whole.length / 2);
        // Stored in the database so the manager finds the paused download when it opens.
        CommonDbBusiness.getInstance().insertOrReplaceDownloadInfo(paused);

        DownloadManagerActivity a = Robolectric.buildActivity(DownloadManagerActivity.class, new Intent()).setup().visible().get();
        // the tab counts it
        waitFor(() -> text(root(a), a.getString(R.string.downloadmanager_tab_downloading, 1)) != null);
        tap(root(a), a.getString(R.string.downloadmanager_tab_downloading, 1));
        // Both the chapter's row and the pause state label must be shown before the resume is
        // tapped.
        waitFor(() -> text(root(a), "暂停第一集") != null && text(root(a), a.getString(R.string.download_pause)) != null);
        assertFalse(VoiceDownloadUtil.isDownloaded("103", "1"));
        // Tapping the control labelled with R.string.suspend_download resumes the paused download;
        // the next line waits for it to finish.
        tap(root(a), a.getString(R.string.suspend_download));
        waitFor(() -> VoiceDownloadUtil.isDownloaded("103", "1"));
        // finished: the book moves to the downloaded tab
        View downloadedTab = null;
        // Finds the downloaded tab's view among the manager's fragments; the last
        // DownloadedFragment found is the one used.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof DownloadedFragment) downloadedTab = f.getView();
        }
        // An effectively final copy, so the lambda below can use it.
        View tab = downloadedTab;
        waitFor(() -> text(tab, "暂停的书") != null);
        // and its row leaves the downloading tab
        waitFor(() -> text(root(a), "暂停第一集") == null);
        // The finished file must equal, byte for byte, the audio fetched directly at the start of
        // the test.
        assertArrayEquals(whole, Files.readAllBytes(new File(VoiceDownloadUtil.getDownloadPath("103", "1")).toPath()));
        // No downloading records remain once the resumed download completes.
        assertTrue(CommonDbBusiness.getInstance().getVoiceDownloadingRecordList().isEmpty());
    }
}
