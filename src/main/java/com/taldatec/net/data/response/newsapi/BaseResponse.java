/*
 * Generic response envelope that extends MoboResponse. It holds a status code, a description, an
 * action ID, a string St, and a list of items of type T. The field names start with capitals,
 * unlike the setter parameters.
 */
package com.taldatec.net.data.response.newsapi;

import com.taldatec.net.core.data.MoboResponse;

import java.util.ArrayList;

public class BaseResponse<T> extends MoboResponse {
    private int StatusCode;
    private String Description;
    private int ActionId;
    private String St;
    private ArrayList<T> ResponseObject;

    public int getStatusCode() {
        return StatusCode;
    }

    public void setStatusCode(int statusCode) {
        StatusCode = statusCode;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public int getActionId() {
        return ActionId;
    }

    public void setActionId(int actionId) {
        ActionId = actionId;
    }

    public String getSt() {
        return St;
    }

    public void setSt(String st) {
        St = st;
    }

    /**
     * Returns the stored list itself, not a copy; it is null until it is set or filled.
     */
    public ArrayList<T> getResponseObject() {
        return ResponseObject;
    }

    public void setResponseObject(ArrayList<T> responseObject) {
        ResponseObject = responseObject;
    }
}
