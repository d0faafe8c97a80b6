package com.cytavio.treehole.Bean;

// One comment on an old vote topic, shown as a danmu line.
public class CommentItem {
    private String contents;

    public String getContents() {
        return contents;
    }

    public void setContents(String contents) {
        this.contents = contents;
    }
}
