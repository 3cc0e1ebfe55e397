// A plain stand-in for the ad plugin's update description: plugin file name/URL and version.
package com.taldatec.plugin.external;

public class PluginConfig {
    public final String name;
    public final int version;

    public PluginConfig(String name, int version) {
        this.name = name;
        this.version = version;
    }
}
