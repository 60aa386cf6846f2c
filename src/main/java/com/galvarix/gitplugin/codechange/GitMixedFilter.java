/*
 * A filter that keeps all mutations in a class when any test covering that class belongs to a
 * changed class, and otherwise keeps only those whose location passes the predicate. begin looks
 * up the class's tests in the coverage database and sets coveredByAChangedTest, which intercept
 * then reads. For that reason begin must run for a class before its mutations are intercepted. The
 * flag is overwritten at each begin and is not cleared in end.
 */
package com.galvarix.gitplugin.codechange;

import com.galvarix.gitplugin.git.MutantLocation;

import java.util.Collection;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.pitest.bytecode.analysis.ClassTree;
import org.pitest.classinfo.ClassName;
import org.pitest.coverage.CoverageDatabase;
import org.pitest.coverage.TestInfo;
import org.pitest.mutationtest.build.InterceptorType;
import org.pitest.mutationtest.build.MutationInterceptor;
import org.pitest.mutationtest.engine.Mutater;
import org.pitest.mutationtest.engine.MutationDetails;

public class GitMixedFilter implements MutationInterceptor {

    private final CoverageDatabase cd;
    private final Set<ClassName> changedClasses;
    private final Predicate<MutantLocation> predicate;

    private boolean coveredByAChangedTest = false;

    public GitMixedFilter(CoverageDatabase cd, Set<ClassName> changedClasses, Predicate<MutantLocation> predicate) {
        this.cd = cd;
        this.changedClasses = changedClasses;
        this.predicate = predicate;
    }

    @Override
    public InterceptorType type() {
        return InterceptorType.FILTER;
    }
    @Override
    public void begin(ClassTree clazz) {
        // Tests are mapped to the class that defines them, so a changed test class counts for
        // every test it contains.
        Collection<TestInfo> tests = cd.getTestsForClass(clazz.name());
        Set<ClassName> testClasses = tests.stream()
                .map(TestInfo.toDefiningClassName())
                .collect(Collectors.toSet());


        // For example, if FooTest covers Foo and FooTest is among the changed classes, every
        // mutant in Foo is kept, even on unchanged lines.
        coveredByAChangedTest = testClasses.stream().anyMatch(changedClasses::contains);
    }

    @Override
    public Collection<MutationDetails> intercept(
            Collection<MutationDetails> mutations, Mutater m) {

        if (coveredByAChangedTest) {
            return mutations;
        }

        return mutations.stream().filter(this::include).collect(Collectors.toList());
    }

    @Override
    public void end() {

    }

    private boolean include(MutationDetails mutationDetails) {
        MutantLocation location = MutantLocation.of(
                mutationDetails.getClassName(),
                mutationDetails.getLineNumber());

        return predicate.test(location);
    }

}
