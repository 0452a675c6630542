// Stands in for the signature API's outcome of one check.
package tr.gov.norverix.uekae.esya.api.signature;

public interface ValidationResultDetail {
  Class getCheckerClass();

  String getCheckName();

  String getCheckMessage();

  ValidationResultType getResultType();
}
