package com.taldatec.net.core.download;

/**
 * Download states. The int value is what the database stores (DownloadInfo.stateInt).
 */
public enum DownState {
    WAIT(0),
    DOWN(1),
    PAUSE(2),
    ERROR(3),
    FINISH(4);

    private int state;

    DownState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    public static DownState valueOf(int state) {
        for (DownState s : values()) {
            if (s.state == state) {
                return s;
            }
        }
        return WAIT;
    }
}
