/*
 * Shows a grid of fonts to choose from: a built-in system-font entry first, then fonts found
 * locally, then fonts fetched from the server. onCreate builds the system entry, shows the
 * local-only list at once, and requests protocol 20008. On success the server list is merged with
 * the local fonts; on error the local-only list is rebuilt. While resumed, the screen binds to the
 * download service and registers a client whose progress callbacks update matching grid cells.
 * invalidate later checks a finished download on a worker thread and refreshes the list.
 */
package com.tormelin.setting;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.dravonia.lib.R;
import com.tormelin.ApplicationInit;
import com.tormelin.BaseActivity;
import com.tormelin.SystemConst;
import com.tormelin.common.ServiceManager;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.data.DataPullover;
import com.tormelin.common.data.DataPullover.PullFlag;
import com.tormelin.common.data.OnPullDataListener;
import com.tormelin.common.view.NavigationBar;
import com.tormelin.database.DataBaseManager;
import com.tormelin.download.DownloadClient;
import com.tormelin.download.DownloadData;
import com.tormelin.download.DownloadManagerService;
import com.tormelin.download.DownloadService;
import com.tormelin.download.DownloadServiceConnection;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.ProtocolData.FontInfo;
import com.tormelin.netprotocol.ProtocolData.GetFontInfoResponse;
import com.tormelin.setting.color.TypefaceHelper;
import com.tormelin.util.Utils;
import com.tormelin.zone.personal.MetaDetailHelper;

import java.io.File;
import java.util.ArrayList;

public class TypefaceActivity extends BaseActivity
{
	
	private NavigationBar navigationBar;
	
	private GridView schemeGridViewFont = null;
	
	private SettingfontPayAdapter fontAdapter = null;
	
	private DownloadServiceConnection _downloadConnection;
	private DownloadService _downloadService = null;
	private boolean isBindService;
	/**
	 * Set from the adapter's list when a download in setProcessView reaches 100, and null until
	 * then; invalidate turns its -5 prices into -1 and hands it back to the adapter through
	 * resetSelectFont.
	 */
	private ArrayList<FontInfo> mLocalUpdateData;
	
	/**
	 * Each successful pull replaces the adapter with a new one. A null result or null font list
	 * changes nothing, so the local-only list shown by pullFontData stays on screen.
	 */
	private OnPullDataListener<GetFontInfoResponse> pullSignStateDataListener = new OnPullDataListener<ProtocolData.GetFontInfoResponse>()
	{
		@Override
		public void onPulled(int id, GetFontInfoResponse result, PullFlag flag)
		{
			if (result != null && result.fonts != null)
			{
				// Example: local [A, B] and server [B, C], where server B matches local B by name,
				// become [A, B, C] with server B marked bought; the system entry is then inserted
				// at index 0, giving [system, A, B, C].
				result.fonts = searchLocalFont(result.fonts);
				if (firstItem != null)
					result.fonts.add(0, firstItem);
				fontAdapter = new SettingfontPayAdapter(TypefaceActivity.this, result.fonts);
				initFontModeView();
			}
		}
		
		@Override
		public void onError(int id, int error_id, PullFlag flag)
		{
			// After the toast, builds the same local-only list as pullFontData so the grid still
			// shows installed fonts.
			ToastHelper.toastView(R.string.sign_details_fail,Gravity.CENTER ,Toast.LENGTH_SHORT);
			if (firstItem != null) {
				ArrayList<FontInfo> localfontList = getLocalFont();
				ArrayList<FontInfo> mlocalfontList = new ArrayList<FontInfo>();
				mlocalfontList.add(firstItem);
				if (localfontList.size() > 0) {
					for (int i = 0; i < localfontList.size(); i++) {
						// Entries are changed in place: marked bought, given the "local" image and
						// price -1, as in pullFontData and searchLocalFont.
						localfontList.get(i).hasBuy = true;
						localfontList.get(i).fontImg = "local";
						localfontList.get(i).price = -1;
						mlocalfontList.add(localfontList.get(i));
					}
				}
				
				fontAdapter = new SettingfontPayAdapter(TypefaceActivity.this,
						mlocalfontList);
				initFontModeView();
			}

		}
	}

	;
	
	private DataPullover mDataPullover;
	
	/**
	 * Built by initDefaultFont in onCreate; pullFontData and both pull callbacks do nothing to the
	 * list while it is null.
	 */
	ProtocolData.FontInfo firstItem;
	
