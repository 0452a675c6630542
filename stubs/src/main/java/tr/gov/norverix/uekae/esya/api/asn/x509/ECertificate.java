// Stands in for the signature API's X.509 certificate.
package tr.gov.norverix.uekae.esya.api.asn.x509;

import java.io.IOException;

import org.bouncycastle.cert.X509CertificateHolder;

public class ECertificate {
  private final X509CertificateHolder certificate;

  public ECertificate(byte[] encoded) throws IOException {
    this(new X509CertificateHolder(encoded));
  }

  public ECertificate(X509CertificateHolder certificate) {
    this.certificate = certificate;
  }

  public X509CertificateHolder getObject() {
    return certificate;
  }
}
