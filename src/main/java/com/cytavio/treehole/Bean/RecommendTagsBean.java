/*
 * Response whose data payload is a plain list of MoodInfo entries, with no meta alongside.
 */
package com.cytavio.treehole.Bean;

import java.util.List;

public class RecommendTagsBean extends ResponseBase {

    private List<MoodInfo> data;

    public List<MoodInfo> getData() {
        return data;
    }

    public void setData(List<MoodInfo> data) {
        this.data = data;
    }
}
