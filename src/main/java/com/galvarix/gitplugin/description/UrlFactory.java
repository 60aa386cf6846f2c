/*
 * Maps a mutation result to an optional link; noUrls gives a factory that never returns one.
 */
package com.galvarix.gitplugin.description;

import java.util.Optional;

import org.pitest.mutationtest.MutationResult;

public interface UrlFactory {

  Optional<String> urlForMutant(MutationResult res);

  static UrlFactory noUrls() {
    return result -> Optional.empty();
  }

}
