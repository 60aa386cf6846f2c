/*
 * Converts between report objects and JSON with Jackson. Class results are written through
 * PitestToSimplified; other values go straight to Jackson. Reading yields either a whole
 * MutationsDocument, or a single class result turned back into pitest form by SimplifiedToPitest.
 * One static ObjectMapper is shared by every instance.
 */
package com.galvarix.gitplugin.json;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import com.galvarix.gitplugin.annotation.SourceFileLocator;
import com.galvarix.gitplugin.description.UrlFactory;

import java.io.IOException;
import java.io.InputStream;

import org.pitest.mutationtest.ClassMutationResults;

public class Serializer {

  private final SimplifiedToPitest toPitest = new SimplifiedToPitest();
  private final PitestToSimplified toSimplified;

  public Serializer(UrlFactory urlFactory) {
    toSimplified = new PitestToSimplified(urlFactory);
  }

  private static final ObjectMapper MAPPER = new ObjectMapper()
          .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

  public <T> String serialize(T t) {
    try {
      return MAPPER.writeValueAsString(t);
    } catch (JsonProcessingException e) {
      // Jackson's checked processing errors are rethrown unchecked, as in the other string-based
      // methods.
      throw new RuntimeException(e);
    }
  }


  public String serialize(ClassMutationResults r, SourceFileLocator locator) {

    try {
      SimplifiedClassResult scr = toSimplified.asSimplifiedClassResult(r, locator);
      return MAPPER.writeValueAsString(scr);
    } catch (JsonProcessingException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Unlike the string overload, read failures reach the caller as IOException.
   */
  public MutationsDocument deserialize(InputStream is) throws IOException {
    return MAPPER.readValue(is, MutationsDocument.class);
  }

  public ClassMutationResults deserialize(String json) {
    try {
      SimplifiedClassResult cr = MAPPER.readValue(json, SimplifiedClassResult.class);
      return toPitest.simpleResultToResult(cr);
    } catch (JsonProcessingException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Returns the shared static mapper, so changing its configuration affects every Serializer.
   */
  public ObjectMapper mapper() {
    return MAPPER;
  }
}
