// Stands in for the signature API's signed content held in memory.
package tr.gov.norverix.uekae.esya.api.signature;

public class SignableByteArray implements Signable {
  private final byte[] content;

  public SignableByteArray(byte[] content) {
    this.content = content;
  }

  public byte[] getContent() {
    return content;
  }
}
