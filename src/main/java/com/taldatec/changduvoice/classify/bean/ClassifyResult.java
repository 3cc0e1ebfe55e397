/*
 * A serializable holder for two category lists, Details and Others, each made of ClassifyBean.
 * Both stay null until they are set.
 */
package com.taldatec.changduvoice.classify.bean;

import java.io.Serializable;
import java.util.List;

public class ClassifyResult implements Serializable{
	private static final long serialVersionUID = -9214136552197960972L;
	private List<ClassifyBean> Details;
	private List<ClassifyBean> Others;

	public List<ClassifyBean> getDetails() {
		return Details;
	}

	public void setDetails(List<ClassifyBean> details) {
		Details = details;
	}

	public List<ClassifyBean> getOthers() {
		return Others;
	}

	public void setOthers(List<ClassifyBean> others) {
		Others = others;
	}
}
