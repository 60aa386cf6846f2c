/*
 * Wraps a Git instance to list the line ranges added or changed between two refs.
 * lineChangesBetween turns each ref into a tree iterator and diffs the trees with rename detection
 * and no context lines. It then maps every insert or replace edit to a SourceLocation holding the
 * new file path and a 1-based line range. close closes the wrapped Git, so the handle owns it.
 */
package com.galvarix.gitplugin.git;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.diff.DiffEntry;
import org.eclipse.jgit.diff.DiffFormatter;
import org.eclipse.jgit.diff.Edit;
import org.eclipse.jgit.diff.RawTextComparator;
import org.eclipse.jgit.errors.MissingObjectException;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ObjectReader;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.treewalk.AbstractTreeIterator;
import org.eclipse.jgit.treewalk.CanonicalTreeParser;
import org.eclipse.jgit.treewalk.EmptyTreeIterator;
import org.eclipse.jgit.treewalk.FileTreeIterator;
import org.eclipse.jgit.util.io.DisabledOutputStream;

import com.galvarix.gitplugin.util.Pair;

import java.io.IOException;
import java.util.List;
import java.util.Optional;
import java.util.logging.Level;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.pitest.util.Log;

public class GitHandle implements AutoCloseable {

  private final Git git;

  public GitHandle(Git git) {
    this.git = git;
  }

  List<SourceLocation> lineChangesBetween(GitRef from, GitRef to) {
    try {
      AbstractTreeIterator fromTree = iteratorForRef(from);
      AbstractTreeIterator toTree = iteratorForRef(to);

      try (DiffFormatter df = new DiffFormatter(DisabledOutputStream.INSTANCE)) {
        df.setRepository(git.getRepository());
        df.setContext(0); // we are only interested in lines that have changed
        df.setDetectRenames(true);
        // Lines that differ only in trailing whitespace are not reported as changed.
        df.setDiffComparator(RawTextComparator.WS_IGNORE_TRAILING);
        return df.scan(fromTree, toTree)
            .stream()
            .flatMap(d -> toEditList(df, d))
            .flatMap(this::toClassLine)
            .collect(Collectors.toList());
      }

    } catch (IOException ex) {
      throw new RuntimeException(ex);
    }
  }

  private Stream<SourceLocation> toClassLine(Pair<String, Edit> pair) {
    Edit edit = pair.b();
    Edit.Type type = edit.getType();
    // Deletions are dropped because they leave no lines in the new version to mutate.
    if (type != Edit.Type.INSERT && type != Edit.Type.REPLACE) {
      return Stream.empty();
    }
    return Stream.of(SourceLocation.of(pair.a(), edit.getBeginB() + 1,
        edit.getEndB()));
  }

  private Stream<Pair<String, Edit>> toEditList(DiffFormatter df, DiffEntry diff) {
    try {
      return df.toFileHeader(diff)
          .toEditList()
          .stream()
          .map(e -> Pair.of(diff.getNewPath(), e));
    } catch (MissingObjectException missing) {
      Log.getLogger().log(Level.SEVERE, "Missing git object " + missing.getObjectId().name()
          + " analysis will be incorrect. Repository may be corrupt, or is this a blobless clone?");
      // A failing diff entry is logged and skipped so the rest of the diff still completes.
      return Stream.empty();
    } catch (IOException e) {
      Log.getLogger().log(Level.SEVERE, "IOException while handling " + diff, e);
      return Stream.empty();
    }
  }

  private AbstractTreeIterator iteratorForRef(GitRef ref) throws IOException {
    if (ref.equals(GitRef.LOCAL)) {
      // LOCAL compares against the files in the working tree. EMPTY compares against an empty
      // tree, so every line of every file counts as inserted.
      return new FileTreeIterator(this.git.getRepository());
    } else if (ref.equals(GitRef.EMPTY)){
      return new EmptyTreeIterator();
    } else if (ref.equals(GitRef.HEAD)) {
      // A HEAD that cannot be resolved, as in a repository with no commits, falls back to the
      // empty tree, while any other unresolvable name throws.
      return treeParserForRef("HEAD").orElse(new EmptyTreeIterator());
    } else {
      return treeParserForRef(ref.ref().get())
          .orElseThrow(() -> new IllegalStateException("Unknown revision " + ref));
    }
  }

  private Optional<AbstractTreeIterator> treeParserForRef(String ref) throws IOException {
    ObjectId commitId = this.git.getRepository().resolve(ref);
    if (commitId == null) {
      return Optional.empty();
    }
    try (ObjectReader reader = this.git.getRepository().newObjectReader();
        RevWalk revWalk = new RevWalk(this.git.getRepository())) {
      RevCommit commit = revWalk.parseCommit(commitId);
      return Optional.of(new CanonicalTreeParser(null, reader, commit.getTree()));
    }
  }

  @Override
  public void close() {
    git.close();
  }
}
