/*
 * Relative storage paths for an advert file and its image variants, all under one download folder.
 */
package com.tormelin.home;

/**
 * 广告相关常量以及存储路径常量
 * 
 */
public interface AdvConst {
	
	// 接口 Key
	String KEY_CODE_ADV = "pandainitadvurl";

	// 相对路径
	String PATH_RELATIVE_DIR = "/download/adv";
	String PATH_RELATIVE_ADV = PATH_RELATIVE_DIR + "/" + "91xmks.adv";
	String PATH_RELATIVE_ADV_IMG = PATH_RELATIVE_ADV + ".img";
	/**
	 * A format pattern: String.format with index 2 gives "/download/adv/91xmks.adv_2.img".
	 */
	String PATH_RELATIVE_ADV_IMG_X = PATH_RELATIVE_ADV + "_%d.img";
	String PATH_RELATIVE_ADV_ROOT_IMG = PATH_RELATIVE_ADV + ".root.img";
}
