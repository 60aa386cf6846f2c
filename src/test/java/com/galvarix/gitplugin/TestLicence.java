package com.galvarix.gitplugin;

import com.galvarix.licence.Licence;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Clock;
import java.time.Instant;
import java.time.ZoneOffset;

/**
 * Puts a licence file where the licence library looks for one. The file holds no key, so the
 * library finds it and refuses it.
 */
public class TestLicence {

  public static void installLicence(Path dir) {
    try {
      Files.createDirectories(dir);
      Files.write(dir.resolve(Licence.FILE_NAME), "test licence".getBytes(StandardCharsets.UTF_8));
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  public static Clock fixedLicenceExpires() {
    return Clock.fixed(Instant.parse("2030-01-01T00:00:00Z"), ZoneOffset.UTC);
  }
}
