/*
 * Reads the certificates, CRLs and OCSP responses kept in a PDF's document security store
 * dictionary. Each public getter passes its array key to decode, which reads every stream in that
 * array and parses its bytes into the type that key selects. Nothing is cached, so every call
 * reads and parses the streams again.
 */
package tr.gov.norverix.uekae.esya.api.pades.core;

import com.itextpdf.text.pdf.PRStream;
import com.itextpdf.text.pdf.PdfArray;
import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.cert.X509CRLHolder;

import tr.gov.norverix.uekae.esya.api.asn.ocsp.EOCSPResponse;
import tr.gov.norverix.uekae.esya.api.asn.x509.ECertificate;
import tr.gov.norverix.uekae.esya.api.signature.SignatureRuntimeException;

public class DocSecurityStore {
  private final PdfDictionary dss;

  public DocSecurityStore(PdfDictionary dss) {
    this.dss = dss;
  }

  public List<ECertificate> getCertificates() {
    return (List) decode(PdfName.CERTS);
  }

  public List<X509CRLHolder> getCRLs() {
    return (List) decode(PdfName.CRLS);
  }

  public List<EOCSPResponse> getOCSPResponses() {
    return (List) decode(PdfName.OCSPS);
  }

  /**
   * The key alone picks the type: CERTS gives certificates, CRLS gives CRL holders, and any other
   * key is parsed as OCSP responses. A key with no array gives an empty list, and an IOException
   * while reading or parsing is rethrown as SignatureRuntimeException.
   */
  private List<Object> decode(PdfName key) {
    List<Object> values = new ArrayList<Object>();
    PdfArray streams = dss.getAsArray(key);
    try {
      for (int i = 0; streams != null && i < streams.size(); i++) {
        // Each array entry must resolve to a stream; any other object fails the cast with a
        // ClassCastException, which is not caught here.
        byte[] encoded = PdfReader.getStreamBytes((PRStream) streams.getDirectObject(i));
        // Identity comparison works because the getters pass the PdfName constants themselves.
        if (key == PdfName.CERTS)
          values.add(new ECertificate(encoded));
        else if (key == PdfName.CRLS)
          values.add(new X509CRLHolder(encoded));
        else
          values.add(new EOCSPResponse(encoded));
      }
    }
    catch (IOException e) {
      throw new SignatureRuntimeException(e);
    }
    return values;
  }

  /**
   * Parses all three arrays again only to count their entries.
   */
  public String toStringInternal() throws IOException {
    return "DSS: " + getCertificates().size() + " certificates, " + getCRLs().size() + " CRLs, "
        + getOCSPResponses().size() + " OCSP responses";
  }
}
