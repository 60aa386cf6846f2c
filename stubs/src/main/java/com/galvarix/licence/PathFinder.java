// Stand-in for the maker's licence library (com.galvarix.licence), which cannot be had.
package com.galvarix.licence;

import java.nio.file.Path;

/**
 * Where the licence search starts, and how many parent directories it may climb.
 */
public interface PathFinder {

  Path start();

  int backSteps();
}
