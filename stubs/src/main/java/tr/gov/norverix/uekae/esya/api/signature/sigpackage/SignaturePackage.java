// Stands in for the signature API's signature package.
package tr.gov.norverix.uekae.esya.api.signature.sigpackage;

public interface SignaturePackage {
}
