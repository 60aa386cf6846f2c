/*
 * Pre-filter factory registered as an internal GIT_MIXED feature. All of its behaviour comes from
 * GitPrefilterFactory; this class supplies only the feature, the default working directory and a
 * UTC clock.
 */
package com.galvarix.gitplugin.codechange;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Clock;

import org.pitest.plugin.Feature;

public class GitMixedPreFilterFactory extends GitPrefilterFactory {

    private static final Feature PROVIDES = Feature.named("GIT_MIXED")
            .withOnByDefault(false)
            .asInternalFeature()
            .withDescription("Limit mutation by git commit for tests and code");

    public GitMixedPreFilterFactory() {
        this(Paths.get("").toAbsolutePath(), Clock.systemUTC());
    }

    public GitMixedPreFilterFactory(Path baseDir, Clock clock) {
        super(baseDir, clock, PROVIDES);
    }
}
