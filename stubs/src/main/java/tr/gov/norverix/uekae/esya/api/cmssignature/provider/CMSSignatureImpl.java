// Stands in for the signature API's CAdES signature: SHA-256 with RSA through the caller's BaseSigner, over detached content.
package tr.gov.norverix.uekae.esya.api.cmssignature.provider;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERIA5String;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.Time;
import org.bouncycastle.asn1.ess.ESSCertIDv2;
import org.bouncycastle.asn1.ess.SigningCertificateV2;
import org.bouncycastle.asn1.esf.OtherHashAlgAndValue;
import org.bouncycastle.asn1.esf.SignaturePolicyId;
import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cms.CMSAttributeTableGenerator;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.SignerInfoGeneratorBuilder;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.DefaultSignatureAlgorithmIdentifierFinder;
import org.bouncycastle.operator.RuntimeOperatorException;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.util.CollectionStore;

import tr.gov.norverix.uekae.esya.api.asn.cms.ESignerInfo;
import tr.gov.norverix.uekae.esya.api.asn.x509.ECertificate;
import tr.gov.norverix.uekae.esya.api.cmssignature.attribute.AttributeOIDs;
import tr.gov.norverix.uekae.esya.api.cmssignature.bundle.CMSSignatureI18n;
import tr.gov.norverix.uekae.esya.api.cmssignature.bundle.E_KEYS;
import tr.gov.norverix.uekae.esya.api.cmssignature.signature.BaseSignedData;
import tr.gov.norverix.uekae.esya.api.cmssignature.signature.Signer;
import tr.gov.norverix.uekae.esya.api.common.crypto.BaseSigner;
import tr.gov.norverix.uekae.esya.api.crypto.alg.Algorithm;
import tr.gov.norverix.uekae.esya.api.crypto.alg.DigestAlg;
import tr.gov.norverix.uekae.esya.api.signature.Signable;
import tr.gov.norverix.uekae.esya.api.signature.Signature;
import tr.gov.norverix.uekae.esya.api.signature.SignatureException;
import tr.gov.norverix.uekae.esya.api.signature.SignatureType;
import tr.gov.norverix.uekae.esya.api.signature.SignatureValidationResult;
import tr.gov.norverix.uekae.esya.api.signature.ValidationResultType;
import tr.gov.norverix.uekae.esya.api.signature.attribute.SignaturePolicyIdentifier;
import tr.gov.norverix.uekae.esya.api.signature.attribute.TimestampInfo;
import tr.gov.norverix.uekae.esya.api.signature.attribute.TimestampType;

public class CMSSignatureImpl implements Signature {
  private final BaseSignedData container;
  private final List<Signable> contents = new ArrayList<Signable>();
  private ECertificate certificate;
  private SignaturePolicyIdentifier policy;
  private SignerInformation signerInformation;

  public CMSSignatureImpl(BaseSignedData container, ECertificate certificate) {
    this.container = container;
    this.certificate = certificate;
  }

  public CMSSignatureImpl(BaseSignedData container, SignerInformation signerInformation, Signable content) {
    this.container = container;
    this.signerInformation = signerInformation;
    if (content != null)
      contents.add(content);
    List<ASN1Encodable> values = attribute(AttributeOIDs.id_aa_ets_sigPolicyId);
    if (values != null) {
      SignaturePolicyId id = org.bouncycastle.asn1.esf.SignaturePolicyIdentifier.getInstance(values.get(0)).getSignaturePolicyId();
      OtherHashAlgAndValue hash = id.getSigPolicyHash();
      policy = new SignaturePolicyIdentifier(arcs(id.getSigPolicyId()),
          DigestAlg.fromOID(arcs(hash.getHashAlgorithm().getAlgorithm())), hash.getHashValue().getOctets());
    }
  }

  public Signer getSigner() {
    return new Signer(new ESignerInfo(signerInformation.getSignedAttributes()));
  }

  private List<ASN1Encodable> attribute(ASN1ObjectIdentifier oid) {
    return signerInformation == null ? null : getSigner().getSignerInfo().getSignedAttribute(oid);
  }

  public Calendar getSigningTime() {
    List<ASN1Encodable> values = attribute(AttributeOIDs.id_signingTime);
    if (values == null)
      return null;
    Calendar time = Calendar.getInstance();
    time.setTime(Time.getInstance(values.get(0)).getDate());
    return time;
  }

  /** The signatures made here carry no signature-timestamp attribute: PAdES keeps its timestamps in the PDF. */
  public List<TimestampInfo> getTimestampInfo(TimestampType type) {
    return new ArrayList<TimestampInfo>();
  }

  public void setSignaturePolicy(SignaturePolicyIdentifier policy) {
    this.policy = policy;
  }

  public SignaturePolicyIdentifier getSignaturePolicy() {
    return policy;
  }

  public void addContent(Signable signable, boolean includeContent) {
    contents.add(signable);
  }

  public List<Signable> getContents() {
    return contents;
  }

  public Algorithm getSignatureAlg() {
    final int[] oid = arcs(new ASN1ObjectIdentifier(signerInformation.getEncryptionAlgOID()));
    return new Algorithm() {
      public int[] getOID() {
        return oid;
      }
    };
  }

  public SignatureType getSignatureType() {
    return policy != null ? SignatureType.ES_EPES : SignatureType.ES_BES;
  }

