package com.cytavio.treehole.write.utils;

/**
 * Implemented by callers to choose, per absolute path, which files get compressed.
 */
public interface CompressionPredicate {
    /**
     * Determines if the given file should be compressed.
     *
     * @param path The absolute path of the file that is to be compressed.
     * @return {@code true} the path should be compressed; otherwise {@code false}.
     */
    boolean apply(String path);
}
