/*
 * Orders mutations by a score taken from the mutator id, lowest first, so LineFilter keeps the
 * lowest-scored mutant on each line. Scores come first from substring checks on the id and then
 * from a fixed table keyed by mutator class names.
 */
package com.galvarix.gitplugin.filter;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.pitest.mutationtest.engine.MutationDetails;
import org.pitest.mutationtest.engine.gregor.MethodMutatorFactory;
import org.pitest.mutationtest.engine.gregor.mutators.ConditionalsBoundaryMutator;
import org.pitest.mutationtest.engine.gregor.mutators.ConstructorCallMutator;
import org.pitest.mutationtest.engine.gregor.mutators.RemoveConditionalMutator;
import org.pitest.mutationtest.engine.gregor.mutators.VoidMethodCallMutator;
import org.pitest.mutationtest.engine.gregor.mutators.returns.BooleanFalseReturnValsMutator;
import org.pitest.mutationtest.engine.gregor.mutators.returns.BooleanTrueReturnValsMutator;
import org.pitest.mutationtest.engine.gregor.mutators.returns.EmptyObjectReturnValsMutator;
import org.pitest.mutationtest.engine.gregor.mutators.returns.NullReturnValsMutator;
import org.pitest.mutationtest.engine.gregor.mutators.returns.PrimitiveReturnsMutator;

class OrderByAssumedValue implements Comparator<MutationDetails> {

  /**
   * Holds fixed scores from 0 to 99. An id matches an entry only if it equals the class's fully
   * qualified name exactly.
   */
  private static final Map<String, Integer> KNOWN_MUTATORS = createMap();

  @Override
  public int compare(MutationDetails md0, MutationDetails md1) {
    // Example: RemoveConditionalMutator scores 0 and VoidMethodCallMutator scores 2, so compare
    // returns a negative value and the former sorts first.
    return valueFor(md0).compareTo(valueFor(md1));
  }

  private Integer valueFor(MutationDetails details) {
    String mutatorID = details.getId().getMutator();
    // The "mutators.rv" check runs first, so an id containing both substrings scores 1000. Ids
    // that match neither substring and are absent from the table score 50, which sorts them ahead
    // of ConstructorCallMutator (99) and experimental ids (100).
    if (mutatorID.contains("mutators.rv")) {
      return 1000;
    } else if (mutatorID.contains("mutators.experimental")) {
      return 100;
    } else {
      return KNOWN_MUTATORS
          .getOrDefault(mutatorID, 50);
    }
  }

  private static Map<String, Integer> createMap() {
    Map<String, Integer> map = new HashMap<>();
    map.put(asString(ConditionalsBoundaryMutator.class), 0);
    map.put(asString(RemoveConditionalMutator.class), 0);
    map.put(asString(EmptyObjectReturnValsMutator.class), 1);
    map.put(asString(PrimitiveReturnsMutator.class), 1);
    map.put(asString(BooleanFalseReturnValsMutator.class), 1);
    map.put(asString(BooleanTrueReturnValsMutator.class), 1);
    map.put(asString(NullReturnValsMutator.class), 1);
    map.put(asString(VoidMethodCallMutator.class), 2);
    map.put(asString(ConstructorCallMutator.class), 99);
    return map;
  }


  private static String asString(Class<? extends MethodMutatorFactory> clazz) {
    return clazz.getName();
  }
}
