/*
 * Finds a documentation link for a mutation result by asking every MutatorInfo for URLs for the
 * mutant's id and keeping the one whose UrlType has the highest priority. The public constructor
 * discovers the MutatorInfo instances through pitest's context loader, while the package-private
 * one takes a ready list.
 */
package com.galvarix.gitplugin.description;

import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import org.pitest.mutationtest.MutationResult;
import org.pitest.mutationtest.config.PluginServices;
import org.pitest.mutationtest.engine.gregor.MutantUrl;
import org.pitest.mutationtest.engine.gregor.MutatorInfo;

public class DefaultUrlFactory implements UrlFactory {

  private final List<MutatorInfo> children;

  public DefaultUrlFactory() {
    this(loadUrls());
  }

  DefaultUrlFactory(List<MutatorInfo> children) {
    this.children = children;
  }

  private static List<MutatorInfo> loadUrls() {
    PluginServices services = PluginServices.makeForContextLoader();
    return services.findMutatorInfos();
  }


  @Override
  public Optional<String> urlForMutant(MutationResult result) {
    // A MutatorInfo may return no URL, and Optional.stream drops those; if none gives a URL, the
    // result is Optional.empty.
    Optional<MutantUrl> url = this.children.stream()
        .flatMap(m -> m.urlForMutant(result.getDetails()
            .getId())
            .stream())
        .max(Comparator.comparingInt(u -> u.type().priority()));

    return url.map(MutantUrl::url);
  }

}
