/*
 * Holder of jump state for chapter navigation: a jump message code, an offset, flags for
 * auto-scroll and chapter-name display, an auto-play value and a stored Message. The constructor
 * converts a 40dp distance to pixels once. reset restores only the message code and the offset,
 * and every other field keeps its value.
 */
package com.tormelin.bookread.text.textpanel;

import android.content.Context;
import android.content.res.Resources;
import android.os.Message;
import android.util.DisplayMetrics;

/***本类包含隐藏的点击上下章节的跳转操作， 以及滚屏模式下对隐藏的上/下一章节操作***/
public class JumpState {
    
    private static int CHECK_JUMP_DISTANCE = 40;
    /**
     * -1001 is the initial and reset value, and isNeedJump reports true only while the code still
     * holds it.
     */
    private int jumpState = -1001;
    private int check_jump_distance = 0;
    private int offset = 0;
    private boolean autoScroll;
    private boolean showChapterName;
    private int autoPlayBookState;
    private Message msgOnlineMessage;
    
    public JumpState(Context context) {
        if (context != null) {
            Resources mResourceManager = context.getResources();
            DisplayMetrics metrics = mResourceManager.getDisplayMetrics();
            // Rounds dp to pixels: a density of 3.0 gives 40 * 3.0 + 0.5 = 120.5, stored as 120.
            // Without a context, the raw 40 is used.
            check_jump_distance = (int) (metrics.density * CHECK_JUMP_DISTANCE + 0.5f); 
        } else {
            check_jump_distance = CHECK_JUMP_DISTANCE;
        }
    }
    
    public int getCheckJumpDistance() { 
        return check_jump_distance;
    }
    
    public boolean isNeedJump() {
        return jumpState == -1001;
    }
    
    public int getJumpMsg() {
        return jumpState;
    }
    
    public void setJumpMsg(int message) {
        jumpState = message;
    }
    
    public void setOffset(int offset) {
        this.offset = offset;
    }
    
    public int getOffset() {
        return offset;
    }
    
    public int needRollBackDistance() {
        // Returns a constant 0 whatever the current state is.
        return 0;
    }
    
    public void reset() {
        jumpState = -1001;
        offset = 0;
        
    }
    
    public void setAutoScroll(boolean scrollState) {
        autoScroll = scrollState;
    }
    
    public boolean getAutoScroll() {
        return autoScroll;
    }
    
    public void setShowChapterName(boolean isShow) {
        showChapterName = isShow;
    }
    
    public boolean getShowChapterName() {
        return showChapterName;
    }
    
    public void setAutoPlayBook(int play) {
        autoPlayBookState = play;
    }
    
    public int getAutoPlayBook() {
        return autoPlayBookState;
    }
    
    public void setMsgOnlineMessage(Message msg) {
        msgOnlineMessage = msg;
    }
    
    public Message getMsgOnlineMessage() {
        return msgOnlineMessage;
    }
}
