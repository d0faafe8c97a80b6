/*
 * Serializable holder for a single video url, which starts null.
 */
package com.cytavio.treehole.write.bean;

import java.io.Serializable;

public class MainListCardVideoBean implements Serializable {

    public String url;
}
