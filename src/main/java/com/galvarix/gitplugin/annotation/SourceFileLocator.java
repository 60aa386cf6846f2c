package com.galvarix.gitplugin.annotation;

import org.pitest.classinfo.ClassName;

/**
 * Locates the source file for a class.
 */
public interface SourceFileLocator {
    /**
     * Returns the source file for the given class and file name.
     */
    String findSourceFile(ClassName name, String fileName);
}
