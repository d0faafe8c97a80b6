/*
 * Reply whose data wraps the post under topic, so callers read getData().getTopic(); either step
 * is null when the reply leaves it out.
 */
package com.cytavio.treehole.personal.bean;

import com.cytavio.treehole.Bean.ResponseBase;
import com.cytavio.treehole.wefragment.bean.DetailInfoItem;

// One post by id (v1/hole/detail).
public class HeartDetailResponse extends ResponseBase {
    private HeartDetail data;

    public HeartDetail getData() {
        return data;
    }

    public static class HeartDetail {
        private DetailInfoItem topic;

        public DetailInfoItem getTopic() {
            return topic;
        }
    }
}
