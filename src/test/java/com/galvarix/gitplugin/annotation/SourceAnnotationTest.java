/*
 * Verifies SourceAnnotation's equals and hashCode contract, suppressing the warning about
 * non-final fields because the class is filled through setters.
 */
package com.galvarix.gitplugin.annotation;

import nl.jqno.equalsverifier.EqualsVerifier;
import nl.jqno.equalsverifier.Warning;

import org.junit.jupiter.api.Test;

class SourceAnnotationTest {

  @Test
  void obeysHashcodeEqualsContract() {
    EqualsVerifier.forClass(SourceAnnotation.class)
        .suppress(Warning.NONFINAL_FIELDS)
        .verify();
  }
}
