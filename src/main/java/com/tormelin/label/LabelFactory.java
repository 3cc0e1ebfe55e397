/*
 * Builds Label subclasses through reflection using their no-argument constructor. It sets the host
 * activity before onCreate runs. One overload also attaches the label's view to a parent. Any
 * failed precondition or thrown exception gives null.
 */
package com.tormelin.label;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import com.tormelin.util.Utils;

/**
 * 标签工厂类
 * 
 */
public class LabelFactory {

	/** 私有化默认构造器 **/
	private LabelFactory() {
	}

	/** 创建标签 **/
	public static Label createLabel(Class<? extends Label> label, Activity activity, Bundle savedInstanceState) {
		Label instance = null;
		try {
			// A label is created only on the main thread, with a non-null class and activity.
			// Otherwise the method returns null without creating anything.
			if (label != null & Utils.isRunningInMainThread() && activity != null) {
				instance = label.newInstance();
				if (instance != null) {
					// Assigned before onCreate so that onCreate can use the activity. The field is
					// protected, so this package can set it directly.
					instance.activity = activity;
					instance.onCreate(savedInstanceState);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return instance;
	}

	/** 创建标签 **/
	public static Label createLabel(Class<? extends Label> label, Activity activity, Bundle savedInstanceState, ViewGroup parent) {
		Label instance = null;
		try {
			if (label != null & Utils.isRunningInMainThread() && activity != null && parent != null) {
				instance = label.newInstance();
				if (instance != null) {
					instance.activity = activity;
					instance.onCreate(savedInstanceState);
					// Called after onCreate so that a view built there is the one added.
					LabelFactory.addLabel(instance, parent);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return instance;
	}

	/** 添加标签 **/
	public static void addLabel(Label label, ViewGroup parent) {
		if (label.getView() != null && parent != null) {
			// Fills the parent in both directions. A label whose getView is null is not added.
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			parent.addView(label.getView(), params);
		}
	}
}
