// Stands in for the signature API's OCSP response.
package tr.gov.norverix.uekae.esya.api.asn.ocsp;

import java.io.IOException;

import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.bouncycastle.cert.ocsp.OCSPException;
import org.bouncycastle.cert.ocsp.OCSPResp;

import tr.gov.norverix.uekae.esya.api.signature.SignatureRuntimeException;

public class EOCSPResponse {
  private final OCSPResp response;

  public EOCSPResponse(byte[] encoded) throws IOException {
    this.response = new OCSPResp(encoded);
  }

  public BasicOCSPResp getBasicOCSPResponse() {
    try {
      return (BasicOCSPResp) response.getResponseObject();
    }
    catch (OCSPException e) {
      throw new SignatureRuntimeException(e);
    }
  }
}
