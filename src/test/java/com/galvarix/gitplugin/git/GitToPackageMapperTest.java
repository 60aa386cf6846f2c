/*
 * Checks that GitToPackageMapper turns the lines changed between two refs into class-and-line
 * locations. Each test initialises a repository in a temporary directory and creates Java sources
 * with matching binaries through FakeCompiler. It then shapes the git history and builds the
 * mapper with makeTestee, which combines a GitHandle on the same repository, the source roots
 * src/main/java and src/test/java, and a FilenameToPackageMapper over a bin class path. Expected
 * results are sets of MutantLocation built from dotted class names and line numbers; non-Java
 * files, deletions and renames are expected to produce none.
 */
package com.galvarix.gitplugin.git;

import static com.galvarix.gitplugin.git.GitRef.EMPTY;
import static com.galvarix.gitplugin.git.GitRef.HEAD;
import static com.galvarix.gitplugin.git.GitRef.LOCAL;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.Set;

import org.assertj.core.api.Assertions;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.jgit.revwalk.RevCommit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.pitest.classinfo.ClassName;
import org.pitest.classpath.ClassPath;
import org.pitest.classpath.ClassPathRoot;
import org.pitest.classpath.DirectoryClassPathRoot;

public class GitToPackageMapperTest {

  @Test
  void mutatesLocallyAddedFiles(@TempDir Path baseDir) throws Exception {

    Git git = Git.init().setDirectory(baseDir.toFile()).call();
    FakeCompiler compiler = FakeCompiler.makeCompiler(baseDir);
    // No commit exists here, yet both classes are expected: one in the default package, and one
    // whose path segments com/example become the dotted name com.example.AnotherExample.
    compiler.createSourceAndBinary("Example.java", 1);
    compiler.createSourceAndBinary("com/example/AnotherExample.java", 1);

    GitToPackageMapper underTest = makeTestee(git, baseDir);

    Set<MutantLocation> actual = findLocallyModifiedFiles(underTest);

    Assertions.assertThat(actual)
        .containsExactlyInAnyOrder(
            location("Example", 1), location("com.example.AnotherExample", 1));
  }

  @Test
  void mutatesMultipleLinesInLocallyAddedFiles(@TempDir Path baseDir) throws Exception {

    Git git = Git.init().setDirectory(baseDir.toFile()).call();
    FakeCompiler compiler = FakeCompiler.makeCompiler(baseDir);
    compiler.createSourceAndBinary("Example.java", 2);

    GitToPackageMapper underTest = makeTestee(git, baseDir);

    Set<MutantLocation> actual = findLocallyModifiedFiles(underTest);

    Assertions.assertThat(actual)
        .containsExactlyInAnyOrder(location("Example", 1), location("Example", 2));
  }

  @Test
  void mutatesStagedFiles(@TempDir Path baseDir) throws Exception {
    Git git = Git.init().setDirectory(baseDir.toFile()).call();
    FakeCompiler compiler = FakeCompiler.makeCompiler(baseDir);
    compiler.createSourceAndBinary("Staged.java", 1);

    git.add().addFilepattern(".").call();

    GitToPackageMapper underTest = makeTestee(git, baseDir);

    // Passes the same HEAD and LOCAL pair that findLocallyModifiedFiles uses, written out
    // directly.
    Set<MutantLocation> actual = underTest.findChangedLocations(HEAD, LOCAL);

    Assertions.assertThat(actual).containsExactly(location("Staged", 1));
  }

  @Test
  void mutatesLocallyModifiedFiles(@TempDir Path baseDir) throws Exception {
    Git git = Git.init().setDirectory(baseDir.toFile()).call();
    FakeCompiler compiler = FakeCompiler.makeCompiler(baseDir);
    Path example = compiler.createSourceAndBinary("WillBeModified.java", 1);

    addAndCommitAll(git);

    // Appending after the commit changes the existing file, so only its class is expected.
    modify(example);

    GitToPackageMapper underTest = makeTestee(git, baseDir);

    Set<MutantLocation> actual = findLocallyModifiedFiles(underTest);

    Assertions.assertThat(actual).containsExactly(location("WillBeModified", 1));
  }

  @Test
  void doesNotmutateMovedFiles(@TempDir Path baseDir) throws Exception {
    Git git = Git.init().setDirectory(baseDir.toFile()).call();
    FakeCompiler compiler = FakeCompiler.makeCompiler(baseDir);
    Path example = compiler.createSourceAndBinary("WillBeRenamed.java", 1);

    addAndCommitAll(git);

    // The source moves within srcDir and a binary is created under the new name, so the class can
    // be resolved; even so, the unstaged rename is expected to yield nothing.
    Files.move(example, compiler.srcDir().resolve("HasBeenRenamed.java"));
    compiler.createBinary("HasBeenRenamed.java");

    GitToPackageMapper underTest = makeTestee(git, baseDir);

    Set<MutantLocation> actual = findLocallyModifiedFiles(underTest);

    Assertions.assertThat(actual).isEmpty();
  }

  @Test
  void doesNotMutateDeletedFiles(@TempDir Path baseDir) throws Exception {
    Git git = Git.init().setDirectory(baseDir.toFile()).call();
    FakeCompiler compiler = FakeCompiler.makeCompiler(baseDir);
    Path example = compiler.createSourceAndBinary("Example.java", 1);

    addAndCommitAll(git);

    // Only the source file is removed, so nothing is left in the new version to report.
    Files.delete(example);

    GitToPackageMapper underTest = makeTestee(git, baseDir);

    Set<MutantLocation> actual = findLocallyModifiedFiles(underTest);

    Assertions.assertThat(actual).isEmpty();
  }

