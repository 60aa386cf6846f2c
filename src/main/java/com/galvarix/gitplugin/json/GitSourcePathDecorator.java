/*
 * Rewrites paths from a wrapped locator so they are relative to the git root. At creation it scans
 * every directory under the root down to a depth limit. Each lookup asks the child for a path,
 * tries it under each scanned directory, and relativizes the first existing hit against the root.
 * When nothing matches, the child's answer is kept.
 */
package com.galvarix.gitplugin.json;

import com.galvarix.gitplugin.annotation.SourceFileLocator;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.List;
import java.util.function.BiPredicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.pitest.classinfo.ClassName;

public class GitSourcePathDecorator implements SourceFileLocator {

  private final Path gitRoot;
  private final List<Path> roots;
  private final SourceFileLocator child;

  GitSourcePathDecorator(Path gitRoot, List<Path> roots, SourceFileLocator child) {
    this.gitRoot = gitRoot;
    this.roots = roots;
    this.child = child;
  }


  public static GitSourcePathDecorator createFromGitLocation(Path gitRoot, int depth,
                                                             SourceFileLocator child) {
    // Files.find includes gitRoot itself at depth 0, so a path already relative to the root is
    // found there. The stream holds open directory handles and is closed by try-with-resources.
    // The scan happens once, so directories created later are not seen.
    try (Stream<Path> paths = Files.find(gitRoot, depth, GitSourcePathDecorator.isDirectory())) {
      List<Path> roots = paths.collect(Collectors.toList());
      return new GitSourcePathDecorator(gitRoot, roots, child);
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  private static BiPredicate<Path, BasicFileAttributes> isDirectory() {
    return (path, attributes) -> attributes.isDirectory();
  }


  @Override
  public String findSourceFile(ClassName className, String filename) {
    String relative = child.findSourceFile(className, filename);
    // Roots are tried in traversal order and the first hit wins. For example, with root /repo,
    // child answer src/main/java/a/B.java and that file existing under /repo/mod, the result is
    // "mod/src/main/java/a/B.java".
    return roots.stream().map(root -> root.resolve(relative))
            .filter(candidate -> Files.exists(candidate)).findFirst()
            .map(p -> this.gitRoot.relativize(p).toString())
            .orElse(relative);
  }
}