  public ECertificate getSignerCertificate() {
    if (certificate == null) {
      X509CertificateHolder holder = (X509CertificateHolder) container.getCMSSignedData().getCertificates()
          .getMatches(signerInformation.getSID()).iterator().next();
      certificate = new ECertificate(holder);
    }
    return certificate;
  }

  public Object getUnderlyingObject() {
    return container;
  }

  public void sign(final BaseSigner signer) throws SignatureException {
    try {
      X509CertificateHolder holder = certificate.getObject();
      final byte[] certificateHash = MessageDigest.getInstance("SHA-256").digest(holder.getEncoded());
      final ByteArrayOutputStream toBeSigned = new ByteArrayOutputStream();
      ContentSigner contentSigner = new ContentSigner() {
        public AlgorithmIdentifier getAlgorithmIdentifier() {
          return new DefaultSignatureAlgorithmIdentifierFinder().find("SHA256withRSA");
        }

        public OutputStream getOutputStream() {
          return toBeSigned;
        }

        public byte[] getSignature() {
          try {
            return signer.sign(toBeSigned.toByteArray());
          }
          catch (GeneralSecurityException e) {
            throw new RuntimeOperatorException(e.getMessage(), e);
          }
        }
      };
      CMSAttributeTableGenerator signedAttributes = new CMSAttributeTableGenerator() {
        public AttributeTable getAttributes(Map parameters) {
          ASN1EncodableVector attributes = new ASN1EncodableVector();
          attributes.add(new Attribute(CMSAttributes.contentType, new DERSet((ASN1ObjectIdentifier) parameters.get(CONTENT_TYPE))));
          attributes.add(new Attribute(CMSAttributes.messageDigest, new DERSet(new DEROctetString((byte[]) parameters.get(DIGEST)))));
          attributes.add(new Attribute(AttributeOIDs.id_aa_signingCertificateV2,
              new DERSet(new SigningCertificateV2(new ESSCertIDv2(certificateHash)))));
          if (policy != null) {
            OtherHashAlgAndValue hash = new OtherHashAlgAndValue(new AlgorithmIdentifier(oid(policy.getDigestAlg().getOID())),
                new DEROctetString(policy.getDigest()));
            attributes.add(new Attribute(AttributeOIDs.id_aa_ets_sigPolicyId, new DERSet(
                new org.bouncycastle.asn1.esf.SignaturePolicyIdentifier(new SignaturePolicyId(oid(policy.getPolicyId().getValue()), hash)))));
          }
          return new AttributeTable(attributes);
        }
      };
      CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
      generator.addSignerInfoGenerator(new SignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
          .setSignedAttributeGenerator(signedAttributes).build(contentSigner, holder));
      generator.addCertificates(new CollectionStore<X509CertificateHolder>(chain(holder)));
      CMSSignedData signedData = generator.generate(new CMSProcessableByteArray(contents.get(0).getContent()), false);
      container.setCMSSignedData(signedData);
      signerInformation = signedData.getSignerInfos().getSigners().iterator().next();
    }
    catch (Exception e) {
      throw new SignatureException(e);
    }
  }

  private static List<X509CertificateHolder> chain(X509CertificateHolder holder) throws Exception {
    List<X509CertificateHolder> chain = new ArrayList<X509CertificateHolder>();
    chain.add(holder);
    AuthorityInformationAccess access = AuthorityInformationAccess.fromExtensions(holder.getExtensions());
    if (access != null) {
      for (AccessDescription description : access.getAccessDescriptions()) {
        if (description.getAccessMethod().equals(AccessDescription.id_ad_caIssuers)) {
          URL address = new URL(DERIA5String.getInstance(description.getAccessLocation().getName()).getString());
          chain.add(new JcaX509CertificateHolder((X509Certificate) CertificateFactory.getInstance("X.509")
              .generateCertificate(address.openStream())));
        }
      }
    }
    return chain;
  }

  public SignatureValidationResult verify() throws SignatureException {
    try {
      if (signerInformation.verify(new JcaSimpleSignerInfoVerifierBuilder().build(getSignerCertificate().getObject())))
        return new SignatureValidationResult(ValidationResultType.VALID, CMSSignatureI18n.getMsg(E_KEYS.SIGNATURE_CHECKER_SUCCESSFUL));
    }
    catch (CMSException e) {
      // a changed content no longer matches the message digest
    }
    catch (Exception e) {
      throw new SignatureException(e);
    }
    return new SignatureValidationResult(ValidationResultType.INVALID, CMSSignatureI18n.getMsg(E_KEYS.SIGNATURE_CHECKER_UNSUCCESSFUL));
  }

  private static int[] arcs(ASN1ObjectIdentifier oid) {
    String[] parts = oid.getId().split("\\.");
    int[] arcs = new int[parts.length];
    for (int i = 0; i < parts.length; i++) {
      arcs[i] = Integer.parseInt(parts[i]);
    }
    return arcs;
  }

  private static ASN1ObjectIdentifier oid(int[] arcs) {
    StringBuilder id = new StringBuilder();
    for (int arc : arcs) {
      id.append(id.length() == 0 ? "" : ".").append(arc);
    }
    return new ASN1ObjectIdentifier(id.toString());
  }
}
