// Stands in for the signature API's checked exception.
package tr.gov.norverix.uekae.esya.api.signature;

public class SignatureException extends Exception {
  public SignatureException() {
  }

  public SignatureException(String message) {
    super(message);
  }

  public SignatureException(Throwable cause) {
    super(cause);
  }
}
