// Stands in for the signature API's signed content.
package tr.gov.norverix.uekae.esya.api.signature;

public interface Signable {
  byte[] getContent();
}
