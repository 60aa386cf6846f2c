/*
 * Registers the per-line limit as the pitest feature "limitperline", which is off by default and
 * must be switched on. Each createInterceptor call ignores its parameters and returns a fresh
 * LineFilter.
 */
package com.galvarix.gitplugin.filter;

import org.pitest.mutationtest.build.InterceptorParameters;
import org.pitest.mutationtest.build.MutationInterceptor;
import org.pitest.mutationtest.build.MutationInterceptorFactory;
import org.pitest.plugin.Feature;

public class LineFilterFactory implements MutationInterceptorFactory {

  @Override
  public Feature provides() {
    return Feature.named("limitperline").withDescription("Limit mutations to one per line")
        .withOnByDefault(false);
  }


  @Override
  public String description() {
    return "Limit mutations to 1 per line";
  }


  @Override
  public MutationInterceptor createInterceptor(InterceptorParameters interceptorParameters) {
    return new LineFilter();
  }

}
