package com.nd.analytics;

/**
 * What NdAnalytics.initialize needs: the app's id and key, the channel, and where the startup
 * report and the buffered events go.
 */
public class NdAnalyticsSettings {

	private int appId;
	private String appKey;
	private String startup_Url;
	private String reportBufferData_Url;
	private String channel;

	public int getAppId() {
		return appId;
	}

	public void setAppId(int appId) {
		this.appId = appId;
	}

	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public String getStartup_Url() {
		return startup_Url;
	}

	public void setStartup_Url(String startup_Url) {
		this.startup_Url = startup_Url;
	}

	public String getReportBufferData_Url() {
		return reportBufferData_Url;
	}

	public void setReportBufferData_Url(String reportBufferData_Url) {
		this.reportBufferData_Url = reportBufferData_Url;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}
}
