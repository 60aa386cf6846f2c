/*
 * Supplies URLs for mutators from the classpath resource /links.properties, which each instance
 * reads once into a map from mutator id to URL. urlForMutant looks up the mutator part of a
 * mutation id and wraps any hit as a DETAIL-type MutantUrl. Ids with no entry give an empty
 * result.
 */
package com.galvarix.gitplugin.description;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;

import org.pitest.mutationtest.engine.MutationIdentifier;
import org.pitest.mutationtest.engine.gregor.MutantUrl;
import org.pitest.mutationtest.engine.gregor.MutatorInfo;
import org.pitest.mutationtest.engine.gregor.UrlType;

public class StandardMutatorInfo implements MutatorInfo {

  private final Map<String, String> urls = loadUrls();

  private Map<String, String> loadUrls() {
    try (InputStream in = DefaultUrlFactory.class.getResourceAsStream("/links.properties")) {
      Properties props = new Properties();
      props.load(in);
      return props
          .entrySet()
          .stream()
          .collect(HashMap::new,
              (m, e) -> m.put(e.getKey()
                      .toString(),
                  e.getValue()
                      .toString()),
              HashMap::putAll);
    } catch (IOException e) {
      // The map is filled from a field initialiser, so a read failure makes construction itself
      // fail.
      throw new RuntimeException(e);
    }
  }


  @Override
  public Optional<MutantUrl> urlForMutant(MutationIdentifier id) {
    return Optional.ofNullable(this.urls.get(id.getMutator()))
        .map(u -> new MutantUrl(UrlType.DETAIL, u));
  }

  @Override
  public String description() {
    return "Built in mutator info";
  }

}
