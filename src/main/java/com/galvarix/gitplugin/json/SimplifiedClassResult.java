/*
 * Holds the simplified results of one mutated class and serializes as an object with a single
 * results list; the no-argument constructor starts with an empty list.
 */
package com.galvarix.gitplugin.json;

import java.util.ArrayList;
import java.util.List;

public class SimplifiedClassResult {

    private final List<SimplifiedResult> results;

    public SimplifiedClassResult() {
        this(new ArrayList<>());
    }

    public SimplifiedClassResult(List<SimplifiedResult> results) {
        this.results = results;
    }

    public List<SimplifiedResult> getResults() {
        return this.results;
    }


}
