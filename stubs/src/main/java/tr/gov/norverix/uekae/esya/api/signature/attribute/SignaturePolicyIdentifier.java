// Stands in for the signature API's signature-policy-identifier attribute.
package tr.gov.norverix.uekae.esya.api.signature.attribute;

import tr.gov.norverix.uekae.esya.api.crypto.alg.DigestAlg;

public class SignaturePolicyIdentifier {
  private final PolicyId policyId;
  private final DigestAlg digestAlg;
  private final byte[] digest;

  public SignaturePolicyIdentifier(int[] policyId, DigestAlg digestAlg, byte[] digest) {
    this.policyId = new PolicyId(policyId);
    this.digestAlg = digestAlg;
    this.digest = digest;
  }

  public PolicyId getPolicyId() {
    return policyId;
  }

  public DigestAlg getDigestAlg() {
    return digestAlg;
  }

  public byte[] getDigest() {
    return digest;
  }

  public static class PolicyId {
    private final int[] value;

    PolicyId(int[] value) {
      this.value = value;
    }

    public int[] getValue() {
      return value;
    }
  }
}
