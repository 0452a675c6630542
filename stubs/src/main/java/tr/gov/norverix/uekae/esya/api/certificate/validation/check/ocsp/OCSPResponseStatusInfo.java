// Stands in for the certificate validation module's check of one OCSP response.
package tr.gov.norverix.uekae.esya.api.certificate.validation.check.ocsp;

public class OCSPResponseStatusInfo {
  public enum OCSPResponseStatus {
    VALID, INVALID
  }

  private final OCSPResponseStatus status;

  public OCSPResponseStatusInfo(OCSPResponseStatus status) {
    this.status = status;
  }

  public OCSPResponseStatus getOCSPResponseStatus() {
    return status;
  }
}
