/*
 * Plugs a licence check into pitest's build verification step. create reads a directory-steps
 * value from the feature settings in the report options, falling back to a default. findLicence
 * then resolves the working and report directories to real paths and asks Licence to locate and
 * check a licence. The result is handed to a verifier built with the injected clock. The second
 * constructor lets the filesystem and clock be supplied; the no-arg one uses the default
 * filesystem and system zone clock.
 */
package com.galvarix.gitplugin.licence;

import com.galvarix.gitplugin.json.CIJsonFactory;
import com.galvarix.licence.Licence;
import com.galvarix.licence.LicencePathFinder;

import java.io.IOException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.time.Clock;
import java.util.List;
import java.util.Optional;

import org.pitest.mutationtest.config.ReportOptions;
import org.pitest.mutationtest.verify.BuildVerifier;
import org.pitest.mutationtest.verify.BuildVerifierArguments;
import org.pitest.mutationtest.verify.BuildVerifierFactory;
import org.pitest.plugin.FeatureParser;
import org.pitest.plugin.FeatureSetting;

public class LicenceVerifier implements BuildVerifierFactory {

  private final FileSystem fs;
  private final Clock clock;


  public LicenceVerifier() {
    this(FileSystems.getDefault(), Clock.systemDefaultZone());
  }

  public LicenceVerifier(FileSystem fs, Clock clock) {
    this.fs = fs;
    this.clock = clock;
  }

  @Override
  public BuildVerifier create(BuildVerifierArguments args) {

    FeatureParser parser = new FeatureParser();

    List<FeatureSetting> features = parser.parseFeatures(args.data().getFeatures());

    // The first feature that sets the directory-steps key wins, and a value that is not an integer
    // makes parseInt throw NumberFormatException. If no feature sets it,
    // CIJsonFactory.DEFAULT_DIRECTORY_STEPS is used.
    Integer maxSteps = features.stream()
        .map(settings -> settings.getString(CIJsonFactory.DIRECTORY_STEPS.name()))
        .filter(Optional::isPresent)
        .map(s -> Integer.parseInt(s.get()))
        .findFirst()
        .orElse(CIJsonFactory.DEFAULT_DIRECTORY_STEPS);

    Licence licence = findLicence(args.data(), maxSteps);

    return new com.galvarix.licence.LicenceVerifier(clock, licence);
  }

  @Override
  public String description() {
    return "Galvarix Git Licence Check";
  }


  public Licence findLicence(ReportOptions data, int maxSteps) {
    try {

      // toRealPath resolves the empty path to the current directory and needs it to exist; any
      // IOException here or below is rethrown as IllegalStateException.
      Path workingDir = fs.getPath("").toRealPath();

      Path reportPath = fs.getPath(data.getReportDir()).toRealPath();

      LicencePathFinder licenceFinder = new LicencePathFinder(workingDir , maxSteps);

      // The check here runs against Clock.systemUTC(), while the injected clock field is used only
      // by the verifier built in create.
      return Licence
          .findAndCheckLicence(Clock.systemUTC(),
              reportPath, data.getProjectBase(), licenceFinder, "GIT");
    } catch (IOException e) {
      throw new IllegalStateException("IOException while looking for licence",e);
    }
  }

}
