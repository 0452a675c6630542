// Stands in for the signature API's CAdES container over a CMS signed-data; its underlying object is itself.
package tr.gov.norverix.uekae.esya.api.cmssignature.signature;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.cms.SignedData;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;

import tr.gov.norverix.uekae.esya.api.asn.cms.ESignedData;
import tr.gov.norverix.uekae.esya.api.asn.x509.ECertificate;
import tr.gov.norverix.uekae.esya.api.cmssignature.provider.CMSSignatureImpl;
import tr.gov.norverix.uekae.esya.api.signature.Context;
import tr.gov.norverix.uekae.esya.api.signature.Signature;
import tr.gov.norverix.uekae.esya.api.signature.SignatureContainer;
import tr.gov.norverix.uekae.esya.api.signature.SignatureException;

public class BaseSignedData implements SignatureContainer {
  private final List<Signature> signatures = new ArrayList<Signature>();
  private CMSSignedData signedData;

  public BaseSignedData(Context context) {
  }

  /** Reads a CMS signed-data; without encapsulated content it signs the Context's data. */
  public BaseSignedData(InputStream stream, Context context) throws SignatureException {
    try {
      signedData = new CMSSignedData(stream);
      if (signedData.getSignedContent() == null && context.getData() != null) {
        signedData = new CMSSignedData(new CMSProcessableByteArray(context.getData().getContent()), signedData.toASN1Structure());
      }
      for (SignerInformation signer : signedData.getSignerInfos().getSigners()) {
        signatures.add(new CMSSignatureImpl(this, signer, context.getData()));
      }
    }
    catch (Exception e) {
      throw new SignatureException(e);
    }
  }

  public Signature createSignature(ECertificate certificate) {
    Signature signature = new CMSSignatureImpl(this, certificate);
    signatures.add(signature);
    return signature;
  }

  public List<Signature> getSignatures() {
    return signatures;
  }

  public Object getUnderlyingObject() {
    return this;
  }

  public ESignedData getSignedData() {
    return new ESignedData(SignedData.getInstance(signedData.toASN1Structure().getContent()));
  }

  public CMSSignedData getCMSSignedData() {
    return signedData;
  }

  public void setCMSSignedData(CMSSignedData signedData) {
    this.signedData = signedData;
  }

  public byte[] getEncoded() throws IOException {
    return signedData.getEncoded();
  }
}
