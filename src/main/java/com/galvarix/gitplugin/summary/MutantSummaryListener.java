/*
 * Collects per-class counts of killed and surviving mutants as pitest reports results, then writes
 * a markdown summary when the run ends. handleMutationResult adds each batch to two maps keyed by
 * mutated class. runEnd reads the totals to pick a headline, prints a table sorted by survivors,
 * appends optional trailer text and the build messages, and closes the writer. All results must
 * therefore arrive before runEnd, and no writing is possible after it.
 */
package com.galvarix.gitplugin.summary;

import java.io.IOException;
import java.io.Writer;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.pitest.classinfo.ClassName;
import org.pitest.mutationtest.ClassMutationResults;
import org.pitest.mutationtest.MutationResult;
import org.pitest.mutationtest.MutationResultListener;
import org.pitest.mutationtest.verify.BuildMessage;
import org.pitest.util.Unchecked;

public class MutantSummaryListener implements MutationResultListener {

  private final Writer out;
  private final SummaryConfig config;
  /**
   * Both maps always receive the same keys, because every batch seeds its class in each;
   * runEndWithMutants depends on this when it looks up killed counts using keys from the surviving
   * map.
   */
  private final Map<ClassName,Long> surviving = new HashMap<>();
  private final Map<ClassName,Long> killed = new HashMap<>();
  private final List<BuildMessage> messages;

  public MutantSummaryListener(SummaryConfig config,
                               List<BuildMessage> messages,
                               Writer out) {
    this.config = config;
    // distinct uses BuildMessage equality, so repeated messages are listed once, in the order they
    // were first seen.
    this.messages = deDuplicate(messages);
    this.out = out;
  }

  @Override
  public void runStart() {
  }

  @Override
  public void handleMutationResult(ClassMutationResults classMutationResults) {

    // Anything not detected counts as a survivor, so the two counts together cover every mutation
    // in the batch.
    long survivors = classMutationResults.getMutations()
            .stream()
            .filter(r -> !r.getStatus().isDetected()).count();

    long dead = classMutationResults.getMutations()
            .stream()
            .filter(r -> r.getStatus().isDetected()).count();

    // Seeding with zero lets compute add without a null check, and a class arriving in several
    // batches accumulates: batches with 2 and then 1 survivors leave 3.
    surviving.putIfAbsent(classMutationResults.getMutatedClass(), 0L);
    killed.putIfAbsent(classMutationResults.getMutatedClass(), 0L);

    surviving.compute(classMutationResults.getMutatedClass(), (k, v) -> v + survivors);
    killed.compute(classMutationResults.getMutatedClass(), (k, v) -> v + dead);

  }

  @Override
  public void runEnd() {

    // Zero totals in both maps means no mutations at all, which prints a single line and no table.
    if (noMutants()) {
      write("Looks good. No mutations were possible for these changes.");
    } else {
      runEndWithMutants();
    }


    // An empty trailer, as noEmojis gives, adds nothing.
    if (!config.trailerText().isEmpty()) {
      write("\n" + config.trailerText());
    }

    if (!messages.isEmpty()) {
      write("\n");
    }

    // Messages with a url become markdown links; those without are plain bullets.
    for (BuildMessage each : messages) {
      if (each.url() != null) {
        write("\n * [" + each.text() + "](" + each.url() + ")");
      } else {
        write("\n * " + each.text());
      }
    }

    closeOutput();

  }

  private void runEndWithMutants() {

    // allKilled needs at least one kill: 0 surviving and 5 killed prints "All 5 mutations…", while
    // 2 surviving and 5 killed prints the two count lines instead.
    if (allKilled()) {
      write("Looks good. All " + killed() + " mutations in this change were killed.\n");
    } else {
      write("- Surviving mutants in this change: " + surviving() + "\n");
      write("- Killed mutants in this change: " + killed() + "\n");
    }

    write("\n|class|surviving|killed|\n");
    write("|---|---|---|\n");
    // Rows run from most survivors to fewest; ties come out in the hash map's iteration order.
    for (Map.Entry<ClassName, Long> each : sortByMostSurvivors(surviving.entrySet())) {
      Long killCount = killed.get(each.getKey());
      // A class with any survivor gets the mutant emoji, one with none gets the killed emoji; with
      // noEmojis both are empty, so the cell holds only the class name.
      String zombie = zombieIfSurvivingMutants(each.getValue());
      write("|" + zombie +"`" + each.getKey().asJavaName() + "`|" + each.getValue() +"|"+killCount+"|\n");
    }
  }

  private Iterable<? extends Map.Entry<ClassName, Long>> sortByMostSurvivors(Set<Map.Entry<ClassName, Long>> entrySet) {
    return entrySet.stream()
            .sorted(byEntryValue()
            .reversed())
            .collect(Collectors.toList());
  }

  private Comparator<Map.Entry<ClassName, Long>> byEntryValue() {
    return Comparator.comparingLong(Map.Entry::getValue);
  }

  private String zombieIfSurvivingMutants(Long value) {
    if (value != 0) {
      return config.mutantEmoji();
    }
    return config.killedEmoji();
  }

  private long surviving() {
    return surviving.values().stream().reduce(0L, Long::sum);
  }

  private long killed() {
    return killed.values().stream().reduce(0L, Long::sum);
  }

  private boolean allKilled() {
    return surviving() == 0 && killed() != 0;
  }

  private boolean noMutants() {
    return surviving() == 0 && killed() == 0;
  }

  /**
   * Listener methods cannot declare IOException, so write failures are rethrown unchecked and
   * abort the rest of the summary.
   */
  private void write(String msg) {
    try {
      out.write(msg);
    } catch (IOException e) {
      throw Unchecked.translateCheckedException(e);
    }
  }

  private void closeOutput() {
    try {
      out.close();
    } catch (IOException e) {
      throw Unchecked.translateCheckedException(e);
    }
  }

  private List<BuildMessage> deDuplicate(List<BuildMessage> messages) {
    return messages
            .stream()
            .distinct()
            .collect(Collectors.toList());
  }


}
