// Stands in for the signature API's validation outcomes.
package tr.gov.norverix.uekae.esya.api.signature;

public enum ValidationResultType {
  VALID, INVALID
}
