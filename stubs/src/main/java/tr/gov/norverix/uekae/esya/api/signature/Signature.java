// Stands in for the signature API's common signature type.
package tr.gov.norverix.uekae.esya.api.signature;

import java.util.Calendar;
import java.util.List;

import tr.gov.norverix.uekae.esya.api.asn.x509.ECertificate;
import tr.gov.norverix.uekae.esya.api.common.crypto.BaseSigner;
import tr.gov.norverix.uekae.esya.api.crypto.alg.Algorithm;
import tr.gov.norverix.uekae.esya.api.signature.attribute.SignaturePolicyIdentifier;
import tr.gov.norverix.uekae.esya.api.signature.attribute.TimestampInfo;
import tr.gov.norverix.uekae.esya.api.signature.attribute.TimestampType;

public interface Signature {
  Calendar getSigningTime();

  List<TimestampInfo> getTimestampInfo(TimestampType type);

  void setSignaturePolicy(SignaturePolicyIdentifier policy);

  SignaturePolicyIdentifier getSignaturePolicy();

  void addContent(Signable signable, boolean includeContent) throws SignatureException;

  List<Signable> getContents() throws SignatureException;

  Algorithm getSignatureAlg();

  SignatureType getSignatureType();

  ECertificate getSignerCertificate();

  Object getUnderlyingObject();

  void sign(BaseSigner signer) throws SignatureException;

  SignatureValidationResult verify() throws SignatureException;
}
