// Stands in for the signature API's refusal of an operation.
package tr.gov.norverix.uekae.esya.api.signature;

public class NotSupportedException extends SignatureException {
  public NotSupportedException() {
  }

  public NotSupportedException(String message) {
    super(message);
  }
}
