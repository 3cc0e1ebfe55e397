/*
 * GET request for one page of keyword search results, identified by action id 12012.
 */
package com.taldatec.changduvoice.search.request;

import com.taldatec.changduvoice.net.ResponseObjects;
import com.taldatec.net.requestor.DefaultGetRequestor;

import java.net.URLEncoder;
import java.util.LinkedHashMap;

public class SearchRequest extends DefaultGetRequestor<ResponseObjects.SearchResponseObject>{
    private String keyword = "";
    private int pageIndex = 0;

    public SearchRequest(String keyword, int pageIndex){
        this.keyword = keyword;
        this.pageIndex = pageIndex;
    }




    @Override
    public LinkedHashMap<String, String> getCustomRequestParams() {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

        // The keyword is URL-encoded with the default charset, so a null keyword throws; the page
        // index goes under "pageindex" as decimal text, e.g. 2 becomes "2".
        params.put("keyword", URLEncoder.encode(keyword));
        params.put("pageindex", String.valueOf(pageIndex));


        return params;
    }

    @Override
    public int getActionId() {
        return 12012;
    }
}
