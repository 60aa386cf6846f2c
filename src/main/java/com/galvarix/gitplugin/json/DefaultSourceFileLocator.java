/*
 * Finds a class's source file by joining its package path with the filename and probing each
 * source directory, returning an existing match relative to the working directory.
 */
package com.galvarix.gitplugin.json;

import com.galvarix.gitplugin.annotation.SourceFileLocator;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.pitest.classinfo.ClassName;

class DefaultSourceFileLocator implements SourceFileLocator {
  private final Path workingDir;
  private final List<Path> sourceDirs;

  public DefaultSourceFileLocator(Path workingDir, List<Path> sourceDirs) {
    this.workingDir = workingDir;
    this.sourceDirs = sourceDirs;
  }

  @Override
  public String findSourceFile(ClassName className, String filename) {
    // The internal package name uses slashes, so package com.a with file B.java becomes
    // com/a/B.java.
    Path classPackage = workingDir.getFileSystem()
            .getPath(className.getPackage().asInternalName(), filename);
    // With source dir /w/src/main/java and working dir /w, an existing file gives
    // "src/main/java/com/a/B.java". If no directory holds the file, the bare filename is returned.
    return sourceDirs.stream().map(p -> p.resolve(classPackage))
            .filter(candidate -> Files.exists(candidate)).map(p -> workingDir.relativize(p).toString())
            .findAny()
            .orElse(filename);
  }
}
