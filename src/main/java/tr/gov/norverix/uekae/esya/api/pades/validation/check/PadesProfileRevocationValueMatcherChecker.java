/*
 * Decides whether a PAdES signature that names a known Turkish e-signature profile carries the
 * revocation data that profile asks for. The status info given to the constructor supplies CRL and
 * OCSP results. check maps the policy OID to a profile, then uses the signature type to decide
 * whether revocation data should be present. P3_1 needs at least one valid CRL and P4_1 at least
 * one valid OCSP response, while other known profiles pass. A null result means the check does not
 * apply, so callers must not treat it as a pass or a failure.
 */
package tr.gov.norverix.uekae.esya.api.pades.validation.check;

import tr.gov.norverix.uekae.esya.api.asn.profile.TurkishESigProfile;
import tr.gov.norverix.uekae.esya.api.certificate.validation.check.certificate.CertificateStatusInfo;
import tr.gov.norverix.uekae.esya.api.certificate.validation.check.crl.CRLStatus;
import tr.gov.norverix.uekae.esya.api.certificate.validation.check.crl.CRLStatusInfo;
import tr.gov.norverix.uekae.esya.api.certificate.validation.check.ocsp.OCSPResponseStatusInfo;
import tr.gov.norverix.uekae.esya.api.cmssignature.bundle.CMSSignatureI18n;
import tr.gov.norverix.uekae.esya.api.cmssignature.bundle.E_KEYS;
import tr.gov.norverix.uekae.esya.api.pades.PAdESSignature;
import tr.gov.norverix.uekae.esya.api.pades.validation.PadesChecker;
import tr.gov.norverix.uekae.esya.api.pades.validation.ValidationResultDetailImpl;
import tr.gov.norverix.uekae.esya.api.signature.SignatureType;
import tr.gov.norverix.uekae.esya.api.signature.ValidationResultDetail;
import tr.gov.norverix.uekae.esya.api.signature.ValidationResultType;
import tr.gov.norverix.uekae.esya.api.signature.attribute.SignaturePolicyIdentifier;

/**
 * Check for profiles whether they have one of the respectively required revocation data:
 * <ul> 
 * <li>CRLs (for P3) </li>
 * <li>OCSP responses (for P4). 
 * </ul>
 */
public class PadesProfileRevocationValueMatcherChecker implements PadesChecker{
	
	/**
	 * Results of an earlier certificate validation. Only its CRL and OCSP lists are read, and only
	 * for P3_1 or P4_1 signatures above ES-C.
	 */
	CertificateStatusInfo certificateStatusInfo = null;
	public static boolean enabled;
	
	public PadesProfileRevocationValueMatcherChecker(CertificateStatusInfo certificateStatusInfo)
	{
		this.certificateStatusInfo = certificateStatusInfo;
	}

	public ValidationResultDetail check(PAdESSignature signature)
	{
		SignaturePolicyIdentifier sigPolicy = signature.getSignaturePolicy();
		if(sigPolicy == null){
			return null;
		}
			
		// This runs outside the try block, so an exception while resolving the policy OID reaches
		// the caller instead of becoming INVALID. A null profile means the OID matches no known
		// profile.
		TurkishESigProfile profile = TurkishESigProfile.getSignatureProfile(sigPolicy.getPolicyId().getValue());
		if(profile == null)
			return null;

		String checkName = CMSSignatureI18n.getMsg(E_KEYS.PROFILE_REVOCATION_VALUE_MATCHER_CHECKER);
		String successMsg = CMSSignatureI18n.getMsg(E_KEYS.PROFILE_REVOCATION_VALUE_MATCHER_CHECKER_SUCCESSFUL);
		
		try {
			SignatureType sigType = signature.getSignatureType();
			// Only these four types count as lacking revocation values; every other SignatureType
			// value is treated as carrying them.
			boolean hasRevocationValues = !(sigType == SignatureType.ES_BES || sigType == SignatureType.ES_EPES
					|| sigType == SignatureType.ES_T || sigType == SignatureType.ES_C);

			// revocation values are only checked for signature types beyond ES-C
			if (hasRevocationValues)
			{			
				if(profile == TurkishESigProfile.P3_1 ) {
					// One CRL with status VALID is enough; an empty list falls through to INVALID.
					for (CRLStatusInfo crlStatus : certificateStatusInfo.getCRLInfoList()) {
						if (crlStatus.getCRLStatus() == CRLStatus.VALID)
							return new ValidationResultDetailImpl(getClass(), checkName, successMsg, ValidationResultType.VALID);					
					}

					String failMsg = CMSSignatureI18n.getMsg(E_KEYS.PROFILE_REVOCATION_VALUE_MATCHER_CHECKER_UNSUCCESSFUL);
					return new ValidationResultDetailImpl(getClass(), checkName, failMsg , ValidationResultType.INVALID);
				} else if(profile == TurkishESigProfile.P4_1 ) {
					// One OCSP response with status VALID is enough; an empty list falls through
					// to INVALID.
					for (OCSPResponseStatusInfo ocspStatus : certificateStatusInfo.getOCSPResponseInfoList()) {
						if (ocspStatus.getOCSPResponseStatus() == OCSPResponseStatusInfo.OCSPResponseStatus.VALID)
							return new ValidationResultDetailImpl(getClass(), checkName, successMsg, ValidationResultType.VALID);					
					}

					String failMsg = CMSSignatureI18n.getMsg(E_KEYS.PROFILE_REVOCATION_VALUE_MATCHER_CHECKER_UNSUCCESSFUL);
					return new ValidationResultDetailImpl(getClass(), checkName, failMsg, ValidationResultType.INVALID);
				}
			}
			// P3 and P4 profiles require revocation values, which lower signature types lack
			else if (profile == TurkishESigProfile.P3_1 || profile == TurkishESigProfile.P4_1)
			{
				String failMsg = CMSSignatureI18n.getMsg(E_KEYS.PROFILE_REVOCATION_VALUE_MATCHER_CHECKER_UNSUCCESSFUL);
				return new ValidationResultDetailImpl(getClass(), checkName, failMsg, ValidationResultType.INVALID);
			}
		}
		catch (Exception ex)
		{
			// Any exception from the type lookup or the status lists becomes an INVALID result
			// instead of propagating.
			String failMsg = CMSSignatureI18n.getMsg(E_KEYS.PROFILE_REVOCATION_VALUE_MATCHER_CHECKER_UNSUCCESSFUL);
			return new ValidationResultDetailImpl(getClass(), checkName, failMsg, ValidationResultType.INVALID);			
		}
			
		// Only profiles other than P3_1 and P4_1 reach this line, whatever the signature type,
		// because every P3_1 and P4_1 branch returns earlier.
		return new ValidationResultDetailImpl(getClass(), checkName, successMsg, ValidationResultType.VALID);
	}
}