  @Test
  void mutatesDifferenceFromLastCommit(@TempDir Path baseDir) throws Exception {
    Git git = Git.init().setDirectory(baseDir.toFile()).call();
    FakeCompiler compiler = FakeCompiler.makeCompiler(baseDir);
    compiler.createSourceAndBinary("InPreviousCommit.java", 1);

    addAndCommitAll(git);

    compiler.createSourceAndBinary("InLastCommit.java", 1);
    addAndCommitAll(git);

    GitToPackageMapper underTest = makeTestee(git, baseDir);

    // HEAD~1 to HEAD covers only the second commit, so InPreviousCommit must not appear.
    Set<MutantLocation> actual = underTest.findChangedLocations(GitRef.fromString("HEAD~1"), HEAD);

    Assertions.assertThat(actual).containsExactly(location("InLastCommit", 1));
  }

  @Test
  void ignoresNonJavaFiles(@TempDir Path baseDir) throws Exception {
    Git git = Git.init().setDirectory(baseDir.toFile()).call();
    FakeCompiler compiler = FakeCompiler.makeCompiler(baseDir);
    // CREATE makes the file if it is missing; a non-.java file inside the source root is expected
    // to produce no location.
    Files.write(compiler.srcDir().resolve("pom.xml"), irrelevantContents(), StandardOpenOption.CREATE);

    GitToPackageMapper underTest = makeTestee(git, baseDir);

    Set<MutantLocation> actual = findLocallyModifiedFiles(underTest);

    Assertions.assertThat(actual).isEmpty();
  }

  @Test
  void ignoresGitDeletes(@TempDir Path baseDir) throws Exception {
    Git git = Git.init().setDirectory(baseDir.toFile()).call();
    FakeCompiler compiler = FakeCompiler.makeCompiler(baseDir);
    Path deleted = compiler.createSourceAndBinary("InPreviousCommit.java", 1);
    addAndCommitAll(git);
    // Deleting a committed file leaves a git deletion in the diff, which is expected to be skipped
    // rather than mapped.
    Files.delete(deleted);

    GitToPackageMapper underTest = makeTestee(git, baseDir);

    Set<MutantLocation> actual = findLocallyModifiedFiles(underTest);

    Assertions.assertThat(actual).isEmpty();
  }

  @Test
  void mutatesCorrectFileWhenSameNamedClassInTwoPackages(@TempDir Path baseDir) throws Exception {
    Git git = Git.init().setDirectory(baseDir.toFile()).call();
    FakeCompiler compiler = FakeCompiler.makeCompiler(baseDir);
    compiler.createSourceAndBinary("com/a/Example.java", 1);

    // Two classes share the simple name Example; only the one under com/b is modified, so
    // containsOnly requires the package taken from its path.
    Path b = compiler.createSourceAndBinary("com/b/Example.java", 1);
    addAndCommitAll(git);

    modify(b);

    GitToPackageMapper underTest = makeTestee(git, baseDir);

    Set<MutantLocation> actual = findLocallyModifiedFiles(underTest);

    Assertions.assertThat(actual).containsOnly(location("com.b.Example", 1));
  }

  @Test
  void handlesDetachedHeads(@TempDir Path baseDir) throws Exception {
    Git git = Git.init().setDirectory(baseDir.toFile()).call();
    FakeCompiler compiler = FakeCompiler.makeCompiler(baseDir);
    compiler.createSourceAndBinary("com/a/Example.java", 1);

    RevCommit rev = addAndCommitAll(git);

    // Checking out the commit id detaches HEAD; the whole committed class is then expected from
    // EMPTY to HEAD.
    git.checkout().setName(rev.getName()).call();

    GitToPackageMapper underTest = makeTestee(git, baseDir);

    Set<MutantLocation> actual = underTest.findChangedLocations(EMPTY, HEAD);

    Assertions.assertThat(actual).containsOnly(location("com.a.Example", 1));
  }

  private MutantLocation location(String clazz, int line) {
    // ClassName.fromString takes the dotted form used in the expected locations, such as
    // com.b.Example.
    return MutantLocation.of(ClassName.fromString(clazz), line);
  }

  private RevCommit addAndCommitAll(Git git) throws GitAPIException {
    git.add().addFilepattern(".").call();
    // Returns the new commit so the detached-head test can check out its id.
    RevCommit preChange = git.commit().setMessage("msg").call();
    return preChange;
  }

  private Set<MutantLocation> findLocallyModifiedFiles(GitToPackageMapper underTest) {
    // HEAD to LOCAL covers both staged and unstaged changes in the working tree.
    return underTest.findChangedLocations(HEAD, LOCAL);
  }

  private Path modify(Path path) throws IOException {
    return Files.write(path, irrelevantContents(), StandardOpenOption.APPEND);
  }

  private byte[] irrelevantContents() {
    return "not important".getBytes();
  }

  private GitToPackageMapper makeTestee(Git git, Path baseDir) throws IOException {
    // The first argument is a predicate that accepts every string, and the class path consists of
    // the bin directory alone.
    FilenameToPackageMapper fpm =
        FilenameToPackageMapper.makeForTargets(
            s -> true,
            new ClassPath(binRoot(baseDir)));

    // The GitHandle wraps the test's own Git instance, so all history set up before this call is
    // visible to the mapper.
    return new GitToPackageMapper(
        new GitHandle(git),
        Arrays.asList("src/main/java", "src/test/java"),
        fpm);
  }

  private ClassPathRoot binRoot(Path baseDir) throws IOException {
    Path root = baseDir.resolve("bin");
    // createDirectories does not fail if the directory already exists, and it guarantees a class
    // path root even when a test writes no binaries, as in ignoresNonJavaFiles.
    Files.createDirectories(root);
    ClassPathRoot binRoot = new DirectoryClassPathRoot(root.toFile());
    return binRoot;
  }
}
