/*
 * Factory for the GIT_MIXED feature, which also keeps mutants in code covered by changed tests. It
 * shares its parameters and change lookup with GitInterceptorFactory but builds a GitMixedFilter,
 * which also needs PIT's coverage data.
 */
package com.galvarix.gitplugin.codechange;

import com.galvarix.gitplugin.git.MutantLocation;
import com.galvarix.gitplugin.git.Scope;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Clock;
import java.util.Set;
import java.util.stream.Collectors;

import org.pitest.classinfo.ClassName;
import org.pitest.mutationtest.build.InterceptorParameters;
import org.pitest.mutationtest.build.MutationInterceptor;
import org.pitest.plugin.Feature;

public class GitMixedInterceptorFactory extends GitInterceptorFactory {

	public GitMixedInterceptorFactory()  {
		this(Paths.get("").toAbsolutePath(), Clock.systemUTC());
	}

	GitMixedInterceptorFactory(Path workingDir, Clock clock) {
		super(workingDir, clock);
	}

	@Override
	public Feature provides() {
		return Feature.named("GIT_MIXED")
				.withOnByDefault(false)
				.withDescription(description())
				.withParameter(FROM)
				.withParameter(TO)
				.withParameter(SCOPE)
				.withParameter(DIRECTORY_STEPS);
	}

	@Override
	public String description() {
		return "Limit mutation by git commit for tests and code";
	}

	@Override
	public MutationInterceptor createInterceptor(InterceptorParameters params) {
		Scope scope = params.getString(SCOPE)
				.map(Scope::fromString)
				.orElse(Scope.LINE);

		Set<MutantLocation> changes  = findChanges(params, scope);
		if (changes == null) {
			// Without change information every mutant passes, and the coverage check is skipped.
			return new GitFilter(m -> true);
		}

		// Changed classes are taken from every changed location whatever the scope, so test
		// classes with changed lines are included and drive the coverage check in GitMixedFilter.
		Set<ClassName> classes = changes.stream().map(l -> l.className()).collect(Collectors.toSet());
		return new GitMixedFilter(params.coverage(), classes, makePredicate(changes, scope));
	}
}
