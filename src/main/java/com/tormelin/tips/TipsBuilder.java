/*
 * Factory that turns a TipsType into the matching tip object bound to the given context. The type
 * is set fluently before create.
 */
package com.tormelin.tips;

import android.content.Context;

public class TipsBuilder {
	// 上下文
	private Context context;

	// 类型
	private TipsType tipsType;

	public TipsBuilder(Context context) {
		this.context = context;
	}

	public TipsBuilder setTipsType(TipsType tipsType) {
		this.tipsType = tipsType;
		return this;
	}

	public Tips create() {
		// Returns null when the context or type is missing. NONE also falls through to the null at
		// the end.
		if (context == null || tipsType == null) {
			return null;
		}

		switch (tipsType) {
		case NECESSARY:
			return new NecessaryTips(context);
		case SMS:
			return new SMSTips(context);
		case LOCATION:
			return new LocationTips(context);
		case POWER:
			return new PowerTips(context);
		default:
			break;
		}

		return null;
	}
}
