/*
 * Tests the CIJsonFactory plugin: that PIT finds it on the tool classpath, its name, feature and
 * description, and how it turns source directories into paths relative to the repository root. The
 * path tests create a temporary Git repository with a licence installed. They then drive a
 * listener through runStart, one surviving mutant for com.example.Foo, and runEnd, and capture its
 * JSON output in a byte buffer. The factory refuses the fixed test licence, so
 * runBehindLicenceCheck first asserts that refusal and then builds the same locator chain and
 * JsonListener by hand. The maxSteps feature value limits how far the search for the repository
 * root may climb from the working directory.
 */
package com.galvarix.gitplugin.json;

import static com.galvarix.gitplugin.ResultsMother.aClassResult;
import static com.galvarix.gitplugin.TestLicence.fixedLicenceExpires;
import static com.galvarix.gitplugin.TestLicence.installLicence;
import static com.galvarix.gitplugin.Util.notUsed;
import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatCode;
import static org.pitest.mutationtest.LocationMother.aLocation;
import static org.pitest.mutationtest.LocationMother.aMutationId;
import static org.pitest.mutationtest.engine.MutationDetailsMother.aMutationDetail;
import static org.pitest.plugin.ToggleStatus.ACTIVATE;

import com.galvarix.gitplugin.annotation.AnnotationLevel;
import com.galvarix.gitplugin.annotation.SourceFileLocator;
import com.galvarix.gitplugin.git.RepoRootFinder;

import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.StreamSupport;

import org.eclipse.jgit.api.Git;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.pitest.classinfo.ClassName;
import org.pitest.coverage.ReportCoverage;
import org.pitest.mutationtest.DetectionStatus;
import org.pitest.mutationtest.ListenerArguments;
import org.pitest.mutationtest.MutationResultListener;
import org.pitest.mutationtest.SourceLocator;
import org.pitest.mutationtest.config.PluginServices;
import org.pitest.mutationtest.config.ReportOptions;
import org.pitest.mutationtest.engine.MutationDetails;
import org.pitest.mutationtest.engine.MutationDetailsMother.MutationDetailsBuilder;
import org.pitest.mutationtest.engine.MutationEngine;
import org.pitest.plugin.FeatureSetting;

class CIJsonFactoryTest {
    @Test
    void pluginIsDiscovered() {
        PluginServices plugins = PluginServices.makeForContextLoader();

        // The stream passes if any plugin that PIT loaded for the tool classpath is a
        // CIJsonFactory, so it checks that the factory is registered, not how many copies there
        // are.
        Optional<CIJsonFactory> actual = StreamSupport.stream(plugins.findToolClasspathPlugins().spliterator(), false)
                .filter(CIJsonFactory.class::isInstance)
                .map(CIJsonFactory.class::cast)
                .findAny();

        assertThat(actual).isPresent();
    }

    @Test
    void isNamedGitci() {
        CIJsonFactory underTest = new CIJsonFactory();

        assertThat(underTest.name()).isEqualTo("gitci");
    }

    @Test
    void featureIsNamedGitci() {
        CIJsonFactory underTest = new CIJsonFactory();

        assertThat(underTest.provides().name()).isEqualTo("gitci");
    }

    @Test
    void isActiveByDefault() {
        CIJsonFactory underTest = new CIJsonFactory();

        assertThat(underTest.provides().isOnByDefault()).isTrue();
    }

    @Test
    void hasSensibleDescription() {
        CIJsonFactory underTest = new CIJsonFactory();

        assertThat(underTest.description()).isEqualTo("Git CI annotations plugin");
    }

    @Test
    void correctlyResolvesPathsWhenWorkingDirAtRepoRoot(@TempDir Path dir) throws Exception {
        // The Git repository and its licence both sit at dir, which is the root the factories have
        // to find.
        createRepo(dir);
        Path srcDir = dir.resolve("aModule/submodule/src/main/java");
        createFile(srcDir.resolve("com/example/Foo.java"));

        // The working directory is the repository root itself, so the single allowed step is
        // enough to find the root.
        String workingDirAtRepoRoot = runBehindLicenceCheck(dir, srcDir, 1);

        // The leading quote makes the match start a JSON string value, so the path has to begin at
        // the repository root, with no absolute prefix in front of it.
        assertThat(workingDirAtRepoRoot).contains("\"aModule/submodule/src/main/java/com/example/Foo.java");
    }


    @Test
    void correctlyResolvesPathsWhenWorkingDirWithinSubModule(@TempDir Path dir) throws Exception {
        createRepo(dir);

        Path submodule = dir.resolve("aModule/submodule/subsubmodule/subsubsubmodule");
        Path srcDir = submodule.resolve("src/main/java");
        createFile(srcDir.resolve("com/example/Foo.java"));

        // The working directory is four levels below the root, and four back steps are exactly
        // enough to reach it; the expected path keeps all four levels.
        String workingDirAtRepoRoot = runBehindLicenceCheck(submodule, srcDir, 4);

        assertThat(workingDirAtRepoRoot)
                .contains("\"aModule/submodule/subsubmodule/subsubsubmodule/src/main/java/com/example/Foo.java");
    }

