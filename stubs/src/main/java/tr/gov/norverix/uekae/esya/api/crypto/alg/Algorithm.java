// Stands in for the signature API's algorithm type.
package tr.gov.norverix.uekae.esya.api.crypto.alg;

public interface Algorithm {
  int[] getOID();
}
