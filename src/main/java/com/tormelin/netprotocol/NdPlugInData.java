/*
 * Reads the plug-in list answer. NdResultData.parseData fills resultState and errMsg from the JSON
 * and then calls parseBody here, which turns each element of the "data" array into a PlugInData.
 * The whole list is built before it replaces dataList.
 */
package com.tormelin.netprotocol;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The plug-in list (PDF reader, listening, fonts):
 * {"resultState": 10000, "errMsg": "", "data": [{"type": 1, "packageName": "...", "name": "...",
 * "size": "3.19M", "downloadUrl": "...", "remark": "..."}]}.
 */
public class NdPlugInData extends NdResultData {
	protected static final long serialVersionUID = 1L;

	public static class PlugInInfo {
		/** Name of the PDF parser library (System.mapLibraryName gives its file). */
		public static final String PLUGIN_PDF = "pdfparser";
		/** Package of the listening plug-in app. */
		public static final String PLUGIN_LISTEN = "com.tormelin.plugin.listen";
	}

	public static class PlugInData implements Serializable {
		private static final long serialVersionUID = 1L;

		private int type;
		private String packageName;
		private String name;
		private String size;
		private String downloadUrl;
		private String remark;
		/**
		 * Not in the JSON: parseBody leaves it false, and only setUsed changes it.
		 */
		private boolean used;

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		public String getPackageName() {
			return packageName;
		}

		public void setPackageName(String packageName) {
			this.packageName = packageName;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getSize() {
			return size;
		}

		public void setSize(String size) {
			this.size = size;
		}

		public String getDownloadUrl() {
			return downloadUrl;
		}

		public void setDownloadUrl(String downloadUrl) {
			this.downloadUrl = downloadUrl;
		}

		public String getRemark() {
			return remark;
		}

		public void setRemark(String remark) {
			this.remark = remark;
		}

		public boolean isUsed() {
			return used;
		}

		public void setUsed(boolean used) {
			this.used = used;
		}
	}

	private ArrayList<PlugInData> dataList;

	/**
	 * Parses nothing, so getDataList returns null until setDataList is called.
	 */
	public NdPlugInData() {
	}

	public NdPlugInData(byte[] netData) {
		super(netData);
	}

	@Override
	void parseBody(JSONObject json) throws Exception {
		ArrayList<PlugInData> list = new ArrayList<PlugInData>();
		// A missing or non-array "data" gives null, and the loop condition then yields an empty
		// list rather than a failure.
		JSONArray array = json.optJSONArray("data");
		for (int i = 0; array != null && i < array.length(); i++) {
			// An element that is not an object throws here. NdResultData.parseData catches that
			// and sets RESULT_SERVER_RESPONSE_ERROR, and dataList keeps its previous value because
			// it is assigned only after the loop.
			JSONObject item = array.getJSONObject(i);
			PlugInData data = new PlugInData();
			// Missing keys give 0 for type and an empty string, not null, for the text fields.
			data.setType(item.optInt("type"));
			data.setPackageName(item.optString("packageName"));
			data.setName(item.optString("name"));
			data.setSize(item.optString("size"));
			data.setDownloadUrl(item.optString("downloadUrl"));
			data.setRemark(item.optString("remark"));
			list.add(data);
		}
		dataList = list;
	}

	/**
	 * resultState is the inherited field that parseData sets; the setter lets a caller overwrite
	 * it after parsing.
	 */
	public int getResultState() {
		return resultState;
	}

	public void setResultState(int resultState) {
		this.resultState = resultState;
	}

	public ArrayList<PlugInData> getDataList() {
		return dataList;
	}

	public void setDataList(ArrayList<PlugInData> dataList) {
		this.dataList = dataList;
	}
}
