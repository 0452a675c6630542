/*
 * Flags a PAdES signature whose signing time lies far before that of the nearest preceding
 * signature in the same container that has one. check finds the signature's position in the
 * container list. It returns null for the first signature or when either time is missing, and
 * otherwise compares the two. The allowed gap is the sum of the two static millisecond constants,
 * two minutes plus two hours.
 */
package tr.gov.norverix.uekae.esya.api.pades.validation.check;

import java.util.Calendar;

import tr.gov.norverix.uekae.esya.api.cmssignature.bundle.CMSSignatureI18n;
import tr.gov.norverix.uekae.esya.api.cmssignature.bundle.E_KEYS;
import tr.gov.norverix.uekae.esya.api.pades.PAdESSignature;
import tr.gov.norverix.uekae.esya.api.pades.validation.PadesChecker;
import tr.gov.norverix.uekae.esya.api.pades.validation.ValidationResultDetailImpl;
import tr.gov.norverix.uekae.esya.api.signature.ValidationResultDetail;
import tr.gov.norverix.uekae.esya.api.signature.ValidationResultType;

/**
 * Checks if signing time is earlier than the signing time of its previous signature
 */
public class SignatureTimeChecker implements PadesChecker
{
    /**
     * The sum of this and windowMillis, 120000 + 7200000 = 7320000 ms, is how far a signing time
     * may fall before the previous one.
     */
    private static int skewMillis = 1000 * 60 * 2;
    private static int windowMillis = 1000 * 60 * 60 * 2;
    public static boolean enabled;

    public ValidationResultDetail check(PAdESSignature signature)
    {
        // Index 0 has no predecessor, so the check does not apply to it.
        int sigIndex = signature.getContainer().getSignatures().indexOf(signature);
        if(sigIndex == 0){
            return null;
        }
        Calendar signTime = signature.getSigningTime();
        if (signTime == null)
        {
            return null;
        }
        Calendar prevSigningTime = getPreviousSigningTime(signature, sigIndex - 1);
        if(prevSigningTime == null){
            return null;
        }
        // Example: signing time 10:00 becomes 12:02. A previous time of 12:03 gives INVALID, while
        // 12:02 passes because before is strict.
        signTime.add(Calendar.MILLISECOND, skewMillis + windowMillis);
        if(signTime.before(prevSigningTime)){
            String checkName = CMSSignatureI18n.getMsg(E_KEYS.TIMESTAMP_TIME_CHECKER);
            String failMsg = CMSSignatureI18n.getMsg(E_KEYS.SIGNING_TIME_CHECKER_UNSUCCESSFUL);
            return new ValidationResultDetailImpl(SignatureTimeChecker.class, checkName, failMsg, ValidationResultType.INVALID);
        }
        String checkName = CMSSignatureI18n.getMsg(E_KEYS.TIMESTAMP_TIME_CHECKER);
        String successMsg = CMSSignatureI18n.getMsg(E_KEYS.SIGNING_TIME_CHECKER_SUCCESSFUL);
        return new ValidationResultDetailImpl(SignatureTimeChecker.class, checkName, successMsg, ValidationResultType.VALID);
    }

    public Calendar getPreviousSigningTime(PAdESSignature signature, int index){
        Calendar signTime = signature.getContainer().getSignatures().get(index).getSigningTime();
        // Steps back toward index 0 until a signature with a signing time is found. It returns
        // null if none from index down to 0 has one.
        while(signTime == null && index != 0){
            signTime = signature.getContainer().getSignatures().get(--index).getSigningTime();
        }
        return signTime;
    }
}
