/*
 * Builds a GET request through the shared requestor base, with the page index as its one custom
 * parameter and a message-comment response object as its result.
 */
package com.taldatec.changduvoice.message.request;

import com.taldatec.changduvoice.net.ResponseObjects;
import com.taldatec.net.requestor.DefaultGetRequestor;

import java.util.LinkedHashMap;

public class MessageCommentRequest extends DefaultGetRequestor<ResponseObjects.MessageCommentResponseObject> {
  
  private int mPageIndex;
  
  public MessageCommentRequest(int mPageIndex){
    this.mPageIndex = mPageIndex;
  }
  @Override
  public LinkedHashMap<String, String> getCustomRequestParams() {
    LinkedHashMap<String, String> mRequestParams = new LinkedHashMap<>();
    // The page index is sent as a decimal string, e.g. 3 becomes pageindex=3. No range check is
    // made, so 0 or negative values go out as given.
    mRequestParams.put("pageindex",String.valueOf(mPageIndex));
    return mRequestParams;
  }
  
  @Override
  public int getActionId() {
    return 12037;
  }
}
