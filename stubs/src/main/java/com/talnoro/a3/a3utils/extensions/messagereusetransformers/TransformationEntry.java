/*
 * Stand-in for the host's transformation entry: the header path ("/name") a transformation applies
 * to, a display name, and the transformation.
 */
package com.talnoro.a3.a3utils.extensions.messagereusetransformers;

public class TransformationEntry {

    private final String path;
    private final String name;
    private final NodeTransformation transformation;

    public TransformationEntry(String path, String name, NodeTransformation transformation) {
        this.path = path;
        this.name = name;
        this.transformation = transformation;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public NodeTransformation getTransformation() {
        return transformation;
    }
}
