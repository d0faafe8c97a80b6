// Stand-in for the maker's statistics SDK: base of a report entry; report() serializes it to JSON and logs it.
package com.jalmelio.sdk.statistics.model;

import com.google.gson.Gson;
import com.jalmelio.sdk.statistics.Logger;
import com.jalmelio.sdk.statistics.StatisticsConfig;

public class Content {

    private String act;
    private String type;

    public void setAct(String act) {
        this.act = act;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void report() {
        Logger.i("MxStatisticsAgent", "report() " + StatisticsConfig.getAlcUrl() + " " + new Gson().toJson(this));
    }
}
