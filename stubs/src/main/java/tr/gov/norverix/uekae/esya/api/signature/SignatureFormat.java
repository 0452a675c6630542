// Stands in for the signature API's format names.
package tr.gov.norverix.uekae.esya.api.signature;

public enum SignatureFormat {
  CAdES, PAdES
}
