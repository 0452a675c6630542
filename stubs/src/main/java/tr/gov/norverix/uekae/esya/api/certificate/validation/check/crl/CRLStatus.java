// Stands in for the certificate validation module's CRL outcome.
package tr.gov.norverix.uekae.esya.api.certificate.validation.check.crl;

public enum CRLStatus {
  VALID, INVALID
}
