/*
 * Adjusts pitest run options when the GIT_MIXED feature is enabled. updateConfig passes the
 * options to ConfigUpdate.addTestSourceDirs and then turns off failing the run when no mutations
 * are found. The feature is off unless requested.
 */
package com.galvarix.gitplugin.codechange;

import com.galvarix.gitplugin.util.ConfigUpdate;

import org.pitest.mutationtest.config.ConfigurationUpdater;
import org.pitest.mutationtest.config.ReportOptions;
import org.pitest.plugin.Feature;
import org.pitest.plugin.FeatureSetting;

public class MixedConfigUpdate implements ConfigurationUpdater {

  @Override
  public void updateConfig(FeatureSetting params, ReportOptions toModify) {
    ConfigUpdate.addTestSourceDirs(toModify);
    toModify.setFailWhenNoMutations(false);
  }


  @Override
  public Feature provides() {
    return Feature.named("GIT_MIXED")
        .withOnByDefault(false)
        .withDescription(description());
  }

  @Override
  public String description() {
    return "Limit mutation by git commit for tests and code";
  }

}
