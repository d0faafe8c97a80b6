package com.cytavio.treehole.write.transformations;

/** Holds only CornerType, the corners a picture card rounds: all four, or the two of one side. */
public class RoundedCornersTransformation {

    /** Which corners are rounded. */
    public enum CornerType {
        ALL, LEFT, RIGHT
    }
}
