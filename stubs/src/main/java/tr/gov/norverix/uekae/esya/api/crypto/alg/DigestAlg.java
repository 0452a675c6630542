// Stands in for the signature API's digest algorithms; getOID gives the array of _algorithmsValues itself.
package tr.gov.norverix.uekae.esya.api.crypto.alg;

import java.util.Arrays;

import tr.gov.norverix.uekae.esya.asn.algorithms._algorithmsValues;

public class DigestAlg implements Algorithm {
  public static final DigestAlg SHA1 = new DigestAlg(_algorithmsValues.id_sha1);
  public static final DigestAlg SHA256 = new DigestAlg(_algorithmsValues.id_sha256);

  private final int[] oid;

  private DigestAlg(int[] oid) {
    this.oid = oid;
  }

  public int[] getOID() {
    return oid;
  }

  public static DigestAlg fromOID(int[] oid) {
    for (DigestAlg digestAlg : new DigestAlg[] {SHA1, SHA256}) {
      if (Arrays.equals(digestAlg.oid, oid))
        return digestAlg;
    }
    return null;
  }
}
