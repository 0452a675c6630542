/*
 * Helpers between iText and the signature API. getSignable reads back exactly the bytes a PDF
 * signature covers. createAppearence opens an appending signing stamper and reserves a named
 * signature field.
 */
package tr.gov.norverix.uekae.esya.api.pades.util;

import com.itextpdf.text.Rectangle;
import com.itextpdf.text.io.RASInputStream;
import com.itextpdf.text.io.RandomAccessSourceFactory;
import com.itextpdf.text.pdf.PdfArray;
import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfSignatureAppearance;
import com.itextpdf.text.pdf.PdfStamper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import tr.gov.norverix.uekae.esya.api.common.util.StreamUtil;
import tr.gov.norverix.uekae.esya.api.pades.VisibleSignature;
import tr.gov.norverix.uekae.esya.api.signature.Signable;
import tr.gov.norverix.uekae.esya.api.signature.SignableByteArray;

public class PAdESUtil {
  /**
   * Reads /ByteRange as offset and length pairs and concatenates those spans of the file, which
   * leaves out the Contents hole. Example: [0 1000 9000 500] yields bytes 0 to 999, then 9000 to
   * 9499, 1500 bytes in all. A dictionary without /ByteRange throws NullPointerException.
   */
  public static Signable getSignable(PdfReader reader, PdfDictionary signatureDict) throws IOException {
    PdfArray byteRange = signatureDict.getAsArray(PdfName.BYTERANGE);
    long[] ranges = new long[byteRange.size()];
    for (int i = 0; i < ranges.length; i++) {
      ranges[i] = byteRange.getAsNumber(i).longValue();
    }
    ByteArrayOutputStream content = new ByteArrayOutputStream();
    StreamUtil.copy(new RASInputStream(new RandomAccessSourceFactory().createRanged(
        reader.getSafeFile().createSourceView(), ranges)), content);
    return new SignableByteArray(content.toByteArray());
  }

  /** The field is named here, so that its name is known before signing. */
  public static PdfSignatureAppearance createAppearence(PdfReader reader, VisibleSignature visibleSignature) throws Exception {
    // The stamper appends to a temporary file, so earlier revisions and signatures stay byte for
    // byte. The returned appearance is the caller's only handle on this stamper.
    PdfStamper stamper = PdfStamper.createSignature(reader, null, '\0', File.createTempFile("pades", ".pdf"), true);
    PdfSignatureAppearance appearance = stamper.getSignatureAppearance();
    // Without a visibleSignature, a zero-size rectangle on page 1 makes the field invisible.
    // getNewSigName picks the next unused name, which the test sees as Signature1 and then
    // Signature2.
    if (visibleSignature == null)
      appearance.setVisibleSignature(new Rectangle(0, 0, 0, 0), 1, appearance.getNewSigName());
    else
      appearance.setVisibleSignature(visibleSignature.getBox(), visibleSignature.getPage(), appearance.getNewSigName());
    return appearance;
  }
}
