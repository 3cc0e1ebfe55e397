/*
 * Keeps the home page's tab list in the database under a fixed key, so the latest fetched list is
 * what getTabs returns. A successful response replaces the stored list and then posts
 * TabResultEvent. Listeners are expected to call getTabs afterwards rather than read the list from
 * the event. A failed or empty response changes nothing.
 */
package com.taldatec.changduvoice.maintab;

import com.solrovia.commonlib.eventbus.TabResultEvent;
import com.taldatec.changduvoice.db.DbBusiness;
import com.taldatec.changduvoice.net.ResponseObjects;
import com.taldatec.net.core.exception.ResponseThrowable;
import com.taldatec.net.data.constants.ActionConstants;
import com.taldatec.net.listener.DefaultHttpListener;
import com.taldatec.net.requestor.DefaultGetRequestor;
import com.taldatec.net.utils.ResponseObjectUtil;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Fetches the home page's top tabs, keeps the last list in the database and posts TabResultEvent
 * when a new list arrives.
 */
public class TabBusiness {

    /**
     * The single database key under which the tab list is written and read back.
     */
    private static final String KEY_MAIN_TABS = "KEY_MAIN_TABS";

    public static void requestTab() {
        new DefaultGetRequestor<ResponseObjects.TabResponseObject>() {
            @Override
            public int getActionId() {
                return ActionConstants.ACTION_MAIN_TAB;
            }

            @Override
            public LinkedHashMap<String, String> getCustomRequestParams() {
                return null;
            }
        }.request(new DefaultHttpListener<ResponseObjects.TabResponseObject>() {
            @Override
            public void onResponse(ResponseObjects.TabResponseObject response) {
                if (!ResponseObjectUtil.isEmpty(response)) {
                    // The response list is copied into an ArrayList and stored before the event is
                    // posted, so a subscriber calling getTabs already sees the new list.
                    DbBusiness.getInstance().insertObject(KEY_MAIN_TABS, new ArrayList<>(response.getResponseObject()));
                    EventBus.getDefault().post(new TabResultEvent());
                }
            }

            // Errors are dropped, so getTabs keeps returning the last stored list.
            @Override
            public void onError(ResponseThrowable responseThrowable) {
            }
        });
    }

    /** The last tabs fetched, empty before the first answer. */
    public static List<TabResult> getTabs() {
        List<TabResult> tabs = DbBusiness.getInstance().getArray(KEY_MAIN_TABS, TabResult.class);
        // A missing entry becomes an empty list, so callers can loop without a null check.
        return tabs == null ? new ArrayList<TabResult>() : tabs;
    }
}
