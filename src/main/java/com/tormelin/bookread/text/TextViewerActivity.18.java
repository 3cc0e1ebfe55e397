package com.tormelin.bookread.text;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RemoteViews;

import com.dravonia.lib.R;
import com.tormelin.ApplicationInit;
import com.tormelin.bookplayer.PlayerUiController;
import com.tormelin.bookread.ndb.NdbType1Activity;
import com.tormelin.bookread.text.textpanel.StateBannerView;
import com.tormelin.bookread.text.textpanel.StatePanelView;
import com.tormelin.bookread.text.textpanel.TextDraw;
import com.tormelin.bookread.umd.UMDContents;
import com.tormelin.changdulib.readfile.TXTReader;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.guide.WizardHelper;
import com.tormelin.database.BookChapterDB;
import com.tormelin.database.BookMarkDB;
import com.tormelin.database.DataBaseManager;
import com.tormelin.database.HistoryDB;
import com.tormelin.favorite.data.BookNoteBean;
import com.tormelin.favorite.data.BookNoteData;
import com.tormelin.setting.SettingContent;
import com.tormelin.util.TelephoneUtil;
import com.tormelin.util.Utils;
import com.tormelin.zone.ndaction.NdActionExecutor;

public class TextViewerActivity extends ViewerActivity {

    private TextDraw td = null;
   
    private volatile boolean isScroll = false;

    

    private BookChapterDB bookChapterDB = DataBaseManager.getBookChapterDB();

  
    
    private TextViewerMenuUsher textViewerMenuUsher;
  
    private View tool = null;
    private View tool_top = null;


    private boolean isAutoSplitChapter=false;
    private StatePanelView mChapterNameBanner;    
    private StateBannerView mReaderStateBanner;

    private boolean isListenScreen = false;

    private PlayerUiController bookPlayUiController = null;
    
    private boolean menulock = false;
    private SmartSplitChapterService smartSplitChapterService;
    
    private boolean mIsFromRabbitMq = false;
    
    private String realVoiceUrl = null;
    private String realVoicePath = null;
    private int playTime;
    
