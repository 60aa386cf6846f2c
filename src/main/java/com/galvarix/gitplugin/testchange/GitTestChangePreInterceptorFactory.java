/*
 * Reuses GitPrefilterFactory under an internal, off-by-default git_test feature, the same name
 * used by the test-change config updater and interceptor factory. The no-arg constructor uses the
 * absolute current directory and a UTC clock; the other lets callers supply both.
 */
package com.galvarix.gitplugin.testchange;

import com.galvarix.gitplugin.codechange.GitPrefilterFactory;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Clock;

import org.pitest.plugin.Feature;

public class GitTestChangePreInterceptorFactory extends GitPrefilterFactory {

  private static final Feature PROVIDES = Feature.named("git_test").
      withOnByDefault(false).
      asInternalFeature().
      withDescription("Mutate only classes covered by modified tests");

  public GitTestChangePreInterceptorFactory() {
    this(Paths.get("").toAbsolutePath(),
        Clock.systemUTC());

  }

  public GitTestChangePreInterceptorFactory(Path baseDir, Clock clock) {
    super(baseDir,
        clock,
        PROVIDES);
  }



}
