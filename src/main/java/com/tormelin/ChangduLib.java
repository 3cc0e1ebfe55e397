package com.tormelin;

import android.app.Application;
import android.content.Context;

import com.tormelin.bookread.ndb.db.InitDataBase;
import com.tormelin.changdulib.constant.LibConstants;
import com.tormelin.changdulib.util.storage.StorageUtils;
import com.tormelin.common.data.DrawablePulloverFactory;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.util.install.InstallHelp;

/**
 * The reader library's entry: the host app initialises it once at start and hands it the
 * account it shares.
 */
public class ChangduLib {
	/** the folder, under the storage root, that holds the shelf, covers, downloads and skins */
	public static final String SHELF_ROOT = "/ChangduReader";

	/** whether the recommendation page shows at a book's end */
	public static boolean mShowEndRecommend = false;

	public static void initialize(Application application, int appId) {
		Context context = application.getApplicationContext();
		ApplicationInit.baseContext = context;
		LibConstants.setCtx(context);
		StorageUtils.setPackageName(context.getPackageName());
		StorageUtils.setShelfRootPath(SHELF_ROOT);
		SystemConst.CLIENT_PROID = appId;
		// the shelf folders (and the default books on a first run)
		InstallHelp.createFile(context, InstallHelp.isNeedCreateDefaultBook());
		// the tables of books, downloads and subscriptions, and the image loader the screens share
		InitDataBase.initDB();
		DrawablePulloverFactory.init(context);
	}

	public static void isShowEndRecommend(boolean show) {
		mShowEndRecommend = show;
	}

	/** the account and session the library sends with its requests */
	public static void setAccount(String account, String sid) {
		NetWriter.setAccount(account, sid);
	}
}
