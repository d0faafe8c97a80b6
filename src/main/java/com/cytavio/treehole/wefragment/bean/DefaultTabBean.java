/*
 * Response bean for a tab request, nested as data, then tab, then a list of tab items plus one
 * separate display item. Every level is a Serializable getter/setter holder, and the nested types
 * are non-static inner classes, so each instance keeps a reference to its enclosing
 * DefaultTabBean.
 */
package com.cytavio.treehole.wefragment.bean;

import com.cytavio.treehole.Bean.ResponseBase;

import java.io.Serializable;
import java.util.List;

public class DefaultTabBean extends ResponseBase implements Serializable {

    private DefaultTab data;

    public DefaultTab getData() {
        return data;
    }

    public void setData(DefaultTab data) {
        this.data = data;
    }

    /**
     * Serializing this inner object also serializes the enclosing bean that it references, which
     * is why the outer class is Serializable too.
     */
    public class DefaultTab implements Serializable {
        private DefaultTabInfo tab;

        public DefaultTabInfo getTab() {
            return tab;
        }

        public void setTab(DefaultTabInfo tab) {
            this.tab = tab;
        }
    }

    public class DefaultTabInfo implements Serializable {
        private List<DefaultTabItem> list;
        /**
         * A single item kept apart from the list; nothing here ties it to any list entry.
         */
        private DefaultTabItem display;

        public List<DefaultTabItem> getList() {
            return list;
        }

        public void setList(List<DefaultTabItem> list) {
            this.list = list;
        }

        public DefaultTabItem getDisplay() {
            return display;
        }

        public void setDisplay(DefaultTabItem display) {
            this.display = display;
        }
    }
}
