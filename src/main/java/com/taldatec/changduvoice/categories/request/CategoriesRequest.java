/*
 * Defines the GET request for action 12004, which adds no custom parameters and whose response is
 * typed as CategoriesResponseObject.
 */
package com.taldatec.changduvoice.categories.request;

import com.taldatec.changduvoice.net.ResponseObjects;
import com.taldatec.net.requestor.DefaultGetRequestor;

import java.util.LinkedHashMap;

public class CategoriesRequest extends DefaultGetRequestor<ResponseObjects.CategoriesResponseObject> {


    @Override
    public LinkedHashMap<String, String> getCustomRequestParams() {
        // Returns null rather than an empty map for the no-parameter case.
        return null;
    }


    @Override
    public int getActionId() {
        return 12004;
    }

}
