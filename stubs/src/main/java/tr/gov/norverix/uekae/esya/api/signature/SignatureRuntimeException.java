// Stands in for the signature API's unchecked exception.
package tr.gov.norverix.uekae.esya.api.signature;

public class SignatureRuntimeException extends RuntimeException {
  public SignatureRuntimeException(String message) {
    super(message);
  }

  public SignatureRuntimeException(Throwable cause) {
    super(cause);
  }
}
