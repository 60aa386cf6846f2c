/*
 * Immutable settings for the markdown summary: the marker placed before a class with survivors,
 * the marker for a fully killed class, text appended after the table, and an enabled flag. The
 * with methods return a copy with one field changed and leave the original as it was. noEmojis and
 * githubEmojis are both enabled with an empty trailer and differ only in the markers.
 */
package com.galvarix.gitplugin.summary;

public class SummaryConfig {

  private final boolean enabled;
  private final String mutantEmoji;
  private final String killedEmoji;
  private final String trailerText;

  public static SummaryConfig noEmojis() {
    return new SummaryConfig(true, "" , "", "");
  }

  public static SummaryConfig githubEmojis() {
    return new SummaryConfig(true, ":zombie:" , ":100:", "");
  }


  /**
   * Values are stored as given; the listener calls isEmpty on the trailer, so it expects non-null
   * strings.
   */
  public SummaryConfig(boolean enabled, String mutantEmoji, String killedEmoji, String trailerText) {
    this.enabled = enabled;
    this.mutantEmoji = mutantEmoji;
    this.killedEmoji = killedEmoji;
    this.trailerText = trailerText;
  }


  public String mutantEmoji() {
    return mutantEmoji;
  }

  public String killedEmoji() {
    return killedEmoji;
  }

  public String trailerText() {
    return trailerText;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public SummaryConfig withEnabled(boolean enabled) {
    return new SummaryConfig(enabled, mutantEmoji, killedEmoji, trailerText);
  }

  public SummaryConfig withTrailerText(String trailerText) {
    return new SummaryConfig(enabled, mutantEmoji, killedEmoji, trailerText);
  }
}
