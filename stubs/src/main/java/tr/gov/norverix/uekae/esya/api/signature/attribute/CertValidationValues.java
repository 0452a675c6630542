// Stands in for the signature API's certificate validation values: certificates, CRLs and OCSP responses.
package tr.gov.norverix.uekae.esya.api.signature.attribute;

import java.util.List;

import org.bouncycastle.cert.X509CRLHolder;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;

import tr.gov.norverix.uekae.esya.api.asn.x509.ECertificate;

public class CertValidationValues {
  private final List<ECertificate> certificates;
  private final List<X509CRLHolder> crls;
  private final List<BasicOCSPResp> ocspResponses;

  public CertValidationValues(List<ECertificate> certificates, List<X509CRLHolder> crls, List<BasicOCSPResp> ocspResponses) {
    this.certificates = certificates;
    this.crls = crls;
    this.ocspResponses = ocspResponses;
  }

  public List<ECertificate> getCertificates() {
    return certificates;
  }

  public List<X509CRLHolder> getCRLs() {
    return crls;
  }

  public List<BasicOCSPResp> getOCSPResponses() {
    return ocspResponses;
  }
}
