package com.cytavio.treehole.Bean;

import java.io.Serializable;

// A mood tag: text, icon, emoji, write hint and report name.
public class MoodInfo implements Serializable {
    private String txt;
    private String icon;
    private String emoji;
    private String desc;
    private String report;

    public String getTxt() {
        return txt;
    }

    public String getIcon() {
        return icon;
    }

    public String getEmoji() {
        return emoji;
    }

    public String getDesc() {
        return desc;
    }

    public String getReport() {
        return report;
    }
}
