/*
 * Checks with EqualsVerifier that Pair's equals and hashCode obey their contract.
 */
package com.galvarix.gitplugin.util;

import nl.jqno.equalsverifier.EqualsVerifier;

import org.junit.jupiter.api.Test;

public class PairTest {

  @Test
  void respectsHashcodeEqualsContract() {
    EqualsVerifier.forClass(Pair.class).verify();
  }

}
