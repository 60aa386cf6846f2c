/*
 * Supplies GitTestChangeInterceptor to pitest, handing it the coverage database from the
 * interceptor parameters. Its feature is internal and off by default, and shares the git_test name
 * with the test-change config updater and pre-interceptor factory.
 */
package com.galvarix.gitplugin.testchange;

import org.pitest.mutationtest.build.InterceptorParameters;
import org.pitest.mutationtest.build.MutationInterceptor;
import org.pitest.mutationtest.build.MutationInterceptorFactory;
import org.pitest.plugin.Feature;

public class GitTestChangeInterceptorFactory implements MutationInterceptorFactory {

  @Override
  public MutationInterceptor createInterceptor(InterceptorParameters interceptorParameters) {
    return new GitTestChangeInterceptor(interceptorParameters.coverage());
  }

  @Override
  public Feature provides() {
    return Feature.named("git_test").
        withOnByDefault(false).
        asInternalFeature().
        withDescription(description());
  }

  public String description() {
    return "Mutate only classes covered by modified tests";
  }
}
