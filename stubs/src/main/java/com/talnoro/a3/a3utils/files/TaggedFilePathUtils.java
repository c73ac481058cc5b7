/*
 * Stand-in for the host's project-relative file paths: a file under the project's root folder
 * (tag PROJECT/ROOT_DIRECTORY) is written %%PROJECT/ROOT_DIRECTORY%%/relative/path.
 */
package com.talnoro.a3.a3utils.files;

import java.io.File;

import com.talnoro.tags.TagDataStore;

public final class TaggedFilePathUtils {

    private static final String ROOT = "PROJECT/ROOT_DIRECTORY";

    private TaggedFilePathUtils() {
    }

    public static String asProjectPath(TagDataStore tags, File file) {
        TagDataStore.Tag root = tags == null ? null : tags.getTag(ROOT);
        if (root != null && root.getValue() != null) {
            String base = new File(String.valueOf(root.getValue())).getAbsolutePath() + File.separator;
            String path = file.getAbsolutePath();
            if (path.startsWith(base)) {
                return "%%" + ROOT + "%%/" + path.substring(base.length()).replace(File.separatorChar, '/');
            }
        }
        return file.getAbsolutePath();
    }
}
