package com.cytavio.treehole.write.bean;

import java.io.Serializable;

// Paging info of LikeListBean / ChatDetailListBean; no code reads its members.
public class MetaBean implements Serializable {
}
