/*
 * Checks that GitSourcePathDecorator turns the bare file name from a mocked child locator into a
 * path relative to the checkout root, using an in-memory Jimfs tree.
 */
package com.galvarix.gitplugin.json;

import com.galvarix.gitplugin.annotation.SourceFileLocator;
import com.google.common.jimfs.Configuration;
import com.google.common.jimfs.Jimfs;

import java.nio.file.FileSystem;
import java.nio.file.Files;
import java.nio.file.Path;

import org.assertj.core.api.Assertions;
import org.junit.jupiter.api.Test;
import org.mockito.ArgumentMatchers;
import org.mockito.Mockito;
import org.pitest.classinfo.ClassName;

class GitSourcePathDecoratorTest {

	FileSystem fs = Jimfs.newFileSystem(Configuration.unix());
	SourceFileLocator child = Mockito.mock(SourceFileLocator.class);

	@Test
	void resolvesFilesInLeafPaths() throws Exception {
		Path checkoutDir = fs.getPath("root");
		Files.createDirectories(checkoutDir.resolve("a/aa"));
		Files.createFile(checkoutDir.resolve("a/aa/TheFile"));

		// The child returns TheFile for every call, so the decorator has to find where that file
		// sits below root.
		Mockito.when(child.findSourceFile(ArgumentMatchers.any(ClassName.class), ArgumentMatchers.anyString())).thenReturn("TheFile");

		// The file is two directories below root, which matches the depth argument 2.
		GitSourcePathDecorator underTest = GitSourcePathDecorator
				.createFromGitLocation(fs.getPath("root"), 2,
						child);

		// The class and file names are empty, which shows the result comes only from the child's
		// answer plus the decorator's search.
		String actual = underTest.findSourceFile(ClassName.fromString(""), "");

		Assertions.assertThat(actual).isEqualTo("a/aa/TheFile");
	}
}
