// Stand-in for the maker's licence library (com.galvarix.licence), which cannot be had.
// It holds no key and refuses every licence it finds: no Licence is ever returned.
package com.galvarix.licence;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Clock;
import java.util.Collection;

public interface Licence {

  String FILE_NAME = "galvarix-licence.txt";

  /**
   * Globs of the licensed packages.
   */
  Collection<String> packages();

  /**
   * Looks for the licence file in the finder's start directory and up to backSteps parents,
   * stopping at the file system root. Throws when none is found, and refuses any that is.
   */
  static Licence findAndCheckLicence(Clock clock, Path reportDir, Path base, PathFinder finder,
      String feature) {
    Path dir = finder.start();
    for (int step = 0; step <= finder.backSteps() && dir != null; step++) {
      Path candidate = dir.resolve(FILE_NAME);
      if (Files.exists(candidate)) {
        throw new IllegalStateException(
            "Licence " + candidate + " could not be verified for " + feature);
      }
      dir = dir.getParent();
    }
    throw new IllegalStateException("No licence found at " + finder.start() + " or its "
        + finder.backSteps() + " parent folders");
  }
}
