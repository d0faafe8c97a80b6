package com.cytavio.treehole.Bean;

// Reply to the push client id upload; only the presence of data is checked.
public class GTuiCidBean extends ResponseBase {
    private Object data;

    public Object getData() {
        return data;
    }
}
