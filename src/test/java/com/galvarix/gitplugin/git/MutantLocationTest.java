/*
 * Checks with EqualsVerifier that MutantLocation's equals and hashCode agree, treating clazz as
 * never null.
 */
package com.galvarix.gitplugin.git;

import nl.jqno.equalsverifier.EqualsVerifier;

import org.junit.jupiter.api.Test;

class MutantLocationTest {

  @Test
  void obeysHashcodeEqualsContract() {
    EqualsVerifier.simple()
        .forClass(MutantLocation.class)
        .withNonnullFields("clazz")
        .verify();
  }
}
