/*
 * Finds the changed source locations between two git refs and keeps only those in classes covered
 * by the licence. findChanges first checks the licence, logs the request and builds a
 * FilenameToPackageMapper over the target classes. If a repository is found, it opens a GitHandle,
 * converts the source dirs to repository-relative paths and asks GitToPackageMapper for changed
 * locations, then filters them by the licence's package globs. The Clock and working directory are
 * only passed to the licence check.
 */
package com.galvarix.gitplugin.git;

import org.eclipse.jgit.api.Git;

import com.galvarix.licence.Licence;
import com.galvarix.licence.LicencePathFinder;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Clock;
import java.util.Collection;
import java.util.Collections;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.pitest.classinfo.ClassName;
import org.pitest.mutationtest.config.ReportOptions;
import org.pitest.util.Glob;
import org.pitest.util.Log;

public class GitChanges {

  private static final Logger LOG = Log.getLogger();

  private final Clock clock;
  private final Path workingDir;

  /**
   * Creates an instance.
   *
   * @param workingDir working directory
   * @param clock clock instance
   */
  public GitChanges(Path workingDir, Clock clock) {
    this.workingDir = workingDir;
    this.clock = clock;
  }

  public Set<MutantLocation> findChanges(RepoRootFinder rootFinder, GitRef since, GitRef to, Scope scope,
      ReportOptions data) {
    Licence licence = checkLicence(data.getReportDir(), rootFinder);
    LOG.info("Analysing " + since + " vs " + to + " at " + scope + " scope within source dirs "
        + data.getSourceDirs());
    Optional<Git> maybeGit = rootFinder.findGit();
    FilenameToPackageMapper mapper = FilenameToPackageMapper.makeForTargets(data.getTargetClassesFilter(),
        data.getClassPath());

    // With no repository found, the method returns null rather than an empty set, so callers must
    // check for it.
    return maybeGit.map(git -> findChanges(git, licence, data.getSourceDirs(), mapper, since, to))
        .orElse(null);
  }

  private Set<MutantLocation> findChanges(Git git, Licence licence, Collection<File> codePaths,
      FilenameToPackageMapper fileMapper, GitRef since, GitRef to) {
    // The try block closes the handle, and with it the Git instance, once the locations are
    // collected.
    try (GitHandle handle = new GitHandle(git)) {
      GitToPackageMapper mapper = new GitToPackageMapper(handle,
          toRelativePathStrings(git.getRepository().getDirectory(), codePaths), fileMapper);
      Set<MutantLocation> modified = mapper.findChangedLocations(since, to);

      Set<ClassName> affectedClasses = modifiedClasses(modified);
      LOG.info("Found " + modified.size() + " changes in " + affectedClasses.size()
          + " classes.");
      LOG.fine(
          () -> "Classes modified in this module were [" + affectedClasses.stream()
              .map(ClassName::asJavaName)
              .collect(Collectors.joining(","))
              + "]");
      Set<MutantLocation> licenced = modified.stream()
          .filter(isLicenced(licence))
          .collect(Collectors.toSet());
      // Only a size difference is detected, so the warning does not say which classes were
      // dropped.
      if (licenced.size() != modified.size()) {
        LOG.warning("Some modified classes not in licenced package and will be ignored.");
      }
      return licenced;
    }
  }

  private Set<ClassName> modifiedClasses(Set<MutantLocation> modified) {
    return modified.stream().map(MutantLocation::className).collect(Collectors.toSet());
  }

  /**
   * Example: with the repository at /work/proj/.git the shared root is "/work/proj/", so source
   * dir /work/proj/src/main/java becomes "src/main/java". Canonical paths are used on both sides,
   * so symbolic links and relative segments do not stop the prefix from matching.
   */
  private Collection<String> toRelativePathStrings(File root, Collection<File> files) {
    String sharedRoot = sharedRoot(root);
    if (files == null) {
      return Collections.emptyList();
    } else {
      return files.stream()
          .map(this::asCanonicalPath)
          .map(s -> s.replace(sharedRoot, ""))
          .collect(Collectors.toList());
    }
  }

  private String sharedRoot(File root) {
    String sharedRoot = asCanonicalPath(root.getParentFile());
    // The separator is appended so the stripped paths do not begin with one.
    if (!sharedRoot.endsWith(File.separator)) {
      sharedRoot = sharedRoot + File.separator;
    }
    return sharedRoot;
  }

  private String asCanonicalPath(File file) {
    try {
      return file.getCanonicalPath();
    } catch (IOException e) {
      throw new RuntimeException("Could not convert " + file + " to canonical path");
    }
  }

  private Predicate<MutantLocation> isLicenced(Licence licence) {
    Collection<Predicate<String>> globs = Glob.toGlobPredicates(licence.packages());
    // Class names are tested in Java form, such as com.example.Foo, against each glob, and one
    // match is enough.
    return location -> globs.stream().anyMatch(g -> g.test(location.className().asJavaName()));
  }

  private Licence checkLicence(String reportDir, RepoRootFinder repoFinder) {
    LicencePathFinder pathFinder = new LicencePathFinder(repoFinder.start(), repoFinder.backSteps());
    return Licence.findAndCheckLicence(clock, Paths.get(reportDir), workingDir, pathFinder, "GIT");
  }


}
