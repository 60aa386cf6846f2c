/*
 * Tests that RepoRootFinder, given a start directory and a step limit, finds a repository
 * initialised at a temporary base directory when searching from it or from below it, and finds
 * nothing when the repository is beyond the limit.
 */
package com.galvarix.gitplugin.git;

import java.nio.file.Files;
import java.nio.file.Path;

import org.assertj.core.api.Assertions;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RepoRootFinderTest {
  @Test
  void findsReposAtSameLevelAsWorkingDir(@TempDir Path baseDir) throws Exception {
    createGitRepo(baseDir);

    // Starts at the repository root itself with a limit of 1.
    RepoRootFinder underTest = new RepoRootFinder(baseDir, 1);

    Assertions.assertThat(underTest.findGit())
        .hasValueSatisfying(git -> Assertions.assertThat(git.getRepository().getDirectory())
            .isEqualTo(baseDir.resolve(".git").toFile()));
  }

  private void createGitRepo(@TempDir Path baseDir) throws GitAPIException {
    Git.init().setDirectory(baseDir.toFile()).call();
  }

  @Test
  void findsReposWhenWorkingDirInChildDirectory(@TempDir Path baseDir) throws Exception {
    createGitRepo(baseDir);
    Path threeDeep = baseDir.resolve("a/b/c");
    Files.createDirectories(threeDeep);
    // The directory c sits three levels below the repository root, and a limit of 3 is expected to
    // reach it.
    RepoRootFinder underTest = new RepoRootFinder(threeDeep, 3);

    Assertions.assertThat(underTest.findGit())
        .hasValueSatisfying(git -> Assertions.assertThat(git.getRepository().getDirectory())
            .isEqualTo(baseDir.resolve(".git").toFile()));
  }

  @Test
  void doesNotSearchBeyoundMaximumBackSteps(@TempDir Path baseDir) throws Exception {
    createGitRepo(baseDir);
    Path threeDeep = baseDir.resolve("a/b/c");
    Files.createDirectories(threeDeep);
    // With the same start as the previous test but a limit of 2, the repository three levels up is
    // out of reach, so an empty Optional is expected.
    RepoRootFinder underTest = new RepoRootFinder(threeDeep, 2);

    Assertions.assertThat(underTest.findGit()).isEmpty();
  }
}
