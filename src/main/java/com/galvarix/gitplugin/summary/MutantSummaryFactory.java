/*
 * Registers a markdown summary listener with pitest under the feature name mutantSummary, on by
 * default. getListener builds a MutantSummaryListener with empty emoji strings, the build messages
 * from the listener arguments, and a writer that the output strategy opens for summary.md.
 */
package com.galvarix.gitplugin.summary;

import java.util.Properties;

import org.pitest.mutationtest.ListenerArguments;
import org.pitest.mutationtest.MutationResultListener;
import org.pitest.mutationtest.MutationResultListenerFactory;
import org.pitest.plugin.Feature;

public class MutantSummaryFactory implements MutationResultListenerFactory {

  /**
   * File name handed to the output strategy; the listener closes that writer when the run ends.
   */
  public static final String OUTPUT_FILE_NAME = "summary.md";

  @Override
  public Feature provides() {
    return Feature.named("mutantSummary")
            .withDescription("Summary of results in markdown format")
            .withOnByDefault(true);
  }

  @Override
  public MutationResultListener getListener(Properties props, ListenerArguments args) {

    return new MutantSummaryListener(
            SummaryConfig.noEmojis(),
            args.issues(),
            args.getOutputStrategy().createWriterForFile(OUTPUT_FILE_NAME));
  }

  @Override
  public String name() {
    return "mutantSummary";
  }

  @Override
  public String description() {
    return "Mutant summary plugin";
  }

}
