/*
 * Checks AnnotationLevel's two parsers. fromString matches level names and fromJsonString matches
 * the output strings, both regardless of letter case. An unknown output string must fail with a
 * message that names the bad input.
 */
package com.galvarix.gitplugin.annotation;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatCode;
import org.junit.jupiter.api.Test;

class AnnotationLevelTest {

  @Test
  void fromStringIsCaseInsensitive() {
    assertThat(AnnotationLevel.fromString("warning")).isEqualTo(AnnotationLevel.WARNING);
    assertThat(AnnotationLevel.fromString("waRNing")).isEqualTo(AnnotationLevel.WARNING);
  }

  @Test
  void fromGithubStringIsCaseInsensitive() {
    // "notice" parses back to INFO, the reverse of the INFO-to-"notice" mapping the generator
    // tests expect.
    assertThat(AnnotationLevel.fromJsonString("notice")).isEqualTo(AnnotationLevel.INFO);
    assertThat(AnnotationLevel.fromJsonString("NoTiCE")).isEqualTo(AnnotationLevel.INFO);
  }

  @Test
  void fromGithubStringFailsCleanlyWhenStringUnknown() {
    assertThatCode(() -> AnnotationLevel.fromJsonString("garbage"))
        .hasMessageContaining("garbage");
  }

}
