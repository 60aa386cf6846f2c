/*
 * Restricts a pitest run to tests whose source changed in git. updateConfig adds test source
 * directories, finds class-level changes between two refs (by default HEAD to uncommitted local
 * work) and turns each changed class into an exact-name predicate. It then appends one exclusion
 * matching every test class outside that set, keeping earlier exclusions, and switches off failure
 * on zero mutations so a change that yields no mutants does not fail the run.
 */
package com.galvarix.gitplugin.testchange;

import com.galvarix.gitplugin.git.GitChanges;
import com.galvarix.gitplugin.git.GitRef;
import com.galvarix.gitplugin.git.MutantLocation;
import com.galvarix.gitplugin.git.RepoRootFinder;
import com.galvarix.gitplugin.git.Scope;
import com.galvarix.gitplugin.util.ConfigUpdate;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Clock;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.pitest.classinfo.ClassName;
import org.pitest.functional.prelude.Prelude;
import org.pitest.mutationtest.config.ConfigurationUpdater;
import org.pitest.mutationtest.config.ReportOptions;
import org.pitest.plugin.Feature;
import org.pitest.plugin.FeatureParameter;
import org.pitest.plugin.FeatureSetting;
import org.pitest.util.Log;

public class TestChangeConfigUpdater implements ConfigurationUpdater {

  private final Clock clock;

  private final Path workingDir;

  public TestChangeConfigUpdater() {
    this(Paths.get("").toAbsolutePath(),
        Clock.systemUTC());
  }

  /**
   * Package-private so the working directory and clock can be supplied directly; the public
   * constructor uses the absolute current directory and a UTC clock.
   */
  TestChangeConfigUpdater(Path workingDir, Clock clock) {
    this.workingDir = workingDir;
    this.clock = clock;
  }

  private static final Logger LOG = Log.getLogger();

  private final static FeatureParameter FROM = FeatureParameter.named("from")
      .withDescription("Analyse commits since this ref or branch");

  private final static FeatureParameter TO = FeatureParameter.named("to")
      .withDescription("Analyse up to this ref of branch. Defaults to analysing uncommitted changes.");

  /**
   * Declared so provides can advertise it; updateConfig reads it by name to bound the upward
   * search for a repository root.
   */
  private static final FeatureParameter DIRECTORY_STEPS = FeatureParameter.named("maxSteps")
      .withDescription("Max number of directories to ascending looking for a git repo.");


  @Override
  public void updateConfig(FeatureSetting params, ReportOptions toModify) {

    // Test source directories are added to the options before they are passed to findChanges,
    // matching the log below, which says classes come from both test and production source trees.
    ConfigUpdate.addTestSourceDirs(toModify);

    // Without a maxSteps setting the search goes up RepoRootFinder.DEFAULT_BACK_STEPS directories.
    int maxSteps = params.getInteger(DIRECTORY_STEPS.name()).orElse(RepoRootFinder.DEFAULT_BACK_STEPS);

    RepoRootFinder rootFinder = new RepoRootFinder(workingDir, maxSteps);

    // An absent from or to falls back to HEAD and LOCAL respectively, so by default only
    // uncommitted changes count.
    GitRef since = params.getString(FROM.name()).map(GitRef::fromString).orElse(GitRef.HEAD);

    GitRef to = params.getString(TO.name()).map(GitRef::fromString).orElse(GitRef.LOCAL);

    GitChanges changesClient = new GitChanges(workingDir, clock);

    Set<MutantLocation> changes = changesClient.findChanges(rootFinder, since, to, Scope.CLASS, toModify);

    // A null set means no repository was found and stops the run; an empty set is not rejected
    // here.
    if (changes == null) {
      throw new IllegalStateException("In changed test mode, but no git repo found.");
    }

    List<Predicate<String>> modifiedClasses = modifiedClasses(changes);

    LOG.info("Limiting analysis to modified tests for licenced packages only. " +
        modifiedClasses.size() + " classes (generated from files in both test and production source trees) will be examined for tests.");

    // With most tests excluded a run can produce no mutations, and this stops that from being
    // treated as a failure.
    toModify.setFailWhenNoMutations(false);


    // test classes excluded by earlier plugins should remain excluded

    Collection<Predicate<String>> existingExclusions = toModify.getExcludedTestClasses();

    List<Predicate<String>> exclusions = new ArrayList<>(existingExclusions);
    // Example: changes in FooTest and Foo give predicates for both names; a test class BarTest
    // matches neither, so the negated or matches it and BarTest is excluded.
    exclusions.add(Prelude.or(modifiedClasses).negate());

    toModify.setExcludedTestClasses(exclusions);

  }


  /**
   * Of the three git_test feature declarations, this is the only one not marked internal and the
   * only one carrying parameters.
   */
  @Override
  public Feature provides() {
    return Feature.named("git_test").
        withOnByDefault(false).
        withDescription(description()).
        withParameter(FROM).
        withParameter(TO).
        withParameter(DIRECTORY_STEPS);
  }



  @Override
  public String description() {
    return "Mutate only code covered by changed tests.";
  }


  /**
   * distinct drops repeats, so several changes in one class give a single predicate.
   */
  private List<Predicate<String>> modifiedClasses(Set<MutantLocation> modified) {
    return modified.stream()
        .map(MutantLocation::className)
        .distinct()
        .map(this::asPredicate)
        .collect(Collectors.toList());
  }

  /**
   * Matching is exact string equality against the class's Java name, with no prefix or pattern
   * matching.
   */
  private Predicate<String> asPredicate(ClassName className) {
    return s -> s.equals(className.asJavaName());
  }

}
