/*
 * Carries a build message's text, url and priority, and has no setters. Values come in through the
 * three-argument constructor, or are set on the fields after the empty one. Equality and hash
 * cover all three fields, and either string may be null.
 */
package com.galvarix.gitplugin.json;

import java.util.Objects;

/**
 * A build message as stored in simplified.json. Jackson reads it back into its fields through the
 * default constructor.
 */
public class Message {

  private String text;
  private String url;
  private int priority;

  /**
   * Leaves text and url null and priority zero until the fields are filled.
   */
  public Message() {
  }

  public Message(String text, String url, int priority) {
    this.text = text;
    this.url = url;
    this.priority = priority;
  }

  public String getText() {
    return text;
  }

  public String getUrl() {
    return url;
  }

  public int getPriority() {
    return priority;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    Message that = (Message) o;
    return priority == that.priority &&
           Objects.equals(text, that.text) &&
           Objects.equals(url, that.url);
  }

  @Override
  public int hashCode() {
    return Objects.hash(text, url, priority);
  }
}
