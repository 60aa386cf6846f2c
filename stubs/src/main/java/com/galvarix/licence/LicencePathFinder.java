// Stand-in for the maker's licence library (com.galvarix.licence), which cannot be had.
package com.galvarix.licence;

import java.nio.file.Path;

public class LicencePathFinder implements PathFinder {

  public static final int MAX_BACK_STEPS = 4;

  private final Path start;
  private final int maxSteps;

  public LicencePathFinder(Path start, int maxSteps) {
    this.start = start;
    this.maxSteps = maxSteps;
  }

  @Override
  public Path start() {
    return start;
  }

  @Override
  public int backSteps() {
    return maxSteps;
  }
}
