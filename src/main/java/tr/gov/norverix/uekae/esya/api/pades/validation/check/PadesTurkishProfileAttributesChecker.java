package tr.gov.norverix.uekae.esya.api.pades.validation.check;

import java.util.Calendar;
import java.util.List;

import tr.gov.norverix.uekae.esya.api.asn.profile.TurkishESigProfile;
import tr.gov.norverix.uekae.esya.api.cmssignature.attribute.AttributeOIDs;
import tr.gov.norverix.uekae.esya.api.cmssignature.bundle.CMSSignatureI18n;
import tr.gov.norverix.uekae.esya.api.cmssignature.bundle.E_KEYS;
import tr.gov.norverix.uekae.esya.api.cmssignature.provider.CMSSignatureImpl;
import tr.gov.norverix.uekae.esya.api.crypto.alg.DigestAlg;
import tr.gov.norverix.uekae.esya.api.pades.PAdESSignature;
import tr.gov.norverix.uekae.esya.api.pades.validation.PadesChecker;
import tr.gov.norverix.uekae.esya.api.pades.validation.ValidationResultDetailImpl;
import tr.gov.norverix.uekae.esya.api.signature.ValidationResultDetail;
import tr.gov.norverix.uekae.esya.api.signature.ValidationResultType;
import tr.gov.norverix.uekae.esya.api.signature.attribute.SignaturePolicyIdentifier;
import tr.gov.norverix.uekae.esya.asn.algorithms._algorithmsValues;

/**
 * Check if certain attributes of the signature satisfies the requirements of the TurkishESigProfiles if the signature complies to any of them.
 * 
 * <ul>
 * <li>Signature must contain signing-time and signing-certificate-V2 attributes. 
 * <li>Signature policy hash algorithm must be SHA256.
 * </ul>
 *
 */
public class PadesTurkishProfileAttributesChecker implements PadesChecker{

	/**
	 * Slack applied on both sides of the timestamp window, five minutes each way.
	 */
	private final static int TIME_TOLERANCE_SECONDS = 300;
	public static boolean enabled;

	/**
	 * Returns null when there is no policy or the policy maps to no known profile. The rules run
	 * in order, and the first failure is the one returned.
	 */
	@Override
	public ValidationResultDetail check(PAdESSignature signature)
	{
		String checkName = CMSSignatureI18n.getMsg(E_KEYS.TURKISH_PROFILE_ATTRIBUTES_CHECKER);
		String successMsg = CMSSignatureI18n.getMsg(E_KEYS.TURKISH_PROFILE_ATTRIBUTES_CHECKER_SUCCESSFUL);

		SignaturePolicyIdentifier sigPolicy = signature.getSignaturePolicy();

		//no signature policy, so no validation
		if(sigPolicy == null)
		{
			return null;
		}

		TurkishESigProfile profile = TurkishESigProfile.getSignatureProfile(sigPolicy.getPolicyId().getValue());
		//unknown profile, don't validate
		if(profile == null)
		{
			return null;
		}

		//check if policy hash is a SHA256 value
		DigestAlg digestAlg = sigPolicy.getDigestAlg();

		// A policy with no digest algorithm fails in the same way as one that is not SHA256.
		if(digestAlg == null || digestAlg.getOID() != _algorithmsValues.id_sha256 )
		{
			String failMsg = CMSSignatureI18n.getMsg(E_KEYS.PROFILE_POLICY_HASH_NOT_SHA256);
			return new ValidationResultDetailImpl(getClass(), checkName, failMsg , ValidationResultType.INVALID);
		}

		//signature must have signing-time attribute
		Calendar signingTimeM = signature.getSigningTimeAttrFromM();

		if(signingTimeM == null)
		{
			String failMsg = CMSSignatureI18n.getMsg(E_KEYS.SIGNING_TIME_ATTRIBUTE_MISSING);
			return new ValidationResultDetailImpl(getClass(), checkName, failMsg, ValidationResultType.INVALID);
		}

		//signature must have signing-certificate-V2 attribute
		CMSSignatureImpl cmsSignatureImpl = (CMSSignatureImpl) signature.getUnderlyingObject();
		List attributeValues =  cmsSignatureImpl.getSigner().getSignerInfo().getSignedAttribute(AttributeOIDs.id_aa_signingCertificateV2);

		// An absent attribute and an attribute with no values are treated alike.
		if(attributeValues == null || attributeValues.size() == 0)
		{
			String failMsg = CMSSignatureI18n.getMsg(E_KEYS.SIGNING_CERTIFICATE_V2_ATTRIBUTE_MISSING);
			return new ValidationResultDetailImpl(getClass(), checkName, failMsg, ValidationResultType.INVALID);
		}

		//check for profiles other than P1
		if(profile != TurkishESigProfile.P1_1 )
		{
			boolean hasValidationFailure = false;
			Calendar signingTimeCalendar = signature.getSigningTimeAttrFromM();
			Calendar docTimeStampCalendar = signature.getDocTimeStampTime();
			// Profiles other than P1_1 need a document timestamp. Without one the check fails
			// before the time window is tested.
			if(docTimeStampCalendar == null)
			{
				String failMsg = CMSSignatureI18n.getMsg(E_KEYS.SIGNATURE_TS_NOT_FOUND);
				return new ValidationResultDetailImpl(getClass(), checkName, failMsg, ValidationResultType.INVALID);
			}

			//TS time must not be before the signing-time value minus the tolerance,
			//nor after the signing-time value plus 2 hours and the tolerance.
			// subtract TIME_TOLERANCE_SECONDS from signature time
			signingTimeCalendar.add(Calendar.SECOND, -TIME_TOLERANCE_SECONDS);
			// Example: a signing-time of 10:00:00 becomes 09:55:00, so a timestamp at 09:54:59
			// fails.
			if(signingTimeCalendar.after(docTimeStampCalendar))
			{
				hasValidationFailure = true;
			}

			// The second add acts on the calendar already moved back by the tolerance, so it adds
			// that back with the 7500 seconds: the upper bound is signing-time plus 2h05m. Example:
			// 10:00:00 gives 12:05:00, so a timestamp at 12:05:01 fails.
			int upperBoundSeconds = 2*60*60 + TIME_TOLERANCE_SECONDS;		//2 hours + TIME_TOLERANCE_SECONDS
			signingTimeCalendar.add(Calendar.SECOND, upperBoundSeconds + TIME_TOLERANCE_SECONDS);
			if(docTimeStampCalendar.after(signingTimeCalendar))
			{
				hasValidationFailure = true;
			}

			// Both bounds are evaluated before reporting, and a breach of either gives the same
			// message.
			if(hasValidationFailure)
			{
				String failMsg = CMSSignatureI18n.getMsg(E_KEYS.TS_TIME_NOT_AFTER_2H);
				return new ValidationResultDetailImpl(getClass(), checkName, failMsg, ValidationResultType.INVALID);
			}
		}

		return new ValidationResultDetailImpl(getClass(), checkName, successMsg, ValidationResultType.VALID);
	}

}
