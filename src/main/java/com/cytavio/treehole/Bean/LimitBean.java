package com.cytavio.treehole.Bean;

// Paging info ("meta") of a list response.
public class LimitBean {
    private int pages;
    private int total;
    private long timestamp;

    public int getPages() {
        return pages;
    }

    public int getTotal() {
        return total;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
