// Stands in for the signature API's CMS attribute OIDs.
package tr.gov.norverix.uekae.esya.api.cmssignature.attribute;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;

public class AttributeOIDs {
  public static final ASN1ObjectIdentifier id_aa_signingCertificateV2 = PKCSObjectIdentifiers.id_aa_signingCertificateV2;
  public static final ASN1ObjectIdentifier id_aa_ets_sigPolicyId = PKCSObjectIdentifiers.id_aa_ets_sigPolicyId;
  public static final ASN1ObjectIdentifier id_signingTime = PKCSObjectIdentifiers.pkcs_9_at_signingTime;
}
