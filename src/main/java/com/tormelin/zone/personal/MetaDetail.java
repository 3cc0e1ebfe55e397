/*
 * Provides the base for detail pages that an activity hosts and that are picked by a metadata
 * entry rather than linked at build time. createMetaDetail turns the entry's template or code into
 * a class name, loads that subclass reflectively, sets its activity and metaEntry, and then calls
 * onCreate, which creates the data pullover. The lifecycle, menu, key and result hooks do nothing
 * or return false here, so the hosting activity can forward every call and subclasses override
 * only what they need. Shared helpers manage a list footer view and the host's waiting indicator
 * when the host is a BaseActivity.
 */
package com.tormelin.zone.personal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.tormelin.BaseActivity;
import com.tormelin.common.data.DataPullover;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.util.Utils;
import com.tormelin.zone.ndaction.NdAction;
import com.tormelin.zone.style.StyleViewBuilder;

public class MetaDetail {
    public static final String CODE_META = "meta";
    /**
     * MetaDetailHelper.getPersonalDataEntry indexes the local metadata list by this enum's
     * ordinal, so reordering the constants changes which entry each one maps to.
     */
    public static enum Meta {
        accound, message, payment, favorite, ticket, hasten, book_top, leyin, reward, templ1, templ2, other,
    }
    /**
     * Resolves to "Templ2". It is used only when the entry is null, which createMetaDetail rejects
     * before it gets here.
     */
    private static String CODE_DEFAULT_METADATA = MetaDetailHelper.Entry.Templet.temp2.code;
    /**
     * The %1$s slot takes the template or entry code. For example, temp2 with code "Templ2" gives
     * com.tormelin.zone.personal.Templ2MetaDetail.
     */
    private static String CLASS_METADATA = "com.tormelin.zone.personal.%1$sMetaDetail";
    
    /**
     * Set by createMetaDetail before onCreate runs, so subclasses can read it from onCreate
     * onward.
     */
    public MetaDetailHelper.Entry metaEntry;
    protected Activity activity;
    /**
     * Never assigned in this class. finish releases its cache only if a subclass has set it.
     */
    protected IDrawablePullover mDrawablePullover;
    protected DataPullover mMetaDetailPullover;
    /**
     * Static, so one value is shared by every instance. It is subtracted from the total in
     * getTotalCount.
     */
    protected static int AMOUNT_MOVE_UP =0;
    
    /**
     * Called once by createMetaDetail after activity and metaEntry are set. A subclass that
     * overrides it without calling super leaves mMetaDetailPullover null.
     */
    protected void onCreate(Bundle savedInstanceState){
        mMetaDetailPullover = new DataPullover();
    }
    
    public View getView(){
        return null;
    }
    
    public void resume(){
        
    }
    
    public void pause(){
        
    }
    
    public void destroy(){
        
    }
    
    public void finish(){
        if(null != mDrawablePullover){
            mDrawablePullover.releaseHolderCache();
        }
    }
    
    public void notifyDataChange(){
        
    }
    
    public Meta getMeta(){
        return Meta.other;
    }
    
    public void saveInstanceState(Bundle saveState){
        
    }
    
    public boolean keyDown(int keyCode, KeyEvent event){
        return false;
    }
    
    /**
     * Subtracts one more when the footer is registered. Example: totalCount 21, AMOUNT_MOVE_UP 0,
     * footer shown gives 20; with no footer it gives 21.
     */
    protected int getTotalCount(int totalCount, ListView listView, View footerView){
        if(isFooterShow(listView, footerView)){
            return  totalCount - AMOUNT_MOVE_UP -1;
        }else{
            return totalCount - AMOUNT_MOVE_UP;
        }
    }
    
    protected void showFooterView(ListView listView, View footerView){
        if(isFooterShow(listView, footerView)){
            return;
        }
        // The isFooterShow guard keeps the footer from being added twice. Passing false makes the
        // footer row not selectable.
        listView.addFooterView(footerView,null,false);
    }
    
    protected void hideFooterView(ListView listView, View footerView){
        if(isFooterShow(listView, footerView)){
            listView.removeFooterView(footerView);
        }
    }
    
