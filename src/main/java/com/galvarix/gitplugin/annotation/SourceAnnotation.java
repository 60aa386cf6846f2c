/*
 * Holds one annotation on a line of a source file as a mutable bean. Setters fill the file, title,
 * line, message and level, and getters read them back, with the level returned as the string from
 * its githubString method rather than as the enum. Equality and hash cover all five fields, so two
 * annotations holding the same values match in sets and maps.
 */
package com.galvarix.gitplugin.annotation;

import java.util.Objects;

/**
 * An annotation on one line of a source file. The level is read back as its GitHub string.
 */
public final class SourceAnnotation {

  private String file;
  private String title;
  private int line;
  private String message;
  private AnnotationLevel annotationLevel;

  public String getFile() {
    return file;
  }

  public void setFile(String file) {
    this.file = file;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public int getLine() {
    return line;
  }

  public void setLine(int line) {
    this.line = line;
  }

  public String getMessage() {
    return message;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  /**
   * Throws a NullPointerException until setAnnotationLevel has given a level, since the field
   * starts null.
   */
  public String getAnnotationLevel() {
    return annotationLevel.githubString();
  }

  public void setAnnotationLevel(AnnotationLevel annotationLevel) {
    this.annotationLevel = annotationLevel;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    SourceAnnotation that = (SourceAnnotation) o;
    // Levels are enum constants, so comparing them with == is enough.
    return line == that.line &&
           Objects.equals(file, that.file) &&
           Objects.equals(title, that.title) &&
           Objects.equals(message, that.message) &&
           annotationLevel == that.annotationLevel;
  }

  @Override
  public int hashCode() {
    return Objects.hash(file, title, line, message, annotationLevel);
  }
}
