/*
 * A mutation interceptor that keeps only mutations whose class and line pass a supplied predicate.
 * It holds no per-class state, so begin and end do nothing. Each call to intercept returns a new
 * list filtered through include.
 */
package com.galvarix.gitplugin.codechange;

import com.galvarix.gitplugin.git.MutantLocation;

import java.util.Collection;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.pitest.bytecode.analysis.ClassTree;
import org.pitest.mutationtest.build.InterceptorType;
import org.pitest.mutationtest.build.MutationInterceptor;
import org.pitest.mutationtest.engine.Mutater;
import org.pitest.mutationtest.engine.MutationDetails;

public class GitFilter implements MutationInterceptor {

    private final Predicate<MutantLocation> predicate;

    public GitFilter(Predicate<MutantLocation> predicate) {
        this.predicate = predicate;
    }

    @Override
    public InterceptorType type() {
        return InterceptorType.PRE_SCAN_FILTER;
    }
    @Override
    public void begin(ClassTree clazz) {

    }

    @Override
    public Collection<MutationDetails> intercept(
            Collection<MutationDetails> mutations, Mutater m) {
        return mutations.stream().filter(this::include).collect(Collectors.toList());
    }

    @Override
    public void end() {

    }

    private boolean include(MutationDetails mutationDetails) {
        // Only the class name and line number are tested, so every mutation on a matching line is
        // kept whatever its mutator.
        MutantLocation location = MutantLocation.of(
                mutationDetails.getClassName(),
                mutationDetails.getLineNumber());

        return predicate.test(location);
    }

}
