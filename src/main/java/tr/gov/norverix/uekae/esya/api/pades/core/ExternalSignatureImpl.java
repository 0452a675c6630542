/*
 * Connects the API's signature object to iText's external signing hook. iText calls sign with the
 * bytes the PDF signature covers. sign buffers the whole stream, adds it as the signature's
 * content, signs with the given signer and returns the encoded signed data for iText to embed.
 * modifySigningDictionary marks the signature dictionary as a detached CAdES signature.
 */
package tr.gov.norverix.uekae.esya.api.pades.core;

import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.security.ExternalSignatureContainer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.GeneralSecurityException;

import tr.gov.norverix.uekae.esya.api.cmssignature.signature.BaseSignedData;
import tr.gov.norverix.uekae.esya.api.common.crypto.BaseSigner;
import tr.gov.norverix.uekae.esya.api.common.util.StreamUtil;
import tr.gov.norverix.uekae.esya.api.signature.Context;
import tr.gov.norverix.uekae.esya.api.signature.SignableByteArray;
import tr.gov.norverix.uekae.esya.api.signature.Signature;

public class ExternalSignatureImpl implements ExternalSignatureContainer {
  private final Signature signature;
  private final BaseSigner signer;

  public ExternalSignatureImpl(Signature signature, BaseSigner signer, Context context) {
    this.signature = signature;
    this.signer = signer;
  }

  public byte[] sign(InputStream data) throws GeneralSecurityException {
    try {
      ByteArrayOutputStream content = new ByteArrayOutputStream();
      StreamUtil.copy(data, content);
      signature.addContent(new SignableByteArray(content.toByteArray()), false);
      signature.sign(signer);
      // The encoded signed data is the container that iText writes into the signature's Contents
      // entry.
      return ((BaseSignedData) signature.getUnderlyingObject()).getEncoded();
    }
    catch (Exception e) {
      // Any failure, including one from the signer, reaches iText as GeneralSecurityException, the
      // only checked exception the interface's sign allows.
      throw new GeneralSecurityException(e);
    }
  }

  public void modifySigningDictionary(PdfDictionary signDic) {
    signDic.put(PdfName.FILTER, PdfName.ADOBE_PPKLITE);
    // ETSI.CAdES.detached is the subfilter that PAdES signatures use, paired with the Adobe
    // handler as the filter.
    signDic.put(PdfName.SUBFILTER, PdfName.ETSI_CADES_DETACHED);
  }
}
