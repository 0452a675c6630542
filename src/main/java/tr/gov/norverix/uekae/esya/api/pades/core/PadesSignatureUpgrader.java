/*
 * Raises a PAdES signature to a long-term level by adding incremental revisions to its PDF. The
 * revisions add validation data for every signature field, document timestamps from the context's
 * timestamp address, or both. upgrade picks which revisions to add from the current and target
 * types. Each update writes its revision to a new temporary file and points the signature at that
 * file, so the next update builds on it.
 */
package tr.gov.norverix.uekae.esya.api.pades.core;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;
import com.itextpdf.text.pdf.security.CrlClientOnline;
import com.itextpdf.text.pdf.security.LtvTimestamp;
import com.itextpdf.text.pdf.security.LtvVerification;
import com.itextpdf.text.pdf.security.OcspClientBouncyCastle;
import com.itextpdf.text.pdf.security.TSAClientBouncyCastle;

import java.io.File;
import java.io.FileOutputStream;
import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import tr.gov.norverix.uekae.esya.api.pades.PAdESContainer;
import tr.gov.norverix.uekae.esya.api.pades.PAdESSignature;
import tr.gov.norverix.uekae.esya.api.signature.NotSupportedException;
import tr.gov.norverix.uekae.esya.api.signature.SignatureException;
import tr.gov.norverix.uekae.esya.api.signature.SignatureType;

/**
 * Upgrades to the levels that PAdESContainer.resolveType reads: ES_T is a document timestamp after the
 * signature, ES_XL adds a /DSS, ES_A one more document timestamp.
 */
public class PadesSignatureUpgrader {
  static {
    // iText reads the signatures' certificates through Bouncy Castle's provider
    Security.addProvider(new BouncyCastleProvider());
  }

  /**
   * Only ES_T, ES_XL and ES_A are accepted as targets, and the target may not be below from;
   * compareTo follows SignatureType's declaration order. Traces: ES_BES to ES_XL runs one update
   * with data and a timestamp. ES_T to ES_XL adds data only. ES_XL to ES_XL adds nothing. ES_BES
   * to ES_A adds data and a timestamp, then a second timestamp. ES_A to ES_A still adds one
   * timestamp.
   */
  public void upgrade(PAdESSignature signature, SignatureType from, SignatureType to) throws SignatureException {
    if ((to != SignatureType.ES_T && to != SignatureType.ES_XL && to != SignatureType.ES_A) || to.compareTo(from) < 0)
      throw new NotSupportedException(from + " -> " + to);
    boolean timestamped = from.compareTo(SignatureType.ES_T) >= 0;
    if (from.compareTo(SignatureType.ES_XL) < 0 && to != SignatureType.ES_T)
      update(signature, true, !timestamped);
    else if (!timestamped)
      update(signature, false, true);
    if (to == SignatureType.ES_A)
      update(signature, false, true);
  }

  /**
   * With timestamp set, createSignature opens an appending stamper that writes to tempFile, and
   * LtvTimestamp closes it. Without it, a plain appending stamper is closed here. Both keep the
   * earlier bytes, so existing signatures keep their byte ranges.
   */
  private void update(PAdESSignature signature, boolean validationData, boolean timestamp) throws SignatureException {
    try {
      // Each update gets its own temporary file; nothing here deletes it.
      File tempFile = File.createTempFile("pades", ".pdf");
      PdfReader reader = signature.getPdfReader();
      PdfStamper stamper = timestamp ? PdfStamper.createSignature(reader, null, '\0', tempFile, true)
          : new PdfStamper(reader, new FileOutputStream(tempFile), '\0', true);
      if (validationData) {
        // Validation data is fetched for every signature field in the document, not only this
        // signature. It uses OCSP and CRL and covers the whole chain.
        for (String name : reader.getAcroFields().getSignatureNames()) {
          stamper.getLtvVerification().addVerification(name, new OcspClientBouncyCastle(null), new CrlClientOnline(),
              LtvVerification.CertificateOption.WHOLE_CHAIN, LtvVerification.Level.OCSP_CRL, LtvVerification.CertificateInclusion.YES);
        }
      }
      if (timestamp) {
        String address = ((PAdESContainer) signature.getContainer()).getContext().getTimestampAddress();
        // LtvTimestamp adds a document timestamp signature and closes the stamper. The null field
        // name lets iText choose one.
        LtvTimestamp.timestamp(stamper.getSignatureAppearance(), new TSAClientBouncyCastle(address), null);
      }
      else {
        stamper.close();
      }
      // From here the signature reads the new file, so a following update in upgrade appends to
      // this revision.
      signature.updatePdfReader(tempFile);
    }
    catch (Exception e) {
      throw new SignatureException(e);
    }
  }
}