    /**
     * Saves a note at the current selection. Colour and text come from the shared temp note bean.
     * Any failure is only logged, so the caller cannot tell whether the insert happened.
     */
    protected void addNote(String chapter, long chapterIndex, float notePercent,
            int noteOffset, long startTime, long endTime) {
        try {
            int offset = (int) td.getNoteBeginLocation(TextDraw.PADDING_LEFT,
                    TextDraw.PADDING_LEFT, td.getNoteStartY(), td.getNoteStartY());
            BookNoteData bookNoteData = new BookNoteData();
            bookNoteData.setBookName(path);
            bookNoteData.setChapterIndex(currentChapterIndex);
            bookNoteData.setMarkExcursion(chapterIndex);
            bookNoteData.setSummary(chapter);
            // The fraction is truncated to a whole percent, so 0.456 is stored as 45.
            bookNoteData.setPercentum((int) (notePercent * 100));
            bookNoteData.setTime(System.currentTimeMillis());
            bookNoteData.setSectOffset(noteOffset);
            String primevalUrl = getIntent().getStringExtra("key_primeval_url");
            // Type codes used here: 0 means online read or listen, 1 comic, 2 local audiobook, and
            // -1 local ebook or no URL. Web books always keep 0.
            int chapterType = 0;
            if (!TextUtils.isEmpty(webBookName)) {
                bookNoteData.setBookID(webBookId);
                bookNoteData.setSiteID(webBookSiteId);
                // For web books the stored URL is a synthetic key built from the book name, not
                // the intent's original URL.
                primevalUrl = "db_web_book_" + webBookName;
                bookNoteData.setChapterName(mChapterName);
            } else {
                bookNoteData.setBookID(bookID);
                bookNoteData.setSiteID(siteID);
                if (!(primevalUrl == null || primevalUrl.equals(""))) {
                    // The URL is lowercased before matching, so the action checks ignore case. The
                    // lowercased form is also what gets stored as the chapter URL.
                    primevalUrl = primevalUrl.toLowerCase();
                    if (primevalUrl.contains("ndaction:readonline")
                            || primevalUrl.contains("ndaction:listenonline")) {
                        // 在线阅读和在线听书
                    } else if (primevalUrl.contains("ndaction:readcomic")) {
                        // 漫画
                        chapterType = 1;
                    } else if (primevalUrl.contains("restype=8")
                            || primevalUrl.contains("ndaction:listenbook")) {
                        // 本机有声书
                        chapterType = 2;
                    } else {
                        // 本机电子书
                        chapterType = -1;
                    }
                } else {
                    chapterType = -1;
                }

                // 本机电子书
                if (isType(R.array.fileEndingText) || isType(R.array.fileEndingHTML)) {
                    bookNoteData.setChapterName(path.substring(path.lastIndexOf('/') + 1));
                } else if (isType(".umd")) {
                    // The chapter lookup uses an absolute book position: chapter base plus offset
                    // within it. For example, 1000 + 20 looks up the chapter containing position
                    // 1020.
                    long bookLocation = chapterIndex + noteOffset;
                    String chapterName = UMDContents.getChapterName(bookLocation);
                    bookNoteData.setChapterName(chapterName);
                } else if (isType(".ndb")) {
                    long bookLocation = chapterIndex + noteOffset;
                    // NDB chapter data is loaded lazily, and must be initialised before
                    // getChapterName can resolve a location.
                    if (!NdbType1Activity.isEnable(path)) {
                        NdbType1Activity.initData(path);
                    }
                    String chapterName = NdbType1Activity.getChapterName(bookLocation);
                    bookNoteData.setChapterName(chapterName);
                } else {
                    bookNoteData.setChapterName(mChapterName);
                }
            }

            bookNoteData.setSiteFlag(siteFlag);
            bookNoteData.setChapterURL(primevalUrl);
            bookNoteData.setType(chapterType);

            bookNoteData.setOffset(offset);
            bookNoteData.setNoteBeginLocation(startTime);
            bookNoteData.setNoteEndLocation(endTime);

            bookNoteData.setColor(ApplicationInit.getTempBookNoteBean().getColor());
            bookNoteData.setNoteContent(ApplicationInit.getTempBookNoteBean().getNoteContent());

            DataBaseManager.getHistoryDB().insertBookNote(bookNoteData);
            if (!isFromZoneChapter() && from != null && from.equals("chapteractivity")) {
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateBookNoteColor(BookNoteBean bookNoteBean) {
        HistoryDB histroyDb = DataBaseManager.getHistoryDB();
        try {
            histroyDb.updateBookNoteColor(bookNoteBean);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns the name without extension, or "" for unrecognised types. For example,
     * "/books/abc.txt" gives "abc".
     */
    private String getCurrentBookName() {
        if (!TextUtils.isEmpty(webBookName)) {
            return webBookName;
        }

        String fileName = null;
        if (isType(".txt")) {
            String primevalUrl = getIntent()
                    .getStringExtra("key_primeval_url");
            if (primevalUrl != null && !primevalUrl.equals("")) {
            	fileName= com.tormelin.util.Utils.getBookNameFromUrl(primevalUrl);
            } else {
            	fileName = path.substring(realPath.lastIndexOf('/') + 1);
            }
        } else if (isType(R.array.fileEndingHTML)) {
            fileName = path.substring(path.lastIndexOf('/') + 1);
        } else if (isType(".ndb")) {
            fileName = path.substring(path.lastIndexOf('/') + 1);
        } else if (isType(".umd")) {
            fileName = path.substring(path.lastIndexOf('/') + 1);
        } else if (isType(".chm")) {
            fileName = path.substring(path.lastIndexOf('/') + 1);
        } else if (isType(".epub")) {
            fileName = path.substring(path.lastIndexOf('/') + 1);
        } else if (isType(".zip") || isType(".rar")) {
            fileName = path.substring(path.lastIndexOf('/') + 1);
        }


        if (fileName == null) {
            fileName = "";
        } else {
            // Only the last extension is stripped, so "a.b.txt" becomes "a.b".
            int index = fileName.lastIndexOf('.');
            if (index != -1) {
                fileName = fileName.substring(0, index);
            }
        }
        return fileName;
    }

    private boolean isBookMarkLocation() {
        long firstLineLocation;
        long nextFirstLineLocation;
        int firstLineIndex;
        int nextFirstLineIndex;

        if (settingContent.getPageturningMode() == 0) {
            firstLineLocation = td.getReadLocation();
        } else {
            firstLineLocation = td.getShowLocation_h();
        }

        if (settingContent.getPageturningMode() == 0) {
            firstLineIndex = td.getIndex();
        } else {
            firstLineIndex = td.getIndex_h();
        }

        if (settingContent.getPageturningMode() == 0) {
            nextFirstLineLocation = td.getNextLineLocation();
        } else {
            nextFirstLineLocation = td.getLineLocation_h(2);
        }

        if (settingContent.getPageturningMode() == 0) {
            nextFirstLineIndex = td.getNextLineIndex();
        } else {
            nextFirstLineIndex = td.getLineIndex_h(2);
        }

        int actualOffset = (int) td.getActualOffset();
        int nextActualOffset = (int) td.getNextLineActualOffset();

        Cursor mark = null;
        BookMarkDB dataMarkDB = DataBaseManager.getBookMarkDB();

        try {
            String primevalUrl = getIntent()
                    .getStringExtra("key_primeval_url");

            String bookId = getBookId(primevalUrl);
            mark = dataMarkDB.getBookMarks(path,
                    bookId, primevalUrl,
                    chapterIndex, mChapterName, firstLineLocation, firstLineIndex,
                    nextFirstLineLocation,
                    nextFirstLineIndex, actualOffset, nextActualOffset);

            if (mark != null && mark.getCount() > 0) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed in every case, including after an exception or an early true
            // return.
            dataMarkDB.close(mark);
        }

        return false;
    }

    /**
     * This must build its position keys exactly as isBookMarkLocation does, or it may delete a
     * different bookmark than the one the icon showed.
     */
    private boolean deleteLineBookMark() {
        long firstLineLocation;
        long nextFirstLineLocation; // 保存的一行的起点偏移
        int firstLineIndex; // 保存的章节中的索引
        int nextFirstLineIndex;

        if (settingContent.getPageturningMode() == 0) {
            firstLineLocation = td.getReadLocation();
        } else {
            firstLineLocation = td.getShowLocation_h();
        }

        if (settingContent.getPageturningMode() == 0) {
            firstLineIndex = td.getIndex();
        } else {
            firstLineIndex = td.getIndex_h();
        }

        if (settingContent.getPageturningMode() == 0) {
            nextFirstLineLocation = td.getNextLineLocation();
        } else {
            nextFirstLineLocation = td.getLineLocation_h(2);
        }

        if (settingContent.getPageturningMode() == 0) {
            nextFirstLineIndex = td.getNextLineIndex();
        } else {
            nextFirstLineIndex = td.getLineIndex_h(2);
        }

        int actualOffset = (int) td.getActualOffset();
        int nextActualOffset = (int) td.getNextLineActualOffset();

        BookMarkDB dataMarkDB = DataBaseManager.getBookMarkDB();

        try {
            String primevalUrl = getIntent()
                    .getStringExtra("key_primeval_url");

            String bookId = getBookId(primevalUrl);

            return dataMarkDB.deleteBookMarks(path,
                    bookId, primevalUrl,
                    chapterIndex, mChapterName, firstLineLocation, firstLineIndex,
                    nextFirstLineLocation,
                    nextFirstLineIndex, actualOffset, nextActualOffset);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    
    private void showBookMarkIcon() {
        ((ImageButton) tool_top.findViewById(R.id.txt_bookmark)).setSelected(true);
    }

    private void hideBookMarkIcon() {
        ((ImageButton) tool_top.findViewById(R.id.txt_bookmark)).setSelected(false);
    }

    
    /**
     * The cached bitmap is cleared after the paint update so the final invalidate redraws with the
     * new colours instead of reusing the old frame.
     */
    private void redrawTextDraw(){
        
        if(td!=null){
            setTextBrowseViewBackground();
            td.updatePaint();
            td.clearCachedBitmap();
        }
        if(mChapterNameBanner!=null){
            mChapterNameBanner.setColor(SettingContent.getInstance().getTextColor());
        }
        if(mReaderStateBanner!=null){
            mReaderStateBanner.setColor(SettingContent.getInstance().getTextColor());
        }
        if(mChapterNameBanner!=null){
            mChapterNameBanner.setLinePaintColor(SettingContent.getInstance().getTitleLineColor());
        }
        System.gc();
        settingContent.setReadSettingChange(true);
        if(td!=null){
            td.invalidate();
        }
        
    }



    /**
     * Polls every 100 ms on the calling thread until td is null or finished loading. The waiting
     * flag is always reset once the loop ends.
     */
    private void waitting4TextDrawLoaded() {
        while (td != null && td.isLoading()) {
            showWaiting(0);
            if (td != null)
                td.setWaiting(true);
            try {
                Thread.sleep(100);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        hideWaiting();
        if (td != null)
            td.setWaiting(false);
    }


    /**
     * An archive path takes precedence. EPUB and CHM fall back to the book path. Any other type
     * returns null.
     */
    private String getAssistantPath(){
    	if(!TextUtils.isEmpty(compressFileAbsolutePath)){
    		return compressFileAbsolutePath;
    	} else if(isType(".epub")){
    		return path;
    	} else if(isType(".chm")){
    		return path;
    	} else {
    		return null; 
    	}

    }
    

    

    private void hideListenSetting() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        View ad = findViewById(R.id.LinearLayoutListener);
        if (ad != null) {
            ad.setVisibility(View.GONE);
        }
        td.setListenSettingShow(false);
    }

    /**
     * With requestPlay set, an existing player is paused, the notification is refreshed and the
     * timer is closed. A running countdown is first marked as paused so it can resume later.
     */
    private void showListenSetting(boolean requestPlay) {

        if (bookPlayUiController != null && requestPlay) {
            bookPlayUiController.pauseBookPlayer();
            sendListenNotification();
            if (getTimeCount() > 0) {
                // 暂停定时器
                setIsPouseTimer(true);
            }
            closeTimer();
        }

        if ((tool != null && tool.getVisibility() == View.VISIBLE)
                || (tool_top != null && tool_top.getVisibility() == View.VISIBLE)) {
            hideFirstMenu();
        }

        // In landscape the listen UI is not shown. The screen change is requested and the panel
        // appears only on a later call.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {// 为横屏
            isListenScreen = true;
            setScreen(0);
            return;
        }
        // The controller is created once and reused afterwards. Reuse only swaps in the current
        // TextDraw.
        if (bookPlayUiController == null) {
            bookPlayUiController = new PlayerUiController(this, td, playListener, realVoiceUrl, realVoicePath, playTime);
            bookPlayUiController.init();
            bookPlayUiController.reSetBookPlayer(false);
            
            if (textViewerMenuUsher != null) {
                textViewerMenuUsher.skinPlayViewChanged(SettingContent.getInstance().getDayMode());
            }
        } else {
            bookPlayUiController.updateTextDraw(td);
        }

        // This flag is cleared again in hideListenSetting, so showing and hiding must stay paired.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        td.setListenSettingShow(true);
        bookPlayUiController.setReadPercent(td.getShowPercent());
        bookPlayUiController.showListenerUI();

    }

    /**
     * Key events are swallowed while the player's turnOnLight returns true, or until the text
     * viewer wizard is finished.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (bookPlayUiController != null && bookPlayUiController.turnOnLight()) {
            return true;
        }
        if (!WizardHelper.isWizardFinished(WizardHelper.Wizard.text_viewer)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void finish() {
        super.finish();
        // The check runs after super.finish, so the activity is already finishing when the
        // follow-up start check is made.
        if (mIsFromRabbitMq) {
            Utils.checkStartChangdu(this, true);
        }
    }

    /**
     * Book name: the web book name first. Otherwise, for online chapters, the parent directory, so
     * ".../MyBook/ch1.txt" gives "MyBook". For local files, the file name without extension. If
     * all of these are empty, the app name is used.
     */
    public void sendListenNotification() {

        try {
            String bookName = "";
            String chapterName = "";
            if (TextUtils.isEmpty(webBookName)) {
                if (isFromZoneChapter()) {
                    try {
                        // 在线图书的书名取章节文件所在目录的名称
                        String tmp = path.substring(0, path.lastIndexOf("/"));
                        bookName = tmp.substring(tmp.lastIndexOf("/") + 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        // 本地图书的书名取文件名去掉扩展名
                        String tmp = path.substring(path.lastIndexOf("/") + 1, path.length());
                        int index = tmp.lastIndexOf('.');
                        // Requiring index > 0 means a name like ".txt" yields an empty book name,
                        // which falls back to the app name.
                        if (index > 0) {
                            bookName = tmp.substring(0, index);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (td != null) {
                    chapterName = td.getChapterTitle();
                }
                if (TextUtils.isEmpty(chapterName) && mChapterNameBanner != null) {
                    chapterName = mChapterNameBanner.getChapterName();
                }
            } else {
                bookName = webBookName;
                chapterName = mChapterName;
            }

            if (TextUtils.isEmpty(bookName)) {
                bookName = getString(R.string.changdu_app_name);
            }

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);
            CharSequence tikerStr = "正在播放";
            RemoteViews contentView = new RemoteViews(getPackageName(),
                    R.layout.changdu_listen_notify_view);

            contentView.setImageViewResource(R.id.iv_book_cover, R.drawable.changdu_notify_play_logo);
            contentView.setTextViewText(R.id.tv_book_name, bookName);
            contentView.setTextViewText(R.id.tv_chapter_name, chapterName);

            if (Build.VERSION.SDK_INT <= 9) {
                contentView.setViewVisibility(R.id.ll_listen_button, View.GONE);
            } else {
                contentView.setViewVisibility(R.id.ll_listen_button, View.VISIBLE);
                // States 1 and 4 show the pause icon. Every other state shows play.
                if (getPlayState() == 1
                        || getPlayState() == 4) {
                    contentView.setImageViewResource(R.id.btn_play,
                            R.drawable.changdu_notify_pause_normal);
                } else {
                    contentView.setImageViewResource(R.id.btn_play,
                            R.drawable.changdu_notify_play_normal);
                }
            }

            Intent playBtnIntent = new Intent("com.tormelin.notifications.intent.action.ButtonClick");
            playBtnIntent.putExtra("ButtonId", 2);
            // Request codes 2 and 3 keep the play and stop PendingIntents distinct. Intent
            // matching ignores extras, so with one code FLAG_UPDATE_CURRENT would make both
            // buttons send ButtonId 3. Changing the shared Intent here is fine because the system
            // copies it when getBroadcast is called.
            PendingIntent playPendingIntent = PendingIntent.getBroadcast(this, 2, playBtnIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            contentView.setOnClickPendingIntent(R.id.btn_play, playPendingIntent);

            playBtnIntent.putExtra("ButtonId", 3);
            PendingIntent stopPendingIntent = PendingIntent.getBroadcast(this, 3,
                    playBtnIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            contentView.setOnClickPendingIntent(R.id.btn_stop, stopPendingIntent);

            Intent intent = new Intent(this,
                    Class.forName("com.tormelin.bookread.text.TextViewerActivity"));
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.setAction("listen_book");
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 1, intent, 2);
            notificationBuilder.setContent(contentView).setContentIntent(pendingIntent)
                    .setWhen(System.currentTimeMillis()).setTicker(tikerStr).setPriority(0)
                    .setOngoing(true).setSmallIcon(R.drawable.changdu_notify_play_logo);
            Notification note = notificationBuilder.build();
            // This is an assignment, not an OR, so FLAG_ONGOING_EVENT becomes the only flag and
            // replaces whatever flags the builder set.
            note.flags = Notification.FLAG_ONGOING_EVENT;
            NotificationManager nManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Id 123321 is shared with closeListenNotification. Cancelling first means each call
            // fully replaces the previous notification instead of stacking a second one.
            nManager.cancel(123321);
            nManager.notify(123321, note);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void setStopRollValue() {
        isScroll = false;
        isAutoRolling = false;
        if (td != null) {
            td.setRollingShow(false);
        }
    }

    public void initButtonReceiver() {
        bReceiver = new ButtonBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        // This action string must match the one used for the notification button intents in
        // sendListenNotification, or button taps never reach bReceiver.
        filter.addAction("com.tormelin.notifications.intent.action.ButtonClick");
        registerReceiver(bReceiver, filter);
    }

    private void closeListenNotification() {
        NotificationManager nManager2 = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        nManager2.cancel(123321);
    }



    public ButtonBroadcastReceiver bReceiver;

    public boolean isAutoRolling;

    @Override
    protected void showEnd() {
        super.showEnd();
        // The end-of-book view is followed by the jump panel with argument 1.
        showJump(1);
    }

    /**
     * Any running split service is stopped first, so the bind below starts a fresh instance.
     */
    private void startSmartSplitChapter(){
        if(isAutoSplitChapter){
            try {
                Intent intent = new Intent(getApplicationContext(), SmartSplitChapter.class);
                getApplicationContext().stopService(intent);
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            bindSmartSplitChapter();
        }

    }
    
    private void bindSmartSplitChapter(){
        if(isAutoSplitChapter){
            try {
                int isSplited = bookChapterDB.getChapterSplitState(getIntent().getStringExtra("absolutePath"), getIntent().getStringExtra("chapterName"));
                // Split state 2 skips binding entirely. HTML books hand over the TextDraw parse
                // path instead of the book path.
                if(isSplited!=2){
                    String pasePath = null ;
                    if(isType(R.array.fileEndingHTML)){
                        pasePath = td.getPasePath();
                    }else{
                        pasePath = path;
                    }
                    Intent intent = new Intent(this, SmartSplitChapter.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("absolutePath", pasePath);
                    bundle.putString("chapterName", mChapterName);
                    bundle.putInt("code",TXTReader.regCode(pasePath));
                    intent.putExtras(bundle);
                    bindService(intent, connChild, BIND_AUTO_CREATE);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing until a service reference has been set. Unbinding happens before the exit
     * request, and a failure in either is only logged.
     */
    private void unbindSmartSplitService(){
        if(smartSplitChapterService!=null){
            try {
                unbindService(connChild);
                smartSplitChapterService.exitSplitChapter();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    
   
    

    /**
     * When music or a call is active, and the player is not in state 1 or 2, and no auto-play
     * extra was passed, it waits 200 ms once and checks again before refusing with dialog 457.
     */
    private void autoPlayBook(boolean isPlay) {
        
        
        AudioManager localAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        if (localAudioManager.isMusicActive() || TelephoneUtil.isPhoneInUse()) {
            if ((getPlayState() != 1)
                    && (getPlayState() != 2)
                    && 0 == getIntent().getIntExtra("key_auto_playbook", 0)) {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    menulock = false;
                }
                if (localAudioManager.isMusicActive() || TelephoneUtil.isPhoneInUse()) {
                    showDialog(457);
                    menulock = false;
                    return;
                }
            }
        }
        

        int read_screen_set = settingContent.getRead_screen_set();
        // A non-portrait fixed screen setting blocks starting playback. In landscape it only
        // switches the screen and returns. In portrait it resets the setting to 0 and carries on.
        if (read_screen_set != 0) {
            if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
                isListenScreen = true;
                setScreen(0);
                menulock = false;
                return;
            } else {
                settingContent.setRead_screen_set(0);
                setScreen(0);
            }
        }
        if (td != null && td.isEmptyNow()) {
            // txt 章节已经空了
            playListener.onPlayEnd(true);
            return;
        }
        // 对于上下翻页，起始位置会停留在页头。而对于听书，则以首行文字作为开始读的位置
        if (settingContent.getPageturningMode() == 0
                && !td.isHead()) {
            td.skipPels((int) td.getFirstLineOffset());
        }

        if (bookPlayUiController == null) {
            bookPlayUiController = new PlayerUiController(this, td, playListener, realVoiceUrl, realVoicePath, playTime);
            bookPlayUiController.init();
            
            bookPlayUiController.reSetBookPlayer(false);
            
            if (textViewerMenuUsher != null) {
                textViewerMenuUsher.skinPlayViewChanged(SettingContent.getInstance().getDayMode());
            }
        } else {
            bookPlayUiController.updateTextDraw(td);
        }
        menulock = false;
        boolean isSuccess=bookPlayUiController.playReady( isPlay,false);        
        // A failed start drops the controller so the next call builds a fresh one rather than
        // reusing a half-initialised player.
        if (isSuccess == false) {
            bookPlayUiController.quitReadMode();
            bookPlayUiController = null;
        }        

    }
    
    
    /**
     * True only for a book with a non-empty ID that is not a web book.
     */
    public boolean isNewEndRecommend(){
    	if(!TextUtils.isEmpty(bookID))
    		return !isWebBook();
    	return false;
    }
    
    
    private void setShareContent()
    {
    	ToastHelper.longToastText("设置友盟分享信息");
    }
    
    private void sortPlatform()
    {
    	ToastHelper.longToastText("友盟分享平台排序");
    }

    
    
    private void toCommentPosition(String commentAction)
    {
    	// When hosted inside a parent activity, actions are run against the parent. Only the three
    	// listed action IDs are handled, and any other action is ignored.
    	Context _Activity = mContext;
		if (getParent() != null)
			_Activity = getParent();
    	if(commentAction.contains("actionid=30001")){
			NdActionExecutor.executeReaduserdo((Activity)_Activity, commentAction, "", null, null);
		}else if(commentAction.contains("actionid=40006")){
			NdActionExecutor.executeReaduserdo((Activity)_Activity, commentAction, "", null, null);
		}else if(commentAction.contains("actionid=40019")){
			NdActionExecutor.executeReaduserdo((Activity)_Activity, commentAction, "", null, null);
		}
    }
    
    /**
     * Returns whether a note window was actually dismissed. On dismissal the temporary note is
     * cleared and the page is redrawn.
     */
    private boolean hideNoteAdWindow(){
        if (noteAddWindow != null && noteAddWindow.isShowing()) {
            noteAddWindow.dismiss();
            td.setNoting(false);
            td.clearTempNote();
            td.redrawCurPage();
            td.invalidate();
            System.gc();
            return true;
        }
        return false;
    }
	
    public String getCurrentCaptureTitle(){
        return td.getChapterTitle();
    }
    private PopupWindow noteAddWindow;
}
