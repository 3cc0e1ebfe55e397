/*
 * Builds a GET request through the shared requestor base, with the page index as its one custom
 * parameter and a notice response object as its result.
 */
package com.taldatec.changduvoice.message.request;

import com.taldatec.changduvoice.net.ResponseObjects;
import com.taldatec.net.requestor.DefaultGetRequestor;

import java.util.LinkedHashMap;

public class MessageNoticeRequest extends DefaultGetRequestor<ResponseObjects.NoticeResponseObject> {
  
  private int mPageIndex;
  
  public MessageNoticeRequest(int pageIndex){
    this.mPageIndex = pageIndex;
  }
  @Override
  public LinkedHashMap<String, String> getCustomRequestParams() {
    LinkedHashMap<String, String> mRequestParams = new LinkedHashMap<>();
    // The page index is sent as a decimal string, e.g. 2 becomes pageindex=2. It is not
    // range-checked, so any int the caller passes is sent unchanged.
    mRequestParams.put("pageindex",String.valueOf(mPageIndex));
    return mRequestParams;
  }
  
  @Override
  public int getActionId() {
    return 12038;
  }
}
