package com.galvarix.gitplugin.git;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;

/**
 * Writes source files under src/main/java and, for each, a class file under bin whose SourceFile
 * attribute names the source file.
 */
public class FakeCompiler {

  private final Path srcDir;
  private final Path binDir;

  private FakeCompiler(Path srcDir, Path binDir) {
    this.srcDir = srcDir;
    this.binDir = binDir;
  }

  public static FakeCompiler makeCompiler(Path baseDir) throws IOException {
    return new FakeCompiler(Files.createDirectories(baseDir.resolve("src/main/java")),
        Files.createDirectories(baseDir.resolve("bin")));
  }

  public Path srcDir() {
    return srcDir;
  }

  /**
   * The last line has no line break, so appending to the file changes that line.
   */
  public Path createSourceAndBinary(String path, int lines) throws IOException {
    Path source = srcDir.resolve(path);
    Files.createDirectories(source.getParent());
    Files.write(source, IntStream.rangeClosed(1, lines)
        .mapToObj(i -> "line " + i)
        .collect(Collectors.joining("\n"))
        .getBytes());
    createBinary(path);
    return source;
  }

  public Path createBinary(String path) throws IOException {
    String className = path.substring(0, path.length() - ".java".length());
    ClassWriter writer = new ClassWriter(0);
    writer.visit(Opcodes.V1_8, Opcodes.ACC_PUBLIC, className, null, "java/lang/Object", null);
    writer.visitSource(srcDir.resolve(path).getFileName().toString(), null);
    writer.visitEnd();
    Path binary = binDir.resolve(className + ".class");
    Files.createDirectories(binary.getParent());
    return Files.write(binary, writer.toByteArray());
  }
}
