/*
 * Pairs a list of likes with a MetaBean; both fields start null.
 */
package com.cytavio.treehole.write.bean;

import java.io.Serializable;
import java.util.List;

public class LikeListBean implements Serializable {

    public List<LikeBean> list;

    public MetaBean meta;
}
