package com.galvarix.gitplugin.util;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.Set;
import java.util.stream.Collectors;

import org.pitest.mutationtest.config.ReportOptions;

public class ConfigUpdate {

    /**
     * Given the main source paths in toModify,
     * resolve corresponding test paths that exist and add them in.
     */
    public static void addTestSourceDirs(ReportOptions toModify) {
        Collection<Path> sourcePaths = toModify.getSourcePaths();

        // Only the last "main" in the absolute path is swapped, so "/main/src/main/java" becomes
        // "/main/src/test/java"; guesses that do not exist are dropped.
        Set<Path> guessed = sourcePaths.stream()
                .map(p -> p.toFile().getAbsolutePath())
                .filter(name -> name.contains("main"))
                .map(name -> name.replaceFirst("main(?!.*main)", "test"))
                .map(path -> Paths.get(path))
                .filter(dir -> Files.exists(dir))
                .collect(Collectors.toSet());

        // Original paths stay even without a matching test directory.
        guessed.addAll(sourcePaths);

        toModify.setSourceDirs(guessed);
    }


}
