/*
 * Pairs an IOException-throwing stream opener with a path string.
 */
package com.cytavio.treehole.write.utils;

import java.io.IOException;
import java.io.InputStream;

public interface InputStreamProvider {

    InputStream open() throws IOException;

    String getPath();
}
