/*
 * Generic key/JSON row behind DbBusiness.insertObject, getObject, getArray and deleteObject.
 * objectJson holds any serialized value, so only the caller reading it knows its type.
 */
package com.taldatec.changduvoice.db;

public class GenerallyDbObject {

    private String key;

    private String objectJson;

    public GenerallyDbObject(String key, String objectJson) {
        this.key = key;
        this.objectJson = objectJson;
    }

    public GenerallyDbObject() {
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
