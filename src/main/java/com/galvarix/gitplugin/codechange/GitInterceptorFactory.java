/*
 * PIT plugin factory for the GIT feature, which limits mutation to code changed in git.
 * createInterceptor reads the scope, asks findChanges for the changed locations between two refs,
 * and wraps the predicate from makePredicate in a GitFilter. Subclasses reuse the parameters,
 * findChanges and makePredicate. A null change set means there is no restriction, so every
 * mutation passes.
 */
package com.galvarix.gitplugin.codechange;

import com.galvarix.gitplugin.git.GitChanges;
import com.galvarix.gitplugin.git.GitRef;
import com.galvarix.gitplugin.git.MutantLocation;
import com.galvarix.gitplugin.git.RepoRootFinder;
import com.galvarix.gitplugin.git.Scope;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Clock;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.pitest.classinfo.ClassName;
import org.pitest.mutationtest.build.InterceptorParameters;
import org.pitest.mutationtest.build.MutationInterceptor;
import org.pitest.mutationtest.build.MutationInterceptorFactory;
import org.pitest.plugin.Feature;
import org.pitest.plugin.FeatureParameter;

public class GitInterceptorFactory implements MutationInterceptorFactory {

	protected static final FeatureParameter FROM = FeatureParameter.named("from")
			.withDescription("Analyse commits since this ref or branch");

	protected static final FeatureParameter TO = FeatureParameter.named("to")
			.withDescription("Analyse up to this ref of branch. Defaults to analysing uncommitted changes.");

	protected static final FeatureParameter SCOPE = FeatureParameter.named("scope")
			.withDescription("Limit analysis to changed classes or lines with CLASS or LINE (default)");

	protected static final FeatureParameter DIRECTORY_STEPS = FeatureParameter.named("maxSteps")
			.withDescription("Max number of directories to ascending looking for a git repo.");

	private final Clock clock;
	private final Path workingDir;

	/**
	 * Instantate default implementation
	 */
	public GitInterceptorFactory() {
		// An empty path made absolute resolves to the JVM's current working directory.
		this(Paths.get("").toAbsolutePath(), Clock.systemUTC());
	}

	/**
	 * Instantiate injecting dependencies
	 */
	protected GitInterceptorFactory(Path workingDir, Clock clock) {
		this.workingDir = workingDir;
		this.clock = clock;
	}

	@Override
	public String description() {
		return "Limits mutation by git commit";
	}

	@Override
	public Feature provides() {
		return Feature.named("GIT")
				.withOnByDefault(false)
				.withDescription(description())
				.withParameter(FROM)
				.withParameter(TO)
				.withParameter(SCOPE)
				.withParameter(DIRECTORY_STEPS);
	}

	@Override
	public MutationInterceptor createInterceptor(InterceptorParameters params) {
		// Scope defaults to LINE when the parameter is absent.
		Scope scope = params.getString(SCOPE)
				.map(Scope::fromString)
				.orElse(Scope.LINE);

		return new GitFilter(makePredicate(findChanges(params, scope), scope));
	}

	protected Set<MutantLocation> findChanges(InterceptorParameters params, Scope scope) {
		int maxSteps = params.getInteger(DIRECTORY_STEPS).orElse(RepoRootFinder.DEFAULT_BACK_STEPS);
		RepoRootFinder rootFinder = new RepoRootFinder(workingDir, maxSteps);
		// With neither parameter set, changes are compared from HEAD to LOCAL, which the TO
		// parameter describes as uncommitted changes.
		GitRef since = params.getString(FROM).map(GitRef::fromString).orElse(GitRef.HEAD);
		GitRef to = params.getString(TO).map(GitRef::fromString).orElse(GitRef.LOCAL);
		// A new GitChanges is created on each call, so changes are looked up again for every
		// interceptor built. The raw parameter data is passed through as well.
		GitChanges changesClient = new GitChanges(workingDir, clock);

		// TODO, should we cache the data?
		return changesClient.findChanges(rootFinder, since, to, scope, params.data());
	}

	protected Predicate<MutantLocation> makePredicate(Set<MutantLocation> changes, Scope scope) {
		// A null set means there is no change information, and the returned predicate keeps every
		// mutant.
		if (changes == null) {
			return m -> true;
		}

		// LINE keeps a mutant only at an exact changed class and line, while CLASS keeps any
		// mutant in a class with at least one changed location. With changes {(Foo, 10)}, a mutant
		// at (Foo, 12) is dropped under LINE but kept under CLASS.
		switch (scope) {
			case LINE:
				return changes::contains;
			case CLASS:
				return classOnlyFilter(changes);
			default:
				throw new IllegalStateException("Unknown scope " + scope);
		}
	}

	private Predicate<MutantLocation> classOnlyFilter(Set<MutantLocation> changes) {
		// The class names are collected once, when the predicate is built, not on each test.
		Set<ClassName> changedClasses = modifiedClasses(changes);
		return l -> changedClasses.contains(l.className());
	}

	private Set<ClassName> modifiedClasses(Set<MutantLocation> modified) {
		return modified.stream().map(MutantLocation::className).collect(Collectors.toSet());
	}
}
