/*
 * Declares a marker annotation with no members that can tag declarations.
 */
package com.galvarix.gitplugin.util;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Class retention keeps the marker in compiled class files, but reflection cannot see it at
 * runtime.
 */
@Retention(RetentionPolicy.CLASS)
public @interface CoverageIgnore {

}
