// Stands in for the signature API's CMS signed-data structure.
package tr.gov.norverix.uekae.esya.api.asn.cms;

import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.SignedData;

public class ESignedData {
  private final SignedData signedData;

  public ESignedData(SignedData signedData) {
    this.signedData = signedData;
  }

  public ContentInfo getEncapsulatedContentInfo() {
    return signedData.getEncapContentInfo();
  }
}
