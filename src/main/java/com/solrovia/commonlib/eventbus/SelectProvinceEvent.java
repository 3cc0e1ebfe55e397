package com.solrovia.commonlib.eventbus;

/**
 * The user picked a province for the local radio list.
 */
public class SelectProvinceEvent {
	private String provinceName;
	private long provinceCode;

	public String getProvinceName() {
		return provinceName;
	}

	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}

	public long getProvinceCode() {
		return provinceCode;
	}

	public void setProvinceCode(long provinceCode) {
		this.provinceCode = provinceCode;
	}
}
