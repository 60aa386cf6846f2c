/*
 * Checks that the noLinks flavour ignores the URL and returns the mutator name unchanged.
 */
package com.galvarix.gitplugin.annotation;

import static org.assertj.core.api.Assertions.assertThat;
import org.junit.jupiter.api.Test;

class UrlFlavourTest {

  @Test
  void noLinksReturnsJustTheMutatorName() {
    assertThat(UrlFlavour.noLinks()
        .mutatorLink("http://example.com", "mutator"))
        .isEqualTo("mutator");
  }

}