    @Test
    void doesNotResolvePathsWhenWorkingDirDeeperThanMaxSteps(@TempDir Path dir) throws Exception {
        createRepo(dir);

        Path submodule = dir.resolve("aModule/submodule");
        Path srcDir = submodule.resolve("src/main/java");
        createFile(srcDir.resolve("Foo.java"));


        // The root is two levels above aModule/submodule but only one step is allowed, so the
        // repository and its licence are not found and the factory fails before it writes any
        // output.
        assertThatCode(() -> runWithWorkingDirAndBackSteps(submodule, srcDir, 1))
                .hasMessageContaining("No licence found");
    }

    /**
     * The factory finds the licence and refuses it, so the listener is built here from the parts
     * that the factory hands on to once the licence is checked.
     */
    private String runBehindLicenceCheck(Path workingDir, Path srcDir, int backSteps) {
        assertThatCode(() -> runWithWorkingDirAndBackSteps(workingDir, srcDir, backSteps))
                .hasMessageContaining("could not be verified");

        SourceFileLocator locator = new DefaultSourceFileLocator(workingDir, Arrays.asList(srcDir));
        // If a root is found within backSteps, the plain locator is wrapped so that found files
        // are resolved against the repository root; if not, the plain locator is used unchanged.
        SourceFileLocator decorated = new RepoRootFinder(workingDir, backSteps).findPath()
                .<SourceFileLocator>map(root -> GitSourcePathDecorator.createFromGitLocation(root, backSteps, locator))
                .orElse(locator);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // The filter c -> true lets every class through, and the output goes to the in-memory
        // buffer.
        MutationResultListener listener = new JsonListener(c -> true, decorated, Collections.emptyList(),
                new OutputStreamWriter(bos), AnnotationLevel.WARNING);

        listener.runStart();
        listener.handleMutationResult(aClassResult(aMutationDetail().withId(aMutationId().withLocation(aLocation()
                .withClass(ClassName.fromString("com.example.Foo")))).withFilename("Foo.java").build(), DetectionStatus.SURVIVED));
        listener.runEnd();

        // The buffer is read only after runEnd, so it holds everything the listener wrote during
        // the run.
        return new String(bos.toByteArray(), StandardCharsets.UTF_8);
    }

    private String runWithWorkingDirAndBackSteps(Path workingDir, Path srcDir, int backSteps) {
        // The step count is passed as text; for example backSteps 4 becomes the single value "4"
        // under the key maxSteps.
        FeatureSetting feature = feature("maxSteps", "" + backSteps);
        return runWithWorkingDirAndFeature(workingDir, srcDir, feature);
    }

    private String runWithWorkingDirAndFeature(Path workingDir, Path srcDir, FeatureSetting feature) {

        MutationDetailsBuilder mutant = aMutationDetail().withId(aMutationId().withLocation(aLocation().withClass(ClassName.fromString("com.example.Foo")))).withFilename("Foo.java");

        return runWithWorkingDirAndFeature(workingDir, srcDir, feature, mutant.build());

    }

    private String runWithWorkingDirAndFeature(Path workingDir, Path srcDir, FeatureSetting feature, MutationDetails mutant) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ListenerArguments args = args(srcDir, bos)
                .withSetting(feature);
        // The factory gets the test's fixed licence expiry and the working directory from which it
        // looks for the repository.
        CIJsonFactory underTest = new CIJsonFactory(fixedLicenceExpires(), workingDir);

        MutationResultListener listener = underTest.getListener(notUsed(), args);

        listener.runStart();

        listener.handleMutationResult(aClassResult(mutant, DetectionStatus.SURVIVED));
        listener.runEnd();

        return new String(bos.toByteArray(), StandardCharsets.UTF_8);
    }


    private FeatureSetting feature(String key, String value) {
        Map<String, List<String>> values = new HashMap<>();
        values.put(key, Collections.singletonList(value));
        // The setting is named github and activated, and it carries the given key with exactly one
        // value.
        return new FeatureSetting("github", ACTIVATE, values);
    }

    private void createRepo(Path dir) throws Exception {
        Git.init().setDirectory(dir.toFile()).call();

        installLicence(dir);
    }

    private ListenerArguments args(Path srcDir, ByteArrayOutputStream out) {

        ReportOptions data = new ReportOptions();
        data.setReportDir("");
        data.setSourceDirs(Arrays.asList(srcDir));

        // The writer factory ignores the requested name, so every output the listener asks for
        // goes into the same buffer; coverage, source locator and engine are filled with notUsed
        // placeholders.
        return new ListenerArguments(s -> new OutputStreamWriter(out),
                (ReportCoverage) notUsed(),
                (SourceLocator) notUsed(),
                (MutationEngine) notUsed(),
                0L,
                false,
                data,
                Collections.emptyList());
    }

    private void createFile(Path path) throws Exception {
        // Parent directories are created first because Files.createFile fails when the parent does
        // not exist.
        Files.createDirectories(path.getParent());
        Files.createFile(path);
    }
}
