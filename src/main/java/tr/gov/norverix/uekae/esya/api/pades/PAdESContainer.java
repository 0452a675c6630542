/*
 * Represents a PDF document as a container of signatures, using one PdfReader and the root
 * signature list inherited from the base container. read parses an existing PDF and turns each
 * signature field's CMS contents into a CAdES container wrapped in a PAdESSignature.
 * createSignature appends new signatures, each built on the output of the previous one, and write
 * copies the last one's output. resolveType derives one signature level from the whole list. A
 * context must be set before read, because each signature gets a clone of it.
 */
package tr.gov.norverix.uekae.esya.api.pades;

import com.itextpdf.text.pdf.AcroFields;
import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfReader;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tr.gov.norverix.uekae.esya.api.asn.x509.ECertificate;
import tr.gov.norverix.uekae.esya.api.common.util.StreamUtil;
import tr.gov.norverix.uekae.esya.api.pades.core.DocSecurityStore;
import tr.gov.norverix.uekae.esya.api.pades.util.PAdESUtil;
import tr.gov.norverix.uekae.esya.api.signature.ContainerValidationResult;
import tr.gov.norverix.uekae.esya.api.signature.Context;
import tr.gov.norverix.uekae.esya.api.signature.NotSupportedException;
import tr.gov.norverix.uekae.esya.api.signature.Signature;
import tr.gov.norverix.uekae.esya.api.signature.SignatureContainer;
import tr.gov.norverix.uekae.esya.api.signature.SignatureException;
import tr.gov.norverix.uekae.esya.api.signature.SignatureFactory;
import tr.gov.norverix.uekae.esya.api.signature.SignatureFormat;
import tr.gov.norverix.uekae.esya.api.signature.SignatureRuntimeException;
import tr.gov.norverix.uekae.esya.api.signature.SignatureType;
import tr.gov.norverix.uekae.esya.api.signature.impl.AbstractSignatureContainer;
import tr.gov.norverix.uekae.esya.api.signature.sigpackage.SignaturePackage;