    /**
     * Checks the list's footer registration, not its current child views. A null list or footer
     * counts as not shown.
     */
    protected boolean isFooterShow(ListView listView, View footerView){
        if(listView == null || footerView == null){
            return false;
        }
        // A ListView keeps footers only in a HeaderViewListAdapter wrapper, so any other adapter
        // means no footer is registered.
        ListAdapter adapter = listView.getAdapter();
        if(adapter instanceof HeaderViewListAdapter){
            HeaderViewListAdapter headerAdapter = (HeaderViewListAdapter) adapter;
            int count = headerAdapter.getCount();
            // Footers fill the last getFootersCount positions, and getView at those positions
            // returns the footer view itself, so an identity check works. Example: count 12 with 1
            // footer checks only position 11.
            for(int i = count - headerAdapter.getFootersCount(); i < count; i++){
                if(headerAdapter.getView(i, null, listView) == footerView){
                    return true;
                }
            }
        }
        return false;
    }
    
    protected void showWaitting() {
        if(activity != null && activity instanceof BaseActivity){
            ((BaseActivity)activity).showWaiting(false,1);
        }
    }
    
    protected void hideWaitting() {
        if(activity != null && activity instanceof BaseActivity){
            ((BaseActivity)activity).hideWaiting();
        }
    }
    
    protected boolean isWaitting() {
        if(activity != null && activity instanceof BaseActivity){
            return ((BaseActivity)activity).isWaiting();
        }
        return false;
    }
    
    public void skinChanged(){
        
    }
    
    public boolean createOptionsMenu(Menu menu) {
        return false;
    }
    
    public boolean prepareOptionsMenu(Menu menu) {
        return false;
    }
    
    public boolean optionsItemSelected(MenuItem item) {
        return false;
    }
    
    public boolean activityResult(int requestCode, int resultCode, Intent data){
        return false;
    }
    
    /**
     * The action first has its marks replaced and is then parsed. An action that parses as
     * "readbyte" is dropped here, while an unparseable string is still passed on to
     * Utils.metaAction.
     */
    public static void metaAction(Activity activity,String action,boolean isKuangXiangZhuShou){
        if(activity != null && !TextUtils.isEmpty(action)){
            String codeVisitUrl = StyleViewBuilder.replaceMark(action);
            NdAction.Entity ntEntity = NdAction.Entity.parse(codeVisitUrl);
            if (ntEntity == null || (!"readbyte".equals(ntEntity.getAction()))){
                Utils.metaAction(activity, codeVisitUrl, isKuangXiangZhuShou);
            }
        }
    }
    
    /**
     * Must run on the main thread with a non-null activity and entry, otherwise it throws. Loading
     * fails with ClassNotFoundException if no class matches the built name. newInstance needs a
     * no-argument constructor, and the cast fails if the class does not extend MetaDetail.
     */
    public static final MetaDetail createMetaDetail(Activity activity,MetaDetailHelper.Entry metadata,Bundle data) throws Exception{
        if(!Utils.isRunningInMainThread()){
            throw new RuntimeException("it's not running in main thread!");
        }
        if(activity == null){
            throw new NullPointerException("activity is null!");
        }
        if(metadata == null){
            throw new RuntimeException("meta is null!");
        }
        String className = getMetadataClassName(metadata);
        if(TextUtils.isEmpty(className)){
            return null;
        }
        
        Class<?> metaDetailClass = null;
        // Uses the loader that loaded this class and falls back to Class.forName only when that
        // loader is null.
        ClassLoader classLoader = MetaDetail.class.getClassLoader();
        if(classLoader != null){
            metaDetailClass = classLoader.loadClass(className);
        }else{
            metaDetailClass = Class.forName(className);
        }
        if(metaDetailClass == null){
            return null;
        }
        MetaDetail metaDetail = (MetaDetail) metaDetailClass.newInstance();
        if(metaDetail != null){
            // Both fields are assigned before onCreate so the subclass's onCreate can already use
            // them.
            metaDetail.activity = activity;
            metaDetail.metaEntry = metadata;
            metaDetail.onCreate(data);
        }
    
        return metaDetail;
    }
    
    /**
     * An auto template takes the entry's own code, and any other template takes its fixed code.
     * Example: auto with code "Foo" gives com.tormelin.zone.personal.FooMetaDetail. temp1 has an
     * empty code, so it resolves to MetaDetail itself. A null templet throws NullPointerException
     * when its code is read.
     */
    private static String getMetadataClassName(MetaDetailHelper.Entry metadata) {
        String code = CODE_DEFAULT_METADATA;
        if(metadata != null){
            if(metadata.templet == MetaDetailHelper.Entry.Templet.auto){
                code = metadata.code;
            }else{
                code = metadata.templet.code;
            }
        }
        return String.format(CLASS_METADATA, code);
    }
}
