/*
 * Reply holding one page of notices: list gives the items in the order the reply sends them, and
 * meta gives that page's paging counts and timestamp.
 */
package com.cytavio.treehole.personal.bean;

import com.cytavio.treehole.Bean.LimitBean;
import com.cytavio.treehole.Bean.ResponseBase;

import java.util.List;

// One page of system notices (v1/push/list).
public class SystemInfoBean extends ResponseBase {
    private SystemInfo data;

    public SystemInfo getData() {
        return data;
    }

    public static class SystemInfo {
        private LimitBean meta;
        private List<SystemInfoItem> list;

        public LimitBean getMeta() {
            return meta;
        }

        public List<SystemInfoItem> getList() {
            return list;
        }
    }
}
