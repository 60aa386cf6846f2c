// Stand-in for the maker's licence library (com.galvarix.licence), which cannot be had.
package com.galvarix.licence;

import java.time.Clock;
import java.util.Objects;

import org.pitest.mutationtest.verify.BuildVerifier;

/**
 * The build verifier for a checked licence. As no licence ever passes the check, it can only be
 * made from a licence that does not exist, which it refuses.
 */
public class LicenceVerifier implements BuildVerifier {

  public LicenceVerifier(Clock clock, Licence licence) {
    Objects.requireNonNull(licence, "No licence found");
  }
}
