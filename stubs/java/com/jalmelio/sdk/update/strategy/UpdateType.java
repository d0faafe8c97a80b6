// Stand-in for the maker's update service: how a check was started.
package com.jalmelio.sdk.update.strategy;

public enum UpdateType {
    MANUAL
}
