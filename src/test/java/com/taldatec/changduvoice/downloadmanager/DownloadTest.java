package com.taldatec.changduvoice.downloadmanager;

import static com.taldatec.changduvoice.TestViews.text;
import static com.taldatec.changduvoice.TestViews.waitFor;
import static com.taldatec.changduvoice.voice.PayChapterTest.freshGuest;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.solrovia.commonlib.voice.VoiceData;
import com.solrovia.commonlib.voice.VoiceDownloadUtil;
import com.taldatec.changduvoice.voice.VoiceBusiness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** E1/E3: a downloaded chapter lands in the download folder and is listed in the download manager. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    @Test
    public void downloadedChapterIsSavedAndListed() throws Exception {
        freshGuest();
        VoiceData v = new VoiceData();
        v.setBookId("101");
        v.setBookName("下载测试书");
        v.setVoice_index("1");
        v.setVoice_name("第一集");
        v.setVoice_url("http://127.0.0.1:8765/audio/101/1.wav");
        VoiceBusiness.downloadVoice(RuntimeEnvironment.getApplication(), v);
        waitFor(() -> VoiceDownloadUtil.isDownloaded("101", "1"));

        DownloadManagerActivity a = Robolectric.buildActivity(DownloadManagerActivity.class, new Intent()).setup().get();
        waitFor(() -> text(a.getWindow().getDecorView(), "下载测试书") != null);
    }
}
