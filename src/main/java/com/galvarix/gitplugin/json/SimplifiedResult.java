/*
 * Mutable bean with a getter and setter for each field, so Jackson can write and read every
 * property. PitestToSimplified fills it from one pitest mutation. Fields never set stay null, or
 * zero for the ints. Jackson names the file property from getFilename and setFilename, so it
 * appears as "filename" even though the field is fileName.
 */
package com.galvarix.gitplugin.json;

import org.pitest.mutationtest.DetectionStatus;

/**
 * Simplified model of mutation result, decorated with additional info eg source path
 */
public final class SimplifiedResult {

  /**
   * Base64 identifier built by PitestToSimplified from the mutation's identity.
   */
  private String id;
  private DetectionStatus status;
  private String fileName;
  private String mutatedClass;
  /**
   * Line number copied from the pitest mutation details.
   */
  private int lineNumber;
  private String description;
  private String mutator;
  private String methodDesc;
  private String methodName;
  /**
   * Number of tests pitest listed for the mutation.
   */
  private int testCount;
  /**
   * Forward-slash path from the locator chain: relative to the git root or the working directory,
   * or the bare filename when no file was found.
   */
  private String sourcePath;
  /**
   * Stays null when no URL was produced.
   */
  private String url;

  public SimplifiedResult() {
  }

  public String getMutator() {
    return mutator;
  }

  public String getMethodDesc() {
    return this.methodDesc;
  }

  public String getMethodName() {
    return this.methodName;
  }

  public DetectionStatus getStatus() {
    return status;
  }

  public void setStatus(DetectionStatus status) {
    this.status = status;
  }

  public String getFilename() {
    return fileName;
  }

  public void setFilename(String filename) {
    this.fileName = filename;
  }

  public int getLineNumber() {
    return lineNumber;
  }

  public void setLineNumber(int lineNumber) {
    this.lineNumber = lineNumber;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public void setMutator(String mutator) {
    this.mutator = mutator;
  }

  public void setMethodName(String name) {
    this.methodName = name;
  }

  public void setMethodDesc(String methodDesc) {
    this.methodDesc = methodDesc;
  }

  public String getMutatedClass() {
    return this.mutatedClass;
  }

  public void setMutatedClass(String mutatedClass) {
    this.mutatedClass = mutatedClass;
  }

  public int getTestCount() {
    return this.testCount;
  }

  public void setTestCount(int testCount) {
    this.testCount = testCount;
  }

  public String getSourcePath() {
    return sourcePath;
  }

  public void setSourcePath(String filePath) {
    this.sourcePath = filePath;
  }

  public String getId() {
    return this.id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getUrl() {
    return this.url;
  }

  public void setUrl(String url) {
    this.url = url;
  }
}
