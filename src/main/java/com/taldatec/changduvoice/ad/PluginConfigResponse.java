/*
 * Data holder for the decrypted plugin-config reply, filled by PluginRequesor.parseData through
 * fastjson. CustomPluginFunction reads only the first PluginConfigBean. PluginRequesor checks Code
 * and Ver on the raw JSON before this object is built.
 */
package com.taldatec.changduvoice.ad;

import java.io.Serializable;
import java.util.List;

public class PluginConfigResponse implements Serializable {

    private int Code;
    private Object Message;
    private int Ver;
    /**
     * Can be null or empty; CustomPluginFunction checks both before use.
     */
    private List<PluginConfigBean> PluginConfig;

    public int getCode() {
        return Code;
    }

    public void setCode(int Code) {
        this.Code = Code;
    }

    public Object getMessage() {
        return Message;
    }

    public void setMessage(Object Message) {
        this.Message = Message;
    }

    public int getVer() {
        return Ver;
    }

    public void setVer(int Ver) {
        this.Ver = Ver;
    }

    public List<PluginConfigBean> getPluginConfig() {
        return PluginConfig;
    }

    public void setPluginConfig(List<PluginConfigBean> PluginConfig) {
        this.PluginConfig = PluginConfig;
    }

    /**
     * One plugin entry: its URL and version go to AdBranchUtil.setNewPluginConfig, and gdtAppId
     * and the package name go to setBaseConfig.
     */
    public static class PluginConfigBean implements Serializable{

        private String pluginUrl;
        private int pluginVersion;
        private String gdtAppId;
        private String pluginPackageName;


        public String getPluginUrl() {
            return pluginUrl;
        }

        public void setPluginUrl(String pluginUrl) {
            this.pluginUrl = pluginUrl;
        }

        public int getPluginVersion() {
            return pluginVersion;
        }

        public void setPluginVersion(int pluginVersion) {
            this.pluginVersion = pluginVersion;
        }

        public String getGdtAppId() {
            return gdtAppId;
        }

        public void setGdtAppId(String gdtAppId) {
            this.gdtAppId = gdtAppId;
        }

        public String getPluginPackageName() {
            return pluginPackageName;
        }

        public void setPluginPackageName(String pluginPackageName) {
            this.pluginPackageName = pluginPackageName;
        }
    }
}
