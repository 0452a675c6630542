// Stands in for the signature API's factory; it makes the CAdES containers that PAdES builds on.
package tr.gov.norverix.uekae.esya.api.signature;

import java.io.InputStream;

import tr.gov.norverix.uekae.esya.api.cmssignature.signature.BaseSignedData;

public class SignatureFactory {
  public static SignatureContainer createContainer(SignatureFormat format, Context context) {
    return new BaseSignedData(context);
  }

  public static SignatureContainer readContainer(SignatureFormat format, InputStream stream, Context context)
      throws SignatureException {
    return new BaseSignedData(stream, context);
  }
}
