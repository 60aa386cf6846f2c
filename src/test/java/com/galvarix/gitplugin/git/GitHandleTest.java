/*
 * Exercises GitHandle.lineChangesBetween against real repositories that JGit creates in a JUnit
 * temporary directory, asserting which files and which line ranges it reports between two refs.
 * Each test first calls makeTestee, which initialises the repository and stores it in the git
 * field. It then builds a history with the file and commit helpers, and only then asks for line
 * changes. The commit helper reads that field, so it would hit a null repository if called before
 * makeTestee. Refs come from the GitRef constants HEAD, LOCAL and EMPTY, or from
 * GitRef.fromString.
 */
package com.galvarix.gitplugin.git;

import static com.galvarix.gitplugin.git.GitRef.EMPTY;
import static com.galvarix.gitplugin.git.GitRef.HEAD;
import static com.galvarix.gitplugin.git.GitRef.LOCAL;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.assertj.core.api.Assertions;
import org.assertj.core.api.Condition;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.jgit.diff.DiffEntry;
import org.eclipse.jgit.revwalk.RevCommit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class GitHandleTest {

  /**
   * Set by makeTestee and read by addAndCommitAll and the checkout steps; JUnit Jupiter creates a
   * new test instance per method by default, so each test sees only its own repository.
   */
  Git git;

  @Test
  void comparesToEmptyRefWhenHeadRequestedOnRepoWithNoCommits(@TempDir Path baseDir)
      throws Exception {

    GitHandle underTest = makeTestee(baseDir);
    createFile(baseDir.resolve("a"));
    // No commit exists yet, so HEAD names nothing; the test still expects the new file to be
    // reported, as though HEAD were the empty ref.
    List<SourceLocation> actual = underTest.lineChangesBetween(HEAD, LOCAL);

    Assertions.assertThat(actual).haveAtLeastOne(filenameIs("a"));
  }

  @Test
  void detectsStagedFiles(@TempDir Path baseDir) throws Exception {
    GitHandle underTest = makeTestee(baseDir);
    createFile(baseDir.resolve("the first file"));

    // Committing the first file puts it into HEAD, so it must not show up in the diff that
    // follows.
    addAndCommitAll();

    createFile(baseDir.resolve("Staged.java"));
    // Stages the new file without committing it; a HEAD-to-LOCAL comparison has to include changes
    // that exist only in the index.
    git.add().addFilepattern(".").call();

    List<SourceLocation> actual = underTest.lineChangesBetween(HEAD, LOCAL);

    Assertions.assertThat(actual).haveAtLeastOne(filenameIs("Staged.java"));
    Assertions.assertThat(actual).doNotHave(filenameIs("the first file"));
  }

  @Test
  void detectsUnStagedFiles(@TempDir Path baseDir) throws Exception {
    GitHandle underTest = makeTestee(baseDir);
    Path example = createFile(baseDir.resolve("WillBeModified.java"));

    addAndCommitAll();

    // Appends to the committed file without staging it, so the change exists only in the working
    // tree.
    modify(example);

    List<SourceLocation> actual = underTest.lineChangesBetween(HEAD, LOCAL);

    Assertions.assertThat(actual).haveAtLeastOne(filenameIs("WillBeModified.java"));
  }

  @Test
  void handlesNamedRefs(@TempDir Path baseDir) throws Exception {
    GitHandle underTest = makeTestee(baseDir);
    createFile(baseDir.resolve("a"));

    addAndCommitAll();
    createFile(baseDir.resolve("b"));
    addAndCommitAll();

    createFile(baseDir.resolve("c"));
    addAndCommitAll();


    // Three commits add a, b and c in turn, so HEAD~2 holds only a and HEAD~1 adds b; b is the
    // file expected between them.
    List<SourceLocation> actual =
        underTest.lineChangesBetween(GitRef.fromString("HEAD~2"), GitRef.fromString("HEAD~1"));

    Assertions.assertThat(actual).haveAtLeastOne(filenameIs("b"));
  }

  @Test
  void failsCleanlyWhenNonExistentRefRequested(@TempDir Path baseDir) throws Exception {
    GitHandle underTest = makeTestee(baseDir);
    createFile(baseDir.resolve("a"));

    addAndCommitAll();

    // The call must throw, and its message must contain the unresolved ref name for the assertion
    // to pass.
    Assertions.assertThatCode(
            () -> underTest.lineChangesBetween(GitRef.fromString("DOESNOTEXIST"), LOCAL))
        .hasMessageContaining("DOESNOTEXIST");
  }

  @Test
  void handlesDetachedHeads(@TempDir Path baseDir) throws Exception {
    GitHandle underTest = makeTestee(baseDir);
    createFile(baseDir.resolve("a file"));

    RevCommit rev = addAndCommitAll();
    // Checking out a commit id rather than a branch name leaves HEAD detached, pointing straight
    // at the commit.
    git.checkout().setName(rev.getName()).call();

    // From EMPTY to HEAD every committed line counts as added, so at least one location is
    // expected.
    List<SourceLocation> actual = underTest.lineChangesBetween(EMPTY, HEAD);

    Assertions.assertThat(actual).isNotEmpty();
  }

  @Test
  void detectsCorrectLineNumbersForNewFile(@TempDir Path baseDir) throws Exception {
    GitHandle underTest = makeTestee(baseDir);
    // Four lines; writeFile adds a line separator after the last one too, and the expected range 1
    // to 4 shows that ranges are 1-based and inclusive.
    String s = "line 1\nline2\nline3\nline4";
    writeFile(baseDir.resolve("a file"), s);
    addAndCommitAll();

    List<SourceLocation> actual = underTest.lineChangesBetween(EMPTY, HEAD);

    Assertions.assertThat(actual).containsExactly(SourceLocation.of("a file", 1, 4));
  }

  @Test
  void detectsCorrectLineNumbersInFileEdit(@TempDir Path baseDir) throws Exception {
    GitHandle underTest = makeTestee(baseDir);
    writeFile(baseDir.resolve("Example.java"), "line 1\nline2\nline3\nline4");
    addAndCommitAll();

    // Only the second line differs, so a single changed line is expected as a range whose start
    // equals its end, 2 to 2.
    writeFile(baseDir.resolve("Example.java"), "line 1\nchanged\nline3\nline4");

    List<SourceLocation> actual = underTest.lineChangesBetween(HEAD, LOCAL);
    Assertions.assertThat(actual).containsExactly(SourceLocation.of("Example.java", 2, 2));
  }

  @Test
  void reportsNoLinesChangedForDeletion(@TempDir Path baseDir) throws Exception {
    GitHandle underTest = makeTestee(baseDir);
    writeFile(baseDir.resolve("Example.java"), "line 1\ndeleteme\nline3\nline4");
    addAndCommitAll();

    // Removing the line "deleteme" leaves no added or changed line in the new file, so a pure
    // deletion yields no location at all.
    writeFile(baseDir.resolve("Example.java"), "line 1\nline3\nline4");

    List<SourceLocation> actual = underTest.lineChangesBetween(HEAD, LOCAL);
    Assertions.assertThat(actual).isEmpty();
  }

  @Test
  void reportsNoChangesForRename(@TempDir Path baseDir) throws Exception {
    GitHandle underTest = makeTestee(baseDir);
    writeFile(baseDir.resolve("Example.java"), "line 1\nline2\nline3\nline4");
    addAndCommitAll();

    // The old file is deleted and identical content is written under a new name, without staging;
    // the expected empty result means the renamed content is not reported as new lines.
    Files.delete(baseDir.resolve("Example.java"));

    writeFile(baseDir.resolve("Renamed.java"), "line 1\nline2\nline3\nline4");

    List<SourceLocation> actual = underTest.lineChangesBetween(HEAD, LOCAL);
    Assertions.assertThat(actual).isEmpty();
  }

  @Test
  void reportsMultipleLineChangesInSameFile(@TempDir Path baseDir) throws Exception {
    GitHandle underTest = makeTestee(baseDir);
    writeFile(baseDir.resolve("Example.java"), "line 1\nline2\nline3\nline4");
    addAndCommitAll();

    writeFile(baseDir.resolve("Example.java"), "changed\nline2\nchanged\nchanged");

    List<SourceLocation> actual = underTest.lineChangesBetween(HEAD, LOCAL);

    Assertions.assertThat(actual)
        .containsExactlyInAnyOrder(
            SourceLocation.of("Example.java", 1, 1), SourceLocation.of("Example.java", 3, 4));
  }

  @Test
  void ignoresTrailingWhiteSpaceFromWindows(@TempDir Path baseDir) throws Exception {
    GitHandle underTest = makeTestee(baseDir);
    writeFile(baseDir.resolve("Example.java"), "line 1\nline2\nline3\nline4");
    addAndCommitAll();

    // Same text with CRLF endings on the first three lines; the test expects these line-ending
    // differences to produce no locations.
    writeFile(baseDir.resolve("Example.java"), "line 1\r\nline2\r\nline3\r\nline4");

    List<SourceLocation> actual = underTest.lineChangesBetween(HEAD, LOCAL);
    Assertions.assertThat(actual).isEmpty();
  }

  private Condition<SourceLocation> filenameIs(String expectedFilename) {
    // Compares by exact string equality, so a path with a directory prefix would not match a bare
    // name.
    Predicate<SourceLocation> matchesFilename = l -> l.filename().equals(expectedFilename);
    return new Condition<>(matchesFilename, "Expecting filename of " + expectedFilename);
  }

  private Path createFile(Path path) throws IOException {
    // Fixed content is enough where a test only cares that a file exists or changed.
    return writeFile(path, "some content");
  }

  private Path writeFile(Path path, String content) throws IOException {
    // The content goes in as a single list element, so Files.write appends the platform line
    // separator after it; with no options given, an existing file is truncated and replaced.
    Files.write(path, Collections.singletonList(content), StandardCharsets.UTF_8);
    return path;
  }

  /**
   * The "." pattern stages new and modified files under the working tree before committing; the
   * returned commit lets a test check out its id.
   */
  private RevCommit addAndCommitAll() throws GitAPIException {
    git.add().addFilepattern(".").call();
    return git.commit().setMessage("msg").call();
  }

  private Path modify(Path path) throws IOException {
    // APPEND without CREATE keeps the existing bytes and fails if the file is missing, so this
    // only works on files already written.
    return Files.write(path, irrelevantContents(), StandardOpenOption.APPEND);
  }

  private byte[] irrelevantContents() {
    // getBytes uses the platform default charset; the tests only need the file to change.
    return "not important".getBytes();
  }

  /**
   * Renders each diff entry through toString and strips the first occurrence of "DiffEntry" from
   * the text.
   */
  private List<String> asStrings(List<DiffEntry> diffs) {
    return diffs.stream()
        .map(DiffEntry::toString)
        .map(s -> s.replaceFirst("DiffEntry", ""))
        .collect(Collectors.toList());
  }

  private GitHandle makeTestee(Path baseDir) throws GitAPIException {
    // The handle wraps the same Git instance the helpers commit through, so history created later
    // is visible to it.
    git = Git.init().setDirectory(baseDir.toFile()).call();
    return new GitHandle(git);
  }
}
