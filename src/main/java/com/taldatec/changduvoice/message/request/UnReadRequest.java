/*
 * Builds a parameterless GET request whose result parses into an unread response object.
 */
package com.taldatec.changduvoice.message.request;

import com.taldatec.changduvoice.net.ResponseObjects;
import com.taldatec.net.requestor.DefaultGetRequestor;

import java.util.LinkedHashMap;

public class UnReadRequest extends DefaultGetRequestor<ResponseObjects.UnReadResponseObject> {
  

  @Override
  public int getActionId() {
    return 12039;
  }
  
  @Override
  public LinkedHashMap<String,String> getCustomRequestParams(){
    // Returns null rather than an empty map, so this request supplies no custom parameters at all.
    return null;
  }
}
