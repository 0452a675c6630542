// Stands in for the signature API's signature levels, from the lowest up.
package tr.gov.norverix.uekae.esya.api.signature;

public enum SignatureType {
  ES_BES, ES_EPES, ES_T, ES_C, ES_XL, ES_A
}
