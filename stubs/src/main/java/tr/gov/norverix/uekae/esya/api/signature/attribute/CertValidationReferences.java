// Stands in for the signature API's certificate validation references.
package tr.gov.norverix.uekae.esya.api.signature.attribute;

public class CertValidationReferences {
}
