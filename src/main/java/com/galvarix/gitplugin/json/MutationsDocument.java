/*
 * Read-side model of the whole JSON report. It has a no-argument constructor and setters so
 * Jackson can populate it, and its three properties match the top-level keys JsonListener writes.
 * Keys missing from the input leave the defaults: WARNING level and empty lists.
 */
package com.galvarix.gitplugin.json;

import com.galvarix.gitplugin.annotation.AnnotationLevel;

import java.util.ArrayList;
import java.util.List;

public class MutationsDocument {

  private AnnotationLevel annotationLevel = AnnotationLevel.WARNING;
  private List<Message> messages = new ArrayList<>();
  private List<SimplifiedClassResult> classResults = new ArrayList<>();

  public MutationsDocument() {
  }

  /**
   * The given lists are stored as passed, without copying.
   */
  public MutationsDocument(AnnotationLevel level, List<Message> messages,
          List<SimplifiedClassResult> classResults) {
    this.annotationLevel = level;
    this.messages = messages;
    this.classResults = classResults;
  }

  public List<Message> getMessages() {
    return this.messages;
  }

  public void setMessages(List<Message> messages) {
    this.messages = messages;
  }

  public List<SimplifiedClassResult> getClassResults() {
    return this.classResults;
  }

  public void setClassResults(List<SimplifiedClassResult> classResults) {
    this.classResults = classResults;
  }

  public AnnotationLevel getAnnotationLevel() {
    return this.annotationLevel;
  }

  public void setAnnotationLevel(AnnotationLevel annotationLevel) {
    this.annotationLevel = annotationLevel;
  }
}
