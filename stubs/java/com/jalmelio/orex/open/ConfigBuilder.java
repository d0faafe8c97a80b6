// Stand-in for the maker's ad SDK: init settings; the stand-in has no ad service and ignores them.
package com.jalmelio.orex.open;

public class ConfigBuilder {

    public ConfigBuilder enableMultiProcess(boolean enable) {
        return this;
    }

    public ConfigBuilder setScreenChargingPlaceid(String placeid) {
        return this;
    }

    public ConfigBuilder withLog(boolean log) {
        return this;
    }
}
