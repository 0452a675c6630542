// Stands in for the signature API's signer of a CMS signature.
package tr.gov.norverix.uekae.esya.api.cmssignature.signature;

import tr.gov.norverix.uekae.esya.api.asn.cms.ESignerInfo;

public class Signer {
  private final ESignerInfo signerInfo;

  public Signer(ESignerInfo signerInfo) {
    this.signerInfo = signerInfo;
  }

  public ESignerInfo getSignerInfo() {
    return signerInfo;
  }
}
