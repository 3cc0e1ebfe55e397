package com.tormelin.download;

/**
 * The download panel opened for downloads outside the reader: the same dialog as NewDownloadPanel
 * (queues the "download_data" item, shows its progress, cancels it), counted as download_panel.
 */
public class DownloadPanel extends NewDownloadPanel {

	@Override
	public ActivityType getActivityType() {
		return ActivityType.download_panel;
	}
}
