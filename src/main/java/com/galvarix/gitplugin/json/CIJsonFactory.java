/*
 * Pitest listener factory that builds the listener writing the simplified JSON report. getListener
 * reads the annotation level and the directory step limit from feature settings and checks the
 * licence with a finder using that limit. It builds a source locator over the project's source
 * directories and wraps it in a git-relative decorator when a repository lies within the limit.
 * The resulting JsonListener reports only classes matching the licence's package globs and writes
 * through pitest's output strategy.
 */
package com.galvarix.gitplugin.json;

import com.galvarix.gitplugin.annotation.AnnotationLevel;
import com.galvarix.gitplugin.annotation.SourceFileLocator;
import com.galvarix.gitplugin.git.RepoRootFinder;
import com.galvarix.licence.Licence;
import com.galvarix.licence.LicencePathFinder;

import java.io.File;
import java.io.Writer;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Clock;
import java.util.Collection;
import java.util.List;
import java.util.Properties;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.pitest.classinfo.ClassName;
import org.pitest.mutationtest.ListenerArguments;
import org.pitest.mutationtest.MutationResultListener;
import org.pitest.mutationtest.MutationResultListenerFactory;
import org.pitest.plugin.Feature;
import org.pitest.plugin.FeatureParameter;
import org.pitest.util.Glob;

public class CIJsonFactory implements MutationResultListenerFactory {

  /**
   * Same default climb as the repository finder.
   */
  public static final int DEFAULT_DIRECTORY_STEPS = RepoRootFinder.DEFAULT_BACK_STEPS;
  public static final String FILE_NAME = "simplified.json";
  private static final FeatureParameter LEVEL = FeatureParameter.named("level")
          .withDescription("Level at which to create annotations error, warning, info");
  /**
   * Parsed with Integer.parseInt in getListener, so a non-numeric value throws when the listener
   * is created.
   */
  public static final FeatureParameter DIRECTORY_STEPS = FeatureParameter.named("maxSteps")
          .withDescription(
                  "Max number of directories to ascending looking for a git repo.");


  private final Clock clock;
  private final Path workingDir;

  public CIJsonFactory() {
    // Uses the system UTC clock and the process's current directory, made absolute.
    this(Clock.systemUTC(), Paths.get("").toAbsolutePath());
  }


  /**
   * Lets callers supply the clock used by the licence check and the directory that all searches
   * start from.
   */
  public CIJsonFactory(Clock clock, Path workingDir) {
    this.clock = clock;
    this.workingDir = workingDir;
  }

  @Override
  public Feature provides() {
    return Feature.named("gitci").withDescription("Git CI integration").withOnByDefault(true)
            .withParameter(LEVEL)
    ;
  }

  @Override
  public String name() {
    return "gitci";
  }

  @Override
  public String description() {
    return "Git CI annotations plugin";
  }

  @Override
  public MutationResultListener getListener(Properties props, ListenerArguments args) {

    List<Path> paths = args.data().getSourceDirs().stream().map(File::toPath).collect(Collectors.toList());

    // An absent setting falls back to WARNING. A present one is converted by
    // AnnotationLevel.fromString.
    AnnotationLevel level = args.settings().flatMap(settings -> settings.getString(LEVEL.name()))
            .map(AnnotationLevel::fromString).orElse(AnnotationLevel.WARNING);

    int maxSteps = args.settings()
            .flatMap(settings -> settings.getString(DIRECTORY_STEPS.name())).map(Integer::parseInt).orElse(
                    DEFAULT_DIRECTORY_STEPS);

    LicencePathFinder licenceFinder = new LicencePathFinder(workingDir, maxSteps);

    // The licence is looked up from the report and working directories with the finder built
    // above. Its package list later drives the class filter.
    Licence licence = Licence.findAndCheckLicence(this.clock, Paths.get(args.data().getReportDir()), workingDir,
            licenceFinder, "GIT");

    SourceFileLocator locator = new DefaultSourceFileLocator(workingDir, paths);

    // The writer is handed to the listener, which closes it in runEnd.
    Writer out = args.getOutputStrategy().createWriterForFile(FILE_NAME);

    return new JsonListener(makeFilter(licence), decorateIfRequired(maxSteps, locator),
            args.issues(),
            out,
            level);

  }

  private Predicate<ClassName> makeFilter(Licence licence) {
    Collection<Predicate<String>> globs = Glob.toGlobPredicates(licence.packages());
    // A class passes when its dotted Java name matches any glob. An empty package list lets no
    // class through, because anyMatch on an empty stream is false.
    return c -> globs.stream().anyMatch(g -> g.test(c.asJavaName()));
  }

  private SourceFileLocator decorateIfRequired(int maxSteps, SourceFileLocator locator) {
    RepoRootFinder repoFinder = new RepoRootFinder(workingDir, maxSteps);
    // With no repository within maxSteps the plain locator is used; otherwise reported paths are
    // rewritten relative to the repository root.
    return repoFinder.findPath()
            .map(rewritePathsRelativeToGitRepo(maxSteps, locator))
            .orElse(locator);
  }


  private Function<Path, SourceFileLocator> rewritePathsRelativeToGitRepo(int maxSteps,
          SourceFileLocator locator) {
    // The same maxSteps value also bounds how deep below the repository root directories are
    // scanned for candidate roots.
    return path -> GitSourcePathDecorator.createFromGitLocation(path, maxSteps,
            locator);
  }
}
