/*
 * Builds, once, a lookup from package-relative source paths to the classes compiled from them,
 * covering every class on the classpath that passes the target filter. Each class's bytes are
 * scanned for recorded source names, and classes with none get a name guessed from their outer
 * class. mapFileName then answers lookups, returning an empty list for unknown paths.
 */
package com.galvarix.gitplugin.git;

import com.galvarix.gitplugin.util.Pair;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.pitest.classinfo.ClassName;
import org.pitest.classpath.ClassPath;

public class FilenameToPackageMapper {

  private final Map<String, List<ClassName>> fileNameToClass;

  private FilenameToPackageMapper(Map<String, List<ClassName>> fileNameToClass) {
    this.fileNameToClass = fileNameToClass;
  }

  public static FilenameToPackageMapper makeForTargets(Predicate<String> targets,
      ClassPath cp) {
    return new FilenameToPackageMapper(mapFilenames(targets, cp));
  }

  private static Map<String, List<ClassName>> mapFilenames(Predicate<String> targets, ClassPath cp) {
    return cp.classNames()
        .stream()
        .filter(targets)
        .flatMap(n -> toFileName(cp, n))
        .collect(
            Collectors.groupingBy(Pair::a, Collectors.mapping(Pair::b, Collectors.toList())));
  }

  private static Stream<Pair<String, ClassName>> toFileName(ClassPath cp, String clazz) {
    try {
      ClassName className = ClassName.fromString(clazz);
      List<String> fileNames = DebugFilenameScanner.fileNames(cp.getClassData(className.asJavaName()));
      if (!fileNames.isEmpty()) {
        return fileNames.stream()
            .map(n -> Pair.of(constructPath(className.getPackage(), n), className));
      } else {
        return Stream.of(Pair.of(guessFilename(className), className));
      }
    } catch (IOException ex) {
      throw new RuntimeException(ex);
    }
  }

  private static String guessFilename(ClassName className) {
    // no source file recorded, so derive the name from the top level class name
    String name = className.asInternalName();
    // Example: "com/example/Outer$Inner" becomes "com/example/Outer.java", while a name without
    // '$' just gains ".java".
    int endOfOuterClass = name.indexOf('$');
    if (endOfOuterClass != -1) {
      return name.substring(0, endOfOuterClass) + ".java";
    } else {
      return name + ".java";
    }
  }

  private static String constructPath(ClassName classPackage, String name) {
    String pack = classPackage.asInternalName();
    // Classes in the default package are keyed by the bare file name.
    if (pack.isEmpty()) {
      return name;
    } else {
      return pack + "/" + name;
    }
  }

  public List<ClassName> mapFileName(String fileName) {
    List<ClassName> names = fileNameToClass.get(fileName);
    if (names == null) {
      return Collections.emptyList();
    } else {
      return names;
    }
  }

}
