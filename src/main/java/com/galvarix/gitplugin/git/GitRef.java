/*
 * Names a git revision. LOCAL, HEAD and EMPTY are shared constants with no ref string, and
 * fromString maps "-local-", "head" and "-empty-" in any letter case onto them, wrapping any other
 * text as a ref.
 */
package com.galvarix.gitplugin.git;

import java.util.Optional;

public interface GitRef {

  public static final GitRef LOCAL =  new GitRef() { public String toString() {return "local changes";} };
  public static final GitRef HEAD =  new GitRef() { public String toString() {return "HEAD";} };
  public static final GitRef EMPTY =  new GitRef() { public String toString() {return "no parent";} };

  default Optional<String> ref() {
    return Optional.empty();
  }

  public static GitRef fromString(String ref) {
    if (ref.equalsIgnoreCase("-local-")) {
      return LOCAL;
    } else if (ref.equalsIgnoreCase("head")) {
      return HEAD;
    } else if (ref.equalsIgnoreCase("-empty-")) {
      return EMPTY;
    }


    // Each call builds a new object that does not override equals, so two refs from the same
    // string are not equal.
    return new GitRef() {

      @Override
      public Optional<String> ref() {
        return Optional.of(ref);
      }

      @Override
      public String toString() {
        return ref;
      }
    };
  }
}
