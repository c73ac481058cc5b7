/*
 * Stand-in for the host's Quality Center resource selector, which lets Quality Center pick a test
 * resource of a project. The test-management server is not here: this selects, in the project
 * folder it is given, the first resource (sorted by path) whose file name matches the given glob,
 * and prints its path relative to the project.
 */
package com.talnoro.ghTester.mercury.resourceselection;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.util.Optional;
import java.util.stream.Stream;

public class ResourceSelectorApplication {

    public static void main(String[] args) throws IOException {
        if (args.length != 2 || !new File(args[0]).isDirectory()) {
            System.err.println("Usage: ResourceSelector <project folder> <resource name glob>");
            return;
        }
        Path project = Path.of(args[0]);
        PathMatcher matcher = FileSystems.getDefault().getPathMatcher("glob:" + args[1]);
        try (Stream<Path> files = Files.walk(project)) {
            Optional<Path> selected = files.filter(Files::isRegularFile)
                    .filter(file -> matcher.matches(file.getFileName())).sorted().findFirst();
            if (selected.isPresent()) {
                System.out.println("selected: " + project.relativize(selected.get()));
            } else {
                System.err.println("no resource matches " + args[1] + " in " + project);
            }
        }
    }
}
