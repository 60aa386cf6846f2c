/*
 * Streams one JSON object to a writer across a pitest run instead of building it in memory.
 * runStart opens the object with the annotation level, the serialized build messages and the start
 * of the classResults array. Each handleMutationResult appends one class result for classes
 * passing the filter, and runEnd closes the array, the object and the writer. The calls must come
 * in that order for the output to be valid JSON. Its shape matches MutationsDocument so it can be
 * read back.
 */
package com.galvarix.gitplugin.json;

import com.galvarix.gitplugin.annotation.AnnotationLevel;
import com.galvarix.gitplugin.annotation.SourceFileLocator;
import com.galvarix.gitplugin.description.DefaultUrlFactory;

import java.io.IOException;
import java.io.Writer;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.pitest.classinfo.ClassName;
import org.pitest.mutationtest.ClassMutationResults;
import org.pitest.mutationtest.MutationResultListener;
import org.pitest.mutationtest.verify.BuildMessage;
import org.pitest.util.Unchecked;

public class JsonListener implements MutationResultListener {

  private final Serializer serializer = new Serializer(new DefaultUrlFactory());
  private final Predicate<ClassName> filter;
  private final SourceFileLocator locator;
  private final List<BuildMessage> messages;
  private final AnnotationLevel level;
  private final Writer out;

  /**
   * True until a class result has been written; it decides whether a separating comma is needed.
   */
  private boolean firstResult;

  public JsonListener(Predicate<ClassName> filter, SourceFileLocator locator,
          List<BuildMessage> messages, Writer out,
          AnnotationLevel level) {
    this.filter = filter;
    this.locator = locator;
    this.messages = messages;
    this.out = out;
    this.level = level;
  }

  @Override
  public void runStart() {
    this.firstResult = true;
    try {
      out.write("{");
      // The level is written through its toString between quotes.
      out.write("\"annotationLevel\" : \"" + level + "\", ");
      out.write("\"messages\" : " + serializer.serialize(asMessages(this.messages)) + ", ");
      out.write("\"classResults\" : [");
    } catch (IOException e) {
      throw Unchecked.translateCheckedException(e);
    }
  }

  @Override
  public void handleMutationResult(ClassMutationResults results) {
    // Filtered-out classes write nothing and leave firstResult untouched, so the separator logic
    // still holds.
    if (!this.filter.test(results.getMutatedClass())) {
      return;
    }

    try {
      if (!this.firstResult) {
        this.out.write(",\n");
      }
      String json = serializer.serialize(results, locator);
      this.out.write(json);
      // Cleared only after a successful write, so the next result is preceded by a comma.
      this.firstResult = false;
    } catch (IOException ex) {
      throw Unchecked.translateCheckedException(ex);
    }
  }

  @Override
  public void runEnd() {
    try {
      this.out.write("]");
      this.out.write("}");
      // After the writer is closed this listener cannot write another run.
      this.out.close();
    } catch (IOException e) {
      throw Unchecked.translateCheckedException(e);
    }
  }

  private List<Message> asMessages(List<BuildMessage> messages) {
    return messages.stream().map(m -> new Message(m.text(), m.url(), m.priority()))
            .collect(Collectors.toList());
  }

}
