/*
 * Rebuilds pitest class results from a simplified, serialisable form of mutation results. Each
 * simplified entry becomes a MutationResult by rebuilding its location, then its identifier, then
 * its details, and the resulting list is wrapped in one ClassMutationResults. Values the
 * simplified form does not keep are filled in with zero by two small helpers.
 */
package com.galvarix.gitplugin.json;

import java.util.List;
import java.util.stream.Collectors;

import org.pitest.classinfo.ClassName;
import org.pitest.mutationtest.ClassMutationResults;
import org.pitest.mutationtest.MutationResult;
import org.pitest.mutationtest.MutationStatusTestPair;
import org.pitest.mutationtest.engine.Location;
import org.pitest.mutationtest.engine.MutationDetails;
import org.pitest.mutationtest.engine.MutationIdentifier;

public class SimplifiedToPitest {

  /**
   * The stream keeps the order of the simplified results, so mutations appear in the same order
   * they were stored.
   */
  public ClassMutationResults simpleResultToResult(SimplifiedClassResult cr) {

    List<MutationResult> mutants = cr.getResults().stream()
        .map(this::asMutationResult)
        .collect(Collectors.toList());

    return new ClassMutationResults(mutants);

  }

  private MutationResult asMutationResult(SimplifiedResult result) {

    // Only the status and the tests-run count are carried over.
    MutationStatusTestPair status = MutationStatusTestPair.notAnalysed(result.getTestCount(), result.getStatus());

    // The class is rebuilt from its stored name string, and the method is identified by both name
    // and descriptor so overloads stay distinct.
    Location location = Location.location(ClassName.fromString(result.getMutatedClass()),
        result.getMethodName(), result.getMethodDesc());

    // The index comes from indexNotSupported, so every rebuilt identifier carries index zero
    // whatever the stored mutant had.
    MutationIdentifier id = new MutationIdentifier(location, indexNotSupported(), result.getMutator());

    MutationDetails md = new MutationDetails(id, result.getFilename(), result.getDescription(),
        result.getLineNumber(), blockNotSupported());

    return new MutationResult(md, status);

  }

  /**
   * The simplified form keeps no block or index, so both are rebuilt as zero.
   */
  private int blockNotSupported() {
    return 0;
  }

  private int indexNotSupported() {
    return 0;
  }



}
