package com.tormelin.webbook.pojo;

import java.util.List;

/** The sites text can be taken from: {sitedatas: [site]}. */
public class SiteData {
	private List<IdData> sitedatas;

	public List<IdData> getSitedatas() {
		return sitedatas;
	}

	public void setSitedatas(List<IdData> sitedatas) {
		this.sitedatas = sitedatas;
	}
}
