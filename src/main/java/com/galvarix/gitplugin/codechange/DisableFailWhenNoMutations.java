/*
 * A PIT configuration updater that stops a run from failing when no mutations are found, which can
 * happen when mutation is limited to changed code.
 */
package com.galvarix.gitplugin.codechange;

import org.pitest.mutationtest.config.ConfigurationUpdater;
import org.pitest.mutationtest.config.ReportOptions;
import org.pitest.plugin.Feature;
import org.pitest.plugin.FeatureSetting;

/**
 * Disables failing when no mutations are found, for git mode.
 */
public class DisableFailWhenNoMutations implements ConfigurationUpdater {
    @Override
    public void updateConfig(FeatureSetting unused, ReportOptions toModify) {
        // The feature setting is never read, so enabling the feature is enough to apply the
        // change.
        toModify.setFailWhenNoMutations(false);
    }

    @Override
    public Feature provides() {
        // Uses the same name, GIT, as GitInterceptorFactory's feature, and is marked internal and
        // off by default.
        return Feature.named("GIT")
                .withOnByDefault(false)
                .asInternalFeature()
                .withDescription(description());
    }

    public String description() {
        return "Set fail when no mutations for git mode";
    }
}
