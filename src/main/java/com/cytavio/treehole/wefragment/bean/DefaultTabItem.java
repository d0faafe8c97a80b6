package com.cytavio.treehole.wefragment.bean;

import java.io.Serializable;

// A home tab entry of DefaultTabBean; no code reads its members.
public class DefaultTabItem implements Serializable {
}