	protected void onCreate(android.os.Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.changdu_layout_font_type);
		mDataPullover = new DataPullover();
		initView();
		// Must run before pullFontData, which skips everything when firstItem is still null.
		initDefaultFont();
		pullFontData();
	}
	
	@Override
	public ActivityType getActivityType()
	{
		return ActivityType.typeface;
	}
	
	private void initView()
	{
		navigationBar = (NavigationBar) findViewById(R.id.navigationBar);
		navigationBar.setTitle(getString(R.string.font));
		schemeGridViewFont = (GridView) findViewById(R.id.scheme_font);
	}
	
	/**
	 * 添加默认第一个系统字体
	 */
	private void initDefaultFont()
	{
		firstItem = new ProtocolData().new FontInfo();
		firstItem.fontId = 0;
		firstItem.fontImg = "first";
		firstItem.fontName = getResources().getString(R.string.font_system_select);
		firstItem.hasBuy = true;
		// Price -3 marks this entry apart from the -1 given to bought or local fonts and the -5
		// given to just-downloaded ones.
		firstItem.price = -3;
		firstItem.downloadUrl = "";
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Every key, back included, returns false, so the event is reported as not handled even
		// after finish().
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
		}
		return false;
	}
	
	protected void onResume()
	{
		super.onResume();
		TypefaceHelper.checkTypefaceSetting();
		// Creates a new connection and binds on every resume; onPause unbinds it whenever the bind
		// succeeded.
		setLoadService();
	}
	
	protected void onPause()
	{
		super.onPause();
		if(isBindService){
			// The last argument is true only when the database reports no download in progress.
			ServiceManager.getInstance().unbindService(getApplicationContext(), DownloadManagerService.class,_downloadConnection,
					!DataBaseManager.getEZineDB().hasDownloading()); 
		}
	}
	
	
	protected void onDestroy()
	{
		super.onDestroy();
		
		// Nulling the pullover makes any later pullFontData call skip its request.
		if (mDataPullover != null)
		{
			mDataPullover.destroy();
			mDataPullover = null;
		}
		if (fontAdapter != null)
		{
			try {
				fontAdapter.recycle();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only request code 1110 is handled; resultCode and data are ignored.
		if (requestCode == 1110)
		{
			resetAdapter();
		}
	}
	
	private void pullFontData()
	{
		if (mDataPullover != null && firstItem != null)
		{
			// The local list is shown before the request is sent, so the grid is filled while the
			// server reply is pending.
			ArrayList<FontInfo> localfontList = getLocalFont();
			ArrayList<FontInfo> mlocalfontList = new ArrayList<FontInfo> ();
			mlocalfontList.add(firstItem);
			if (localfontList.size() > 0) {
				for (int i = 0; i < localfontList.size();i++) {
					localfontList.get(i).hasBuy = true;
					localfontList.get(i).fontImg = "local";
					localfontList.get(i).price = -1;
					mlocalfontList.add(localfontList.get(i));
				}
			}
			fontAdapter = new SettingfontPayAdapter(TypefaceActivity.this, mlocalfontList);
			initFontModeView();
			String url = MetaDetailHelper.getUrl(20008, null);
			// The same id 20008 builds the URL and tags the request; the reply goes to
			// pullSignStateDataListener.
			mDataPullover.pullNdData(DataPullover.Protocol.ACT, 20008, url,
					GetFontInfoResponse.class, null, null, pullSignStateDataListener, true);
		}
	}
	
	/**
	 * 初始化界面
	 * */
	private void initFontModeView()
	{
		// 初始style相关设置
		if(schemeGridViewFont == null)
		{
			return;
		}
		schemeGridViewFont.setAdapter(fontAdapter);
		if (fontAdapter != null)
		{
			fontAdapter.notifyDataSetChanged();
		}
		// With a custom setting scheme the grid scrolls to its last cell, e.g. index 4 for five
		// entries.
		if (Utils.isCustomScheme(SettingContent.getInstance().getSettingSchemeName()))
		{
			schemeGridViewFont.setSelection(fontAdapter.getCount() - 1);
		}
	}
	
	/**
	 * 合并客户端本地字体与服务端字体列表，本地字体排在前面
	 */
	private ArrayList<FontInfo> searchLocalFont(ArrayList<FontInfo> fontList)
	{
		ArrayList<FontInfo> localfontList = getLocalFont();
		ArrayList<FontInfo> mlocalfontList = new ArrayList<FontInfo>();
		ArrayList<FontInfo> sortFontList = new ArrayList<FontInfo>();
		// A null server list yields an empty result.
		if (fontList == null)
		{
			return sortFontList;
		}
		// 客户端已安装字体，与服务端字体列表做比较，如果客户端已安装过此字体，标记为已购买
		for (int i = 0; i < fontList.size(); i++)
		{
			for (int j = 0; j < localfontList.size(); j++)
			{
				// Names match exactly or after conversion to simplified form. Every server font
				// matching a local font is marked bought with price -1, and the matching local
				// entry is collected so it is not listed twice.
				if (localfontList.get(j).fontName.equals(fontList.get(i).fontName)
						|| ApplicationInit.conver.ConverToSimplified(localfontList.get(j).fontName)
								.equals(ApplicationInit.conver.ConverToSimplified(fontList.get(i).fontName)))
				{
					mlocalfontList.add(localfontList.get(j));
					fontList.get(i).hasBuy = true;
					fontList.get(i).price = -1;
				}
			}
		}
		// 删除已存入列表的字体
		localfontList.removeAll(mlocalfontList);
		if (localfontList.size() > 0)
		{
			for (int i = 0; i < localfontList.size(); i++)
			{
				localfontList.get(i).hasBuy = true;
				localfontList.get(i).fontImg = "local";
				localfontList.get(i).price = -1;
			}
		}
		// Local fonts without a server match come first, followed by the whole server list.
		sortFontList.addAll(localfontList);
		sortFontList.addAll(fontList);
		return sortFontList;
	}
	
	/**
	 * 获取客户端字体列表及路径
	 */
	private ArrayList<FontInfo> getLocalFont()
	{
		return TypefaceHelper.getLocalFont();
	}
	
	public void resetFontAdapter()
	{
	}
	
	/**
	 * Redraws the current list without changing its data; download progress uses this.
	 */
	public void resetSelectFont()
	{
		if (fontAdapter != null)
		{
			fontAdapter.notifyDataSetChanged();
			schemeGridViewFont.invalidate();
		}
	}
	
	/**
	 * Replaces the adapter's list before redrawing; invalidate uses this to push updated prices.
	 */
	public void resetSelectFont(ArrayList<FontInfo> selectFontList)
	{
		if (fontAdapter != null)
		{
			fontAdapter.setList(selectFontList);
			fontAdapter.notifyDataSetChanged();
			schemeGridViewFont.invalidate();
		}
	}
	
	public SettingfontPayAdapter getFontAdapter()
	{
		return fontAdapter;
	}
	
	/**
	 * 判断客户端本地是否已有此字体
	 */
	private boolean searchLocalFont(String fontname)
	{
		ArrayList<FontInfo> localfontList = getLocalFont();
		// 如果客户端已安装过此字体，返回true
		if (localfontList.size() > 0)
		{
			for (int i = 0; i < localfontList.size(); i++)
			{
				if (fontname.equals(localfontList.get(i).fontName))
				{
					return true;
				}
			}
		}
		return false;
	}
	
	public void resetAdapter()
	{
		resetFontAdapter();
	}
	
	public void setFontName(String name, boolean show)
	{
		// Both the day-mode and night-mode keys get the same name; commit writes synchronously
		// before the reading setting is flagged.
		SharedPreferences fontPrefs = getSharedPreferences("font", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = fontPrefs.edit();
		editor.putString("fontStyleDayMode", name);
		editor.putString("fontStyleNightMode", name);
		editor.commit();
		SettingContent.getInstance().setReadSettingChange(show);
	}
	
	private void setLoadService()
	{
		
		_downloadConnection = new DownloadServiceConnection()
		{
			@Override
			public void onConnectedListener()
			{
				super.onConnectedListener();
				try{
					// Registering the client is what routes download progress to setProcessView; a
					// RemoteException is only printed.
					_downloadService = getService();
					_downloadService.setClient(client);
				}catch(RemoteException e)
				{
					e.printStackTrace();
				}
			}
		};
		// 绑定Service
		isBindService = ServiceManager.getInstance().bindService(getApplicationContext(), DownloadManagerService.class, null,_downloadConnection, 
				Context.BIND_AUTO_CREATE, true);
	}

	/**
	 * Only setProcessView and onItemError have bodies; the other callbacks do nothing and asBinder
	 * returns null.
	 */
	private DownloadClient client = new DownloadClient() {
		public void waitItemView(int num, String id) throws RemoteException {}
		
		public void pauseItemView(int num, String id) throws RemoteException {}
		
		public void startItemView(int num, String id) throws RemoteException {}
		
		public void deleteItemView(int num, String id) throws RemoteException {}
		
		public IBinder asBinder() {
			return null;
		}
		
		public void notifyDataView() throws RemoteException {
		}
	
		public void setProcessView(int num,String id, int pos)throws RemoteException {
			// Acts only when num is 12 and an adapter exists. The id is compared with the font
			// string resource, "_" and the font name, e.g. "Font_Kai" if the resource reads
			// "Font".
			if(num==12&&getFontAdapter() != null) {
				int length = getFontAdapter().getList()
						.size();
				SettingfontPayAdapter adapter = getFontAdapter();
				for(int k = 0; k<length; k++) {
				if((getString(R.string.font) + "_"
						+ adapter.getList().get(k).fontName).equals(id)) {
						// Uses the adapter's item id as a view id; if no attached view has that
						// id, the entry is skipped.
						View view = findViewById((int) adapter.getItemId(k));
						if (view != null) {
							// On SDK 10 or lower the bar stays hidden, though its progress is
							// still set, and the refresh below is skipped.
							if(!isLowVersion()){
								((ProgressBar) view.findViewById(R.id.download_bar)).setVisibility(View.VISIBLE);
								((ProgressBar) view.findViewById(R.id.download_bar)).setProgress(pos);
								((ImageView) view.findViewById(R.id.font_need_load)).setVisibility(View.GONE);
							}else{
								((ProgressBar) view.findViewById(R.id.download_bar)).setVisibility(View.GONE);
								((ProgressBar) view.findViewById(R.id.download_bar)).setProgress(pos);
								((ImageView) view.findViewById(R.id.font_need_load)).setVisibility(View.GONE);
							}
							// At 100 or more, the entry's price becomes -5 and the adapter list is
							// kept in mLocalUpdateData so invalidate can update it later.
							if(pos>=100){
								//下载完毕时设置为不需要加载
								((ImageView) view.findViewById(R.id.font_need_load)).setVisibility(View.GONE);
								// Price -5 marks a completed download until invalidate confirms
								// the file and sets it to -1.
								adapter.getList().get(k).price = -5;
								mLocalUpdateData = adapter.getList();
							}
							if(!isLowVersion()){
								resetSelectFont();
							}
						}
					}
				}	
			}
		}
	
		public void setDownloadRateView(int num, String id, long bit)throws RemoteException {
		
		}

		@Override
		public void setDownloadSize(int type, String contentId, long cursize,
				long totalsize) throws RemoteException {
			
		}

		@Override
		public void onItemError(int num, String id) throws RemoteException {
			// Errors are passed to pauseItemView, whose body is empty.
			pauseItemView(num, id);
		}
	};
	public void invalidate(final DownloadData data) {
		// fontDir is built here but not read below.
		String fontDir = getString(R.string.font) + File.separator;
		new Thread(){
			public void run() {
				try {
					boolean  hasinland = false;
					// hasinland becomes true only when data is not null, its file exists, its path
					// ends in ".ttf" or ".TTF", and its name is among the local fonts; otherwise
					// the failure text is shown.
					if(data != null) {
						if(new File(data.getPath()).exists()) {
							if(data.getPath().endsWith(".ttf")||data.getPath().endsWith(".TTF")) {
								hasinland =searchLocalFont(data.getName());
							}
						}
					}
					String toastText = ApplicationInit.baseContext.getString(R.string.changdu_download_fail);
					if (hasinland) {
						//如果是繁体,需要转化为繁体
						toastText =  ApplicationInit.baseContext.getString(R.string.hite_download_typeface,SystemConst.ISTRADITIONAL ? ApplicationInit.conver.convertToTraditional(data.getName()):data.getName());
						// The list update and redraw are posted to the UI thread because this code
						// runs on the worker thread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (mLocalUpdateData != null) {
									for (int i = 0; i < mLocalUpdateData.size(); i++) {
										// Only entries still at -5 are changed, so other prices in
										// the list stay as they were.
										if (mLocalUpdateData.get(i).price == -5) {
											mLocalUpdateData.get(i).price = -1;
										}
									}
								resetSelectFont(mLocalUpdateData);	
								}
							}
							
						});
					}
					// The toast shows the success or failure text.
					ToastHelper.shortToastText(toastText);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		}.start();
	}
	public  boolean isLowVersion(){
		// SDK level 10 or lower counts as low; setProcessView uses this to hide the bar and skip
		// redraws.
		if(Build.VERSION.SDK_INT<=10){
			return true;
		}
		return false;
	}
}
