// Stands in for the signature API's timestamp view over a timestamp token.
package tr.gov.norverix.uekae.esya.api.signature.impl;

import tr.gov.norverix.uekae.esya.api.asn.cms.ESignedData;
import tr.gov.norverix.uekae.esya.api.asn.pkixtsp.ETSTInfo;
import tr.gov.norverix.uekae.esya.api.signature.attribute.TimestampInfo;
import tr.gov.norverix.uekae.esya.api.signature.attribute.TimestampType;

public class TimestampInfoImp implements TimestampInfo {
  private final ETSTInfo tstInfo;

  public TimestampInfoImp(TimestampType type, ESignedData token, ETSTInfo tstInfo) {
    this.tstInfo = tstInfo;
  }

  public ETSTInfo getTSTInfo() {
    return tstInfo;
  }
}
