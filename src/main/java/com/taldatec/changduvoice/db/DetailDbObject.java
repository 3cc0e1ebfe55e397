/*
 * Key/JSON row for a DetailBean. DbBusiness.insertDetailObject fills objectJson with the bean's
 * fastjson text, and getDetailObject parses it back.
 */
package com.taldatec.changduvoice.db;

public class DetailDbObject {

    private String key;

    private String objectJson;

    public DetailDbObject(String key, String objectJson) {
        this.key = key;
        this.objectJson = objectJson;
    }

    public DetailDbObject() {
    }

    public String getKey() {
        return this.key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getObjectJson() {
        return this.objectJson;
    }

    public void setObjectJson(String objectJson) {
        this.objectJson = objectJson;
    }

}
