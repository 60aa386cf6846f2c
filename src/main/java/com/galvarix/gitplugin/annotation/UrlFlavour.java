package com.galvarix.gitplugin.annotation;

/**
 * Controls how a mutator name is linked to its URL. By default no link is added.
 */
public interface UrlFlavour {

    /**
     * The url is ignored and the mutator name is returned unchanged.
     */
    default String mutatorLink(String url, String mutator) {
        return mutator;
    }

    static UrlFlavour noLinks() {
        // empty implementation
        return new UrlFlavour(){};
    }

    static UrlFlavour plainMarkdown() {
        return new UrlFlavour() {
            @Override
            public String mutatorLink(String url, String mutator) {
                // Renders a Markdown link, e.g. "[MathMutator](url)".
                return "[" + mutator + "](" + url + ")";
            }
        };
    }
}
