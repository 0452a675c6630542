// Stands in for the certificate validation module's check of one CRL.
package tr.gov.norverix.uekae.esya.api.certificate.validation.check.crl;

public class CRLStatusInfo {
  private final CRLStatus status;

  public CRLStatusInfo(CRLStatus status) {
    this.status = status;
  }

  public CRLStatus getCRLStatus() {
    return status;
  }
}
