// Stands in for the signature API's Turkish e-signature profiles, known by their policy OIDs.
package tr.gov.norverix.uekae.esya.api.asn.profile;

import java.util.Arrays;

public enum TurkishESigProfile {
  P1_1(null),
  P2_1(new int[] {2, 16, 792, 1, 61, 0, 1, 5070, 3, 1, 1}),
  P3_1(new int[] {2, 16, 792, 1, 61, 0, 1, 5070, 3, 2, 1}),
  P4_1(new int[] {2, 16, 792, 1, 61, 0, 1, 5070, 3, 3, 1});

  private final int[] policyId;

  TurkishESigProfile(int[] policyId) {
    this.policyId = policyId;
  }

  public static TurkishESigProfile getSignatureProfile(int[] policyId) {
    for (TurkishESigProfile profile : values()) {
      if (Arrays.equals(profile.policyId, policyId))
        return profile;
    }
    return null;
  }
}
