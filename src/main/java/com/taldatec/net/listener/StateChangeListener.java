/*
 * Single callback for a download's new DownState.
 */
package com.taldatec.net.listener;

import com.taldatec.net.core.download.DownState;

public interface StateChangeListener {
    void onStateChange(DownState state);
}
