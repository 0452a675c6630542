// Stands in for the signature API's timestamp token info.
package tr.gov.norverix.uekae.esya.api.asn.pkixtsp;

import java.text.ParseException;
import java.util.Calendar;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.tsp.TSTInfo;

import tr.gov.norverix.uekae.esya.api.signature.SignatureRuntimeException;

public class ETSTInfo {
  private final TSTInfo tstInfo;

  public ETSTInfo(ASN1Encodable content) {
    this.tstInfo = TSTInfo.getInstance(ASN1OctetString.getInstance(content).getOctets());
  }

  public TSTInfo getObject() {
    return tstInfo;
  }

  /** A new calendar each call: callers move the one they get. */
  public Calendar getTime() {
    Calendar time = Calendar.getInstance();
    try {
      time.setTime(tstInfo.getGenTime().getDate());
    }
    catch (ParseException e) {
      throw new SignatureRuntimeException(e);
    }
    return time;
  }
}
