// Stands in for the signature API's container of signatures.
package tr.gov.norverix.uekae.esya.api.signature;

import java.util.List;

import tr.gov.norverix.uekae.esya.api.asn.x509.ECertificate;

public interface SignatureContainer {
  Signature createSignature(ECertificate certificate);

  List<Signature> getSignatures();

  Object getUnderlyingObject();
}
