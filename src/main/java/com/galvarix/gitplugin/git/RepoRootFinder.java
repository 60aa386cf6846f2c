/*
 * Finds the nearest git repository by trying the start directory and then each parent in turn, up
 * to a step limit. findPath returns the directory and logs a warning when none is found. findGit
 * reopens that directory as a Git handle. The start and limit are also exposed through PathFinder.
 */
package com.galvarix.gitplugin.git;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.errors.RepositoryNotFoundException;

import com.galvarix.licence.LicencePathFinder;
import com.galvarix.licence.PathFinder;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Optional;
import java.util.logging.Logger;

import org.pitest.util.Log;

public class RepoRootFinder implements PathFinder {

  /**
   * Uses the licence finder's limit, so both searches climb the same number of folders.
   */
  public static final int DEFAULT_BACK_STEPS = LicencePathFinder.MAX_BACK_STEPS;

  private static final Logger LOG = Log.getLogger();

  private final int maxBackSteps;


  private final Path start;

  public RepoRootFinder(Path start, int maxBackSteps) {
    this.start = start;
    this.maxBackSteps = maxBackSteps;
  }


  public Optional<Git> findGit() {
    return findPath().map(this::toGit);
  }


  public Optional<Path> findPath() {
    Optional<Path> repo = findRepo(start, 0);
    if (!repo.isPresent()) {
      LOG.warning("No git repo at " + start + " or its " + maxBackSteps
                  + " parent folders. Disabling git integration.");
    }
    return repo;
  }

  @Override
  public Path start() {
    return start;
  }

  @Override
  public int backSteps() {
    return maxBackSteps;
  }

  private Optional<Path> findRepo(Path dir, int level) {
    // Level 0 is the start itself, so a limit of 2 tries the start and two parents. Passing the
    // filesystem root gives a null parent, which also ends the search.
    if (level > maxBackSteps || dir == null) {
      return Optional.empty();
    }
    try {
      LOG.fine("Looking for git repo at " + dir);
      // Opening here only proves a repository exists; the handle is closed at once, and toGit
      // opens a fresh one that the caller must close.
      Git.open(dir.toFile()).close();
      LOG.info("Using git repo at " + dir);
      return Optional.of(dir);
    } catch (RepositoryNotFoundException ex) {
      // Only a missing repository moves the search upward. Any other I/O failure is rethrown
      // unchecked.
      return findRepo(dir.getParent(), level + 1);
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  private Git toGit(Path dir) {
    try {
      return Git.open(dir.toFile());
    } catch (IOException ex) {
      throw new RuntimeException(ex);
    }
  }

}
