/*
 * Checks that DefaultSourceFileLocator maps a class and its source file name to a path relative to
 * the working directory by searching the given source roots. Each test runs on an in-memory Unix
 * Jimfs file system, with src/main/java and src/test/java created under /some/root/path, so no
 * real disk is touched.
 */
package com.galvarix.gitplugin.json;

import com.google.common.jimfs.Configuration;
import com.google.common.jimfs.Jimfs;

import java.nio.file.FileSystem;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.assertj.core.api.Assertions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.pitest.classinfo.ClassName;

class DefaultSourceFileLocatorTest {

    FileSystem fs = Jimfs.newFileSystem(Configuration.unix());
    Path workingDir = fs.getPath("/some/root/path");
    Path src = workingDir.resolve("src/main/java");
    Path test = workingDir.resolve("src/test/java");

    @BeforeEach
    void createStructure() throws Exception {
        Files.createDirectories(workingDir);
        Files.createDirectories(src);
        Files.createDirectories(test);
    }

    @Test
    void locatesFilesInDefaultPackage() throws Exception {
        create(src.resolve("Class.java"));
        DefaultSourceFileLocator underTest = new DefaultSourceFileLocator(workingDir,
                Arrays.asList(src, test));

        // A class in the default package lies directly under the source root, and the result is
        // relative to workingDir, with no leading slash.
        String actual = underTest.findSourceFile(ClassName.fromString("Class"), "Class.java");

        Assertions.assertThat(actual).isEqualTo("src/main/java/Class.java");
    }

    @Test
    void locatesFilesInNormalPackages() throws Exception {
        create(src.resolve("com/example/bar/Class.java"));
        DefaultSourceFileLocator underTest = new DefaultSourceFileLocator(workingDir,
                Arrays.asList(src, test));

        // The class name's package decides which directory under the source root holds the file.
        String actual = underTest.findSourceFile(ClassName.fromString("com/example/bar/Class"), "Class.java");

        Assertions.assertThat(actual).isEqualTo("src/main/java/com/example/bar/Class.java");
    }

    @Test
    void resolvesCorrectFileWhenClassInMoreThanOnePackage() throws Exception {
        create(src.resolve("com/example/bar/Class.java"));
        create(src.resolve("com/example/foo/Class.java"));
        DefaultSourceFileLocator underTest = new DefaultSourceFileLocator(workingDir,
                Arrays.asList(src, test));

        // Two files named Class.java exist, so the file name alone is not enough; the requested
        // class's package picks foo over bar.
        String actual = underTest.findSourceFile(ClassName.fromString("com/example/foo/Class"), "Class.java");

        Assertions.assertThat(actual).isEqualTo("src/main/java/com/example/foo/Class.java");
    }

    @Test
    void returnsRawFileNameWhenNoMatchingFilesExist() throws Exception {
        DefaultSourceFileLocator underTest = new DefaultSourceFileLocator(workingDir,
                Arrays.asList(src, test));

        // When no file matches, the given file name comes back unchanged instead of null or an
        // error.
        String actual = underTest.findSourceFile(ClassName.fromString("com/example/bar/DoesNotExist"), "Class.java");

        Assertions.assertThat(actual).isEqualTo("Class.java");
    }


    private Path create(Path path) throws Exception {
        Files.createDirectories(path.getParent());
        Files.createFile(path);
        return path;
    }

}
