/*
 * Annotation severities, each paired with GitHub's annotation level string. fromString matches the
 * constant name ignoring case and throws IllegalArgumentException when the name is unknown.
 * fromJsonString matches the paired string and throws IllegalStateException, so "notice" maps to
 * INFO only through fromJsonString and "info" only through fromString.
 */
package com.galvarix.gitplugin.annotation;

import java.util.Arrays;

public enum AnnotationLevel {
    ERROR("failure"),
    WARNING("warning"),
    INFO("notice");

    final String githubString;

    AnnotationLevel(String githubString) {
        this.githubString = githubString;
    }

    public static AnnotationLevel fromString(String s) {
        return valueOf(s.toUpperCase());
    }

    public static AnnotationLevel fromJsonString(String s) {
        return Arrays.stream(values())
                .filter(l -> l.githubString().equalsIgnoreCase(s))
                .findAny()
                .orElseThrow(() -> new IllegalStateException("Unknown level " + s));
    }

    public String githubString() {
        return githubString;
    }
}
