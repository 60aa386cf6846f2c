package com.galvarix.gitplugin.annotation;

/**
 * Gives a fully populated annotation; tests override single fields through the setters.
 */
public class SourceAnnotationMother {

  public static SourceAnnotation anAnnotation() {
    SourceAnnotation annotation = new SourceAnnotation();
    annotation.setFile("AFile.java");
    annotation.setAnnotationLevel(AnnotationLevel.INFO);
    annotation.setMessage("A message");
    annotation.setTitle("A title");
    annotation.setLine(42);

    return annotation;
  }

}
