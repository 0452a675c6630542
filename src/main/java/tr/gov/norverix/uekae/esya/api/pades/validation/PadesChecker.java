/*
 * One profile check that PadesSignatureValidator runs on a signature, yielding at most one detail
 * for its result.
 */
package tr.gov.norverix.uekae.esya.api.pades.validation;

import tr.gov.norverix.uekae.esya.api.pades.PAdESSignature;
import tr.gov.norverix.uekae.esya.api.signature.ValidationResultDetail;

public interface PadesChecker {
  /** Null where the check does not apply to the signature. */
  ValidationResultDetail check(PAdESSignature signature);
}
