/*
 * Reads a compiled class with ASM and returns the source file names it records: the SourceFile
 * attribute if present, followed by names taken from the source debug extension. The nested
 * Scanner only captures both strings in visitSource. fileNames then turns them into a stream, so
 * it must be called after the ClassReader has visited the class.
 */
package com.galvarix.gitplugin.git;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

public class DebugFilenameScanner {

  public static List<String> fileNames(byte[] bytes) {
    ClassReader reader = new ClassReader(bytes);
    Scanner scanner = new Scanner();
    reader.accept(scanner, 0);
    return scanner.fileNames().collect(Collectors.toList());
  }


  static class Scanner extends ClassVisitor {

    private String fileName;

    private String sdebug;

    Scanner() {
      super(Opcodes.ASM9);
    }

    @Override
    public void visitSource(String file, String debug) {
      this.fileName = file;
      this.sdebug = debug;
    }

    Stream<String> fileNames() {
      return Stream.concat(fromFilename(), fromSmap());
    }


    private Stream<String> fromFilename() {
      if (this.fileName != null) {
        return Stream.of(this.fileName);
      } else {
        return Stream.empty();
      }
    }

    private Stream<String> fromSmap() {
      // cheap parse of the sdebug info, only file section lines starting with '+' are used
      if (this.sdebug == null) {
        return Stream.empty();
      }
      // Splitting on any line break sequence handles both \n and \r\n.
      List<String> lines = Arrays.asList(this.sdebug.split("\\R"));
      return lines.stream()
          .filter(l -> l.startsWith("+"))
          .flatMap(this::lineToFilename);
    }

    private Stream<String> lineToFilename(String line) {
      // this does not take account of filenames with spaces
      String[] parts = line.split(" ");
      // A file line such as "+ 1 Foo.kt" splits into three parts and yields "Foo.kt"; any other
      // part count yields nothing.
      if (parts.length == 3) {
        return Stream.of(parts[2]);
      } else {
        return Stream.empty();
      }
    }

  }
}
