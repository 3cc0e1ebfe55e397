/*
 * A serializable category node holding a name, an image, a numeric id, a url and a list of child
 * categories, which makes the categories a tree. Equality compares only the id.
 */
package com.taldatec.changduvoice.classify.bean;

import java.io.Serializable;
import java.util.List;

public class ClassifyBean implements Serializable {
	private static final long serialVersionUID = -319421101779039730L;
	private String Name;
	private String Img;
	private int Id;
	private String url;
	private List<ClassifyBean> Items;

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getImg() {
		return Img;
	}

	public void setImg(String img) {
		Img = img;
	}

	public int getId() {
		return Id;
	}

	public void setId(int id) {
		Id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public List<ClassifyBean> getItems() {
		return Items;
	}

	public void setItems(List<ClassifyBean> items) {
		Items = items;
	}
	/**
	 * Two beans count as equal when their Id values match, even if their names, images, urls or
	 * children differ; null and objects of other types are never equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj != null && obj instanceof ClassifyBean) {
			return Id == ((ClassifyBean)obj).getId();
		}
		return false;
	}
}
