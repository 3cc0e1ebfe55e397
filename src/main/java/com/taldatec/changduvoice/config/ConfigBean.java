/*
 * Holds the pay-config version from the config response; ConfigBusiness copies a non-empty value
 * into PayConst.VER.
 */
package com.taldatec.changduvoice.config;

import java.io.Serializable;

public class ConfigBean implements Serializable {

    private String PayConfigVersion;

    public String getPayConfigVersion() {
        return PayConfigVersion;
    }

    public void setPayConfigVersion(String payConfigVersion) {
        PayConfigVersion = payConfigVersion;
    }
}
