/*
 * Records how far playback of one voice got and whether it finished, as three mutable fields with
 * no checks; the class comment names voiceUrl as the row key.
 */
package com.taldatec.changduvoice.db;

/**
 * Play position of a voice, keyed by its URL (table "VOICE_PROGRESS").
 */
public class VoiceProgress {

    private String voiceUrl;
    /**
     * No unit or range is enforced, and complete is a separate flag, so setting complete to true
     * neither caps nor clears progress.
     */
    private int progress;
    private boolean complete;

    public VoiceProgress() {
    }

    public VoiceProgress(String voiceUrl, int progress, boolean complete) {
        this.voiceUrl = voiceUrl;
        this.progress = progress;
        this.complete = complete;
    }

    public String getVoiceUrl() {
        return this.voiceUrl;
    }

    public void setVoiceUrl(String voiceUrl) {
        this.voiceUrl = voiceUrl;
    }

    public int getProgress() {
        return this.progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public boolean getComplete() {
        return this.complete;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }
}
