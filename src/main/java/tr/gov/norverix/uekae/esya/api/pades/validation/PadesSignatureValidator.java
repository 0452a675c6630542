/*
 * Validates a PAdES signature in layers. The CMS signature's own verify gives the base result. A
 * document timestamp also gets a check that its message imprint matches the bytes it covers. Three
 * profile checkers then run, and only their non-null details are appended. The certificate status
 * is built once, from the signer certificate and the signature's validation values, and is given
 * to the revocation matcher.
 */
package tr.gov.norverix.uekae.esya.api.pades.validation;

import java.security.MessageDigest;
import java.util.Arrays;

import org.bouncycastle.asn1.tsp.MessageImprint;

import tr.gov.norverix.uekae.esya.api.asn.pkixtsp.ETSTInfo;
import tr.gov.norverix.uekae.esya.api.certificate.validation.check.certificate.CertificateStatusInfo;
import tr.gov.norverix.uekae.esya.api.cmssignature.bundle.CMSSignatureI18n;
import tr.gov.norverix.uekae.esya.api.cmssignature.bundle.E_KEYS;
import tr.gov.norverix.uekae.esya.api.cmssignature.signature.BaseSignedData;
import tr.gov.norverix.uekae.esya.api.pades.PAdESSignature;
import tr.gov.norverix.uekae.esya.api.pades.validation.check.PadesProfileRevocationValueMatcherChecker;
import tr.gov.norverix.uekae.esya.api.pades.validation.check.PadesTurkishProfileAttributesChecker;
import tr.gov.norverix.uekae.esya.api.pades.validation.check.SignatureTimeChecker;
import tr.gov.norverix.uekae.esya.api.signature.Signature;
import tr.gov.norverix.uekae.esya.api.signature.SignatureException;
import tr.gov.norverix.uekae.esya.api.signature.SignatureValidationResult;
import tr.gov.norverix.uekae.esya.api.signature.ValidationResultDetail;
import tr.gov.norverix.uekae.esya.api.signature.ValidationResultType;

public class PadesSignatureValidator {
  public SignatureValidationResult verify(PAdESSignature signature) throws SignatureException {
    Signature cmsSignature = (Signature) signature.getUnderlyingObject();
    // Later steps only add details to this result; nothing here replaces it.
    SignatureValidationResult result = cmsSignature.verify();
    if (signature.isTimestamp())
      result.addDetail(checkMessageImprint(cmsSignature));

    // Built before the checkers, so the revocation matcher judges the CRL and OCSP entries for
    // this signer.
    CertificateStatusInfo statusInfo = new CertificateStatusInfo(signature.getSignerCertificate(),
        signature.getCertValidationValues());
    PadesChecker[] checkers = {new PadesTurkishProfileAttributesChecker(),
        new PadesProfileRevocationValueMatcherChecker(statusInfo), new SignatureTimeChecker()};
    for (PadesChecker checker : checkers) {
      ValidationResultDetail detail = checker.check(signature);
      if (detail != null)
        result.addDetail(detail);
    }
    return result;
  }

  /**
   * Parses the TSTInfo from the token's encapsulated content. It hashes the timestamp's first
   * content with the algorithm named in the imprint and compares the digest with the hashed
   * message. Any parse, cast or digest failure is rethrown as SignatureException.
   */
  private ValidationResultDetail checkMessageImprint(Signature timestamp) throws SignatureException {
    try {
      BaseSignedData token = (BaseSignedData) timestamp.getUnderlyingObject();
      MessageImprint imprint = new ETSTInfo(token.getSignedData().getEncapsulatedContentInfo().getContent())
          .getObject().getMessageImprint();
      // getInstance receives the algorithm's dotted OID, so a registered provider must know that
      // OID as an alias; otherwise the lookup fails and becomes SignatureException.
      byte[] digest = MessageDigest.getInstance(imprint.getHashAlgorithm().getAlgorithm().getId())
          .digest(timestamp.getContents().get(0).getContent());
      boolean matches = Arrays.equals(digest, imprint.getHashedMessage());
      // The detail names this validator as its checker and is VALID only when the digest equals
      // the imprint byte for byte.
      return new ValidationResultDetailImpl(getClass(), CMSSignatureI18n.getMsg(E_KEYS.MESSAGE_IMPRINT_CHECKER),
          CMSSignatureI18n.getMsg(matches ? E_KEYS.MESSAGE_IMPRINT_CHECKER_SUCCESSFUL : E_KEYS.MESSAGE_IMPRINT_CHECKER_UNSUCCESSFUL),
          matches ? ValidationResultType.VALID : ValidationResultType.INVALID);
    }
    catch (Exception e) {
      throw new SignatureException(e);
    }
  }
}
