// Stand-in for the maker's ad SDK: init settings.
package com.jalmelio.orex.open;

public class ConfigBuilder {

    boolean multiProcess;
    String screenChargingPlaceid;
    boolean log;

    public ConfigBuilder enableMultiProcess(boolean enable) {
        multiProcess = enable;
        return this;
    }

    public ConfigBuilder setScreenChargingPlaceid(String placeid) {
        screenChargingPlaceid = placeid;
        return this;
    }

    public ConfigBuilder withLog(boolean log) {
        this.log = log;
        return this;
    }
}
