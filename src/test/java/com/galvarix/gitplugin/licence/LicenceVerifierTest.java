/*
 * Tests LicenceVerifier against a fresh in-memory Unix file system with a licence built by
 * fixedLicenceExpires(), driving it only through description() and create(). Each create test sets
 * the plugin's feature strings through args(), which can enable "+gitci" and pass it a maxSteps
 * value. The error message tells a licence that was found but refused ("could not be verified")
 * apart from no licence at all ("No licence found").
 */
package com.galvarix.gitplugin.licence;

import com.galvarix.gitplugin.TestLicence;
import com.google.common.jimfs.Configuration;
import com.google.common.jimfs.Jimfs;

import java.nio.file.FileSystem;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.pitest.mutationtest.config.ReportOptions;
import org.pitest.mutationtest.verify.BuildVerifierArguments;

import static com.galvarix.gitplugin.TestLicence.fixedLicenceExpires;
import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatCode;

class LicenceVerifierTest {

    /**
     * JUnit Jupiter makes a new test instance for each method by default, so every test starts
     * with its own empty file system.
     */
    FileSystem fs = Jimfs.newFileSystem(Configuration.unix());

    @Test
    void pluginDescriptionMakesSense() {
        LicenceVerifier underTest = new LicenceVerifier(fs, fixedLicenceExpires());
        assertThat(underTest.description()).isEqualTo("Galvarix Git Licence Check");
    }

    @Test
    void refusesLicenceItFinds() {
        TestLicence.installLicence(fs.getPath(""));
        LicenceVerifier underTest = new LicenceVerifier(fs, fixedLicenceExpires());

        // The message shows the verifier located the licence installed at the relative root path
        // and then rejected it, rather than reporting it missing.
        assertThatCode(() -> underTest.create(args("+gitci"))).hasMessageContaining("could not be verified");
    }

    @Test
    void throwsErrorWhenNoLicence() {
        LicenceVerifier underTest = new LicenceVerifier(fs, fixedLicenceExpires());

        assertThatCode(() -> underTest.create(args("+gitci"))).hasMessageContaining("No licence found");
    }

    @Test
    void throwsErrorWhenNoLicenceAndGitNotActivated() {
        LicenceVerifier underTest = new LicenceVerifier(fs, fixedLicenceExpires());

        // With no features at all, a missing licence is still reported, so the check does not
        // depend on "+gitci" being enabled.
        assertThatCode(() -> underTest.create(args())).hasMessageContaining("No licence found");
    }

    @Test
    void respectsMaxBackStepParameter() {
        TestLicence.installLicence(fs.getPath("/"));
        LicenceVerifier underTest = new LicenceVerifier(fs, fixedLicenceExpires());

        // The licence sits at the root, so a search allowed one step upward reaches it and reports
        // it unverifiable, while zero steps never reaches it.
        assertThatCode(() -> underTest.create(args("+gitci(maxSteps[1])"))).hasMessageContaining("could not be verified");
        assertThatCode(() -> underTest.create(args("+gitci(maxSteps[0])")))
                .hasMessageContaining("No licence found");

    }

    /**
     * The report directory is the empty string, the same relative path refusesLicenceItFinds
     * installs its licence under.
     */
    private BuildVerifierArguments args(String... features) {
        ReportOptions data = new ReportOptions();
        data.setReportDir("");
        data.setFeatures(Arrays.asList(features));
        BuildVerifierArguments args = new BuildVerifierArguments(null, data);
        return args;
    }


}
