package com.tormelin.setting;

/**
 * A picture offered in the picture picker, and whether it is the one chosen.
 */
public class ImageFloder {
	private final String path;

	private boolean checked;

	public ImageFloder(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
