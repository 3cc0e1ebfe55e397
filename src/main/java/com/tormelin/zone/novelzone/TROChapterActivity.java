package com.tormelin.zone.novelzone;

/**
 * The chapter list opened for a batch purchase or download (readuserdo with the menu): the same
 * screen as ROChapterActivity, which closes itself once the batch is handed on or cancelled.
 */
public class TROChapterActivity extends ROChapterActivity {
}
