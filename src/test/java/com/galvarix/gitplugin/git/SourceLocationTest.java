/*
 * Checks that SourceLocation keeps the equals and hashCode contract with filename never null, and
 * that its factory stores the filename, start line and end line it is given.
 */
package com.galvarix.gitplugin.git;

import nl.jqno.equalsverifier.EqualsVerifier;

import org.assertj.core.api.Assertions;
import org.junit.jupiter.api.Test;

class SourceLocationTest {
  @Test
  void obeysHashcodeEqualsContract() {
    EqualsVerifier.simple().forClass(SourceLocation.class).withNonnullFields("filename").verify();
  }

  @Test
  void factoryConstructsInstances() {
    SourceLocation actual = SourceLocation.of("file", 1, 42);

    Assertions.assertThat(actual.filename()).isEqualTo("file");
    Assertions.assertThat(actual.startLine()).isEqualTo(1);
    Assertions.assertThat(actual.endLine()).isEqualTo(42);
  }
}
