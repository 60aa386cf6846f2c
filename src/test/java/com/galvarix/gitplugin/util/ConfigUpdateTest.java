/*
 * Checks that addTestSourceDirs adds the src/test/java beside each src/main/java source dir only
 * where that test dir exists, keeping the main dirs in the source paths.
 */
package com.galvarix.gitplugin.util;

import static org.assertj.core.api.Assertions.assertThat;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.pitest.mutationtest.config.ReportOptions;

class ConfigUpdateTest {

  @Test
  void addsExistingTestSourceDirsBesideMainOnes(@TempDir Path dir) throws Exception {
    Path main = Files.createDirectories(dir.resolve("a/src/main/java"));
    Path test = Files.createDirectories(dir.resolve("a/src/test/java"));
    // No test dir exists beside this one, so none is guessed for it.
    Path alone = Files.createDirectories(dir.resolve("b/src/main/java"));
    ReportOptions data = new ReportOptions();
    data.setSourceDirs(Arrays.asList(main, alone));

    ConfigUpdate.addTestSourceDirs(data);

    // Folder a yields its main and test dirs, b only its main dir, three paths in all.
    assertThat(data.getSourcePaths()).containsExactlyInAnyOrder(main, test, alone);
  }
}