public class PAdESContainer
    extends AbstractSignatureContainer {
  private static Logger LOG;

  private Context context;

  /**
   * Holds the PDF parsed by read; createSignature uses it only while the signature list is still
   * empty.
   */
  private PdfReader reader;

  private static final int HEADER_LENGTH = 5;

  /**
   * The five bytes a PDF starts with, checked by isSignatureContainer.
   */
  private static final byte[] SIGNATURE_HEADER = new byte[] {'%', 'P', 'D', 'F', '-'};

  public PAdESContainer() {
  }

  public PAdESContainer(Context context) {
    this.context = context;
  }

  public Signature createSignature(ECertificate cert) {
    try {
      PdfReader theReader = reader;
      // When signatures exist, the new one is built from the last signature's temporary output, so
      // signatures stack on each other instead of each starting from the original document.
      if (rootSignatures.size() > 0) {
        PAdESSignature sig = (PAdESSignature) rootSignatures.get(
            rootSignatures.size() - 1);

        InputStream is = sig.getTempFile();
        theReader = new PdfReader(is);
      }

      // The list size before adding becomes the new signature's index, so the first signature gets
      // 0.
      PAdESSignature signature = new PAdESSignature(
          this, theReader, cert, rootSignatures.size());

      rootSignatures.add(signature);

      return signature;

    }
    catch (Exception e) {
      throw new SignatureRuntimeException(e);
    }
  }

  public void addExternalSignature(Signature sig) throws SignatureException {
    throw new NotSupportedException();
  }

  public List<Signature> getSignatures() {
    return rootSignatures;
  }

  public SignatureFormat getSignatureFormat() {
    return SignatureFormat.PAdES;
  }

  /**
   * PDF signatures are embedded in the document itself, so no separate package is returned.
   */
  public SignaturePackage getPackage() {
    return null;
  }

  public ContainerValidationResult verifyAll() {
    return super.verifyAll();
  }

  public void setContext(Context context) {
    this.context = context;
  }

  public Context getContext() {
    return this.context;
  }

  public boolean isSignatureContainer(InputStream is) throws SignatureException {
    try {
      byte[] header = new byte[HEADER_LENGTH];
      // Reads up to five bytes, which advances the caller's stream.
      is.read(header, 0, header.length);

      // Compares byte by byte: a mismatch breaks out and yields false, otherwise the fifth
      // comparison decides; "%PDF-1.7" gives true, while "%PS-A" stops at the second byte.
      int i = 0;
      for (byte b : header) {
        if (i == SIGNATURE_HEADER.length - 1)
          return b == SIGNATURE_HEADER[i];

        if (b != SIGNATURE_HEADER[i++])
          break;
      }
    }
    catch (Exception ex) {
      throw new SignatureException(ex);
    }
    return false;
  }

  public void detachSignature(Signature sig) throws SignatureException {
    throw new NotSupportedException();
  }

  private static final String[] LOG_MESSAGES;
  static {
    LOG = LoggerFactory.getLogger(PAdESContainer.class);

    // read uses index 1 for the field name, 0 for the subfilter, 2 for the detached-CAdES flag and
    // 3 for the timestamp flag.
    String[] messages = new String[4];
    messages[0] = decode("");
    messages[1] = decode("");
    messages[2] = decode("");
    messages[3] = decode("");
    LOG_MESSAGES = messages;
  }

  // Log messages are stored XOR-masked with a repeating five-value key
  private static String decode(String masked) {
    char[] chars = masked.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int mask;
      switch (i % 5) {
        case 0:
          mask = 80;
          break;
        case 1:
          mask = 45;
          break;
        case 2:
          mask = 9;
          break;
        case 3:
          mask = 89;
          break;
        default:
          mask = 10;
          break;
      }
      chars[i] = (char) (chars[i] ^ mask);
    }
    // Interning lets equal decoded messages share one instance.
    return new String(chars).intern();
  }

  public void read(InputStream is) throws SignatureException {
    try {
      reader = new PdfReader(is);
      AcroFields acroFields = reader.getAcroFields();
      List<String> signatureNames = acroFields.getSignatureNames();
      for (String name : signatureNames) {
        PdfDictionary signatureDict = acroFields.getSignatureDictionary(name);
        // A name without a signature dictionary is skipped and adds no signature.
        if (signatureDict != null) {
          PdfName pdfName = signatureDict.getAsName(PdfName.SUBFILTER);
          // Contents carries the embedded CMS structure, taken as its raw bytes.
          byte[] cms = signatureDict.getAsString(PdfName.CONTENTS).
              getOriginalBytes();

          LOG.debug(LOG_MESSAGES[1], name);
          LOG.debug(LOG_MESSAGES[0], pdfName.toString());

          // The subfilter tells a document timestamp from a detached CAdES signature; only the
          // timestamp flag is passed to the signature.
          boolean isRFC3161 = PdfName.ETSI_RFC3161.equals(pdfName);
           boolean isCadesDetached = PdfName.ETSI_CADES_DETACHED.equals(pdfName);
          LOG.debug(LOG_MESSAGES[2], isCadesDetached);
          LOG.debug(LOG_MESSAGES[3], isRFC3161);

          // Each signature gets its own context copy whose data is what PAdESUtil.getSignable
          // returns for this dictionary, so the CAdES reading works against the PDF bytes without
          // changing the shared context.
          Context clone = context.clone();
          clone.setData(PAdESUtil.getSignable(reader, signatureDict));

          InputStream cmsStream = new ByteArrayInputStream(cms);
          SignatureContainer sigContainer = SignatureFactory.readContainer(
              SignatureFormat.CAdES, cmsStream, clone);

          // The index is the field's position in the full names list, so names skipped above still
          // count.
          PAdESSignature signature = new PAdESSignature(name, reader, acroFields,
              signatureDict, this, sigContainer, signatureNames.indexOf(name), isRFC3161);
          // The security store is only logged here; an IOException while printing it is wrapped as
          // SignatureException.
          DocSecurityStore dss = signature.getSecurityStore();
          if (dss!= null) {try { LOG.debug(dss.toStringInternal()); } catch ( IOException e) { throw new SignatureException(e); }
          }

          rootSignatures.add(signature);
        }
      }
    }
    catch (IOException e) {
      throw new SignatureException(e);
    }
  }

  /**
   * Walks signatures in order: a timestamp after ES_T raises the level to ES_XL, and a timestamp
   * after ES_XL returns ES_A at once. For example, a signature whose underlying type is ES_T gives
   * ES_T, a following timestamp gives ES_XL, and a second timestamp gives ES_A. A non-timestamp
   * signature above ES_BES/ES_EPES sets ES_T, or ES_XL when it has a security store.
   */
  SignatureType resolveType() {

    //default
    SignatureType signatureType = SignatureType.ES_BES;

    for (int i = 0; i < rootSignatures.size(); i++) {
      PAdESSignature signature = (PAdESSignature) rootSignatures.get(i);
      SignatureType sigTypeUnderlying = ((Signature) signature.
                                         getUnderlyingObject()).getSignatureType();

      if (signatureType == SignatureType.ES_XL && signature.isTimestamp()) {
        return SignatureType.ES_A;
      }
      else if (signatureType == SignatureType.ES_T && signature.isTimestamp()) {
        signatureType = SignatureType.ES_XL;
      }
      else if (signature.isTimestamp()
          || (sigTypeUnderlying != SignatureType.ES_BES
              && sigTypeUnderlying != SignatureType.ES_EPES)) {
        signatureType = SignatureType.ES_T;
        if (signature.getSecurityStore() != null) signatureType = SignatureType.ES_XL;
      }
    }
    return signatureType;
  }

  public void write(OutputStream os) throws SignatureException {
    try {
      // Only the last signature's temporary output is copied, since createSignature builds each
      // signature on the one before it; with an empty list the lookup fails and surfaces as
      // SignatureException.
      InputStream is = ( (PAdESSignature) rootSignatures.get(rootSignatures.
          size() - 1)).getTempFile();
      StreamUtil.copy(is, os);
    }
    catch (Exception e) {
      throw new SignatureException(e);
    }
  }

  /**
   * The container is its own underlying object.
   */
  public Object getUnderlyingObject() {
    return this;
  }

  public static boolean verbose;

}
