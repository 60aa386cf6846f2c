/*
 * Base for factories whose interceptor either keeps every mutation or keeps none. The feature
 * passed in by the subclass is returned from provides and also supplies the description.
 */
package com.galvarix.gitplugin.codechange;

import com.galvarix.gitplugin.git.MutantLocation;
import com.galvarix.gitplugin.git.Scope;

import java.nio.file.Path;
import java.time.Clock;
import java.util.Set;

import org.pitest.mutationtest.build.InterceptorParameters;
import org.pitest.mutationtest.build.MutationInterceptor;
import org.pitest.plugin.Feature;

/**
 * Filters out all mutations when changes were found and the set of changes is empty,
 * otherwise lets every mutation through.
 */
public abstract class GitPrefilterFactory extends GitInterceptorFactory {

    private final Feature feature;

    public GitPrefilterFactory(Path baseDir, Clock clock, Feature feature) {
        super(baseDir, clock);
        this.feature = feature;
    }

    @Override
    public Feature provides() {
        return feature;
    }

    @Override
    public String description() {
        return feature.description();
    }

    @Override
    public MutationInterceptor createInterceptor(InterceptorParameters params) {
        // Scope is parsed only so that findChanges can look up changes at the right granularity;
        // it does not shape the returned filter.
        Scope scope = params.getString(SCOPE)
                .map(Scope::fromString)
                .orElse(Scope.LINE);

        Set<MutantLocation> changes  = findChanges(params, scope);

        // A lookup that succeeds but finds nothing rejects every mutation. A null result, or any
        // change at all, lets every mutation through.
        if ((changes != null) && (changes.isEmpty())) {
            return new GitFilter(m -> false);
        }

        return new GitFilter(m -> true);
    }
}
