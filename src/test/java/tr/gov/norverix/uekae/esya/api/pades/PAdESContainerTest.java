/*
 * Exercises PAdESContainer end to end against a local certificate authority that is started once
 * for the whole class. The tests cover PDF detection, signing twice, verification after a changed
 * byte, profile checker messages, upgrades to ES_T, ES_XL and ES_A, and refused upgrades. Helpers
 * build a one-paragraph PDF, sign it through a fresh container, and pass containers through write
 * and read, so assertions see saved bytes. assertDetail finds a checker's message by the checker's
 * class.
 */
package tr.gov.norverix.uekae.esya.api.pades;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.itextpdf.text.Document;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.KeyStore;
import java.util.Calendar;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import tr.gov.norverix.uekae.esya.api.asn.x509.ECertificate;
import tr.gov.norverix.uekae.esya.api.cmssignature.bundle.CMSSignatureI18n;
import tr.gov.norverix.uekae.esya.api.cmssignature.bundle.E_KEYS;
import tr.gov.norverix.uekae.esya.api.common.crypto.BaseSigner;
import tr.gov.norverix.uekae.esya.api.crypto.alg.DigestAlg;
import tr.gov.norverix.uekae.esya.api.pades.example.PAdESExample;
import tr.gov.norverix.uekae.esya.api.pades.validation.check.PadesProfileRevocationValueMatcherChecker;
import tr.gov.norverix.uekae.esya.api.pades.validation.check.PadesTurkishProfileAttributesChecker;
import tr.gov.norverix.uekae.esya.api.pades.validation.check.SignatureTimeChecker;
import tr.gov.norverix.uekae.esya.api.signature.ContainerValidationResult;
import tr.gov.norverix.uekae.esya.api.signature.Context;
import tr.gov.norverix.uekae.esya.api.signature.NotSupportedException;
import tr.gov.norverix.uekae.esya.api.signature.SignatureType;
import tr.gov.norverix.uekae.esya.api.signature.SignatureValidationResult;
import tr.gov.norverix.uekae.esya.api.signature.ValidationResultDetail;
import tr.gov.norverix.uekae.esya.api.signature.ValidationResultType;
import tr.gov.norverix.uekae.esya.api.signature.attribute.CertValidationValues;
import tr.gov.norverix.uekae.esya.api.signature.attribute.SignaturePolicyIdentifier;
import tr.gov.norverix.uekae.esya.api.signature.attribute.TimestampType;
import tr.gov.norverix.uekae.esya.stubs.LocalCertificateAuthority;

public class PAdESContainerTest {
  /**
   * The policy OID that TurkishESigProfile maps to P4_1; the one ending 3, 2, 1 in the upgrade
   * test maps to P3_1.
   */
  static final int[] P4_POLICY = {2, 16, 792, 1, 61, 0, 1, 5070, 3, 3, 1};
  /**
   * The policy digest is 32 bytes long, the length of a SHA-256 value.
   */
  static final SignaturePolicyIdentifier P4 = new SignaturePolicyIdentifier(P4_POLICY, DigestAlg.SHA256, new byte[32]);

  /**
   * Shared by every test: set in startAuthority and stopped in stopAuthority.
   */
  static LocalCertificateAuthority authority;
  static ECertificate certificate;
  static BaseSigner signer;

  @BeforeClass
  public static void startAuthority() throws Exception {
    // One authority and one issued key serve all tests. The signer is the example's SHA-256 with
    // RSA signer over that key.
    authority = new LocalCertificateAuthority();
    KeyStore.PrivateKeyEntry key = authority.issue("Test Signer");
    certificate = new ECertificate(key.getCertificate().getEncoded());
    signer = PAdESExample.signer(key.getPrivateKey());
  }

  @AfterClass
  public static void stopAuthority() {
    authority.stop();
  }

  /**
   * PdfWriter writes into out as the document is built, but the bytes are complete only after
   * document.close.
   */
  static byte[] unsignedPdf() throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    Document document = new Document();
    PdfWriter.getInstance(document, out);
    document.open();
    document.add(new Paragraph("A document to sign"));
    document.close();
    return out.toByteArray();
  }

  static PAdESContainer read(byte[] pdf) throws Exception {
    // Every container's context points at the authority's timestamp service, which the upgrade
    // tests need.
    Context context = new Context();
    context.setTimestampAddress(authority.getTimestampAddress());
    PAdESContainer container = new PAdESContainer(context);
    container.read(new ByteArrayInputStream(pdf));
    return container;
  }

  /**
   * Serializes the container's current PDF, including any revisions that upgrades appended.
   */
  static byte[] write(PAdESContainer container) throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    container.write(out);
    return out.toByteArray();
  }

  /**
   * Adds one signature to pdf and returns the new bytes. minutesAgo backdates the signing time;
   * for example, 180 sets it three hours before now. A null policy sets none, and a null visible
   * gives an invisible field.
   */
  static byte[] sign(byte[] pdf, SignaturePolicyIdentifier policy, int minutesAgo, VisibleSignature visible) throws Exception {
    PAdESContainer container = read(pdf);
    PAdESSignature signature = (PAdESSignature) container.createSignature(certificate);
    if (policy != null)
      signature.setSignaturePolicy(policy);
    Calendar signingTime = Calendar.getInstance();
    signingTime.add(Calendar.MINUTE, -minutesAgo);
    signature.setSigningTime(signingTime);
    signature.setVisibleSignature(visible);
    signature.sign(signer);
    return write(container);
  }

  static PAdESSignature signature(PAdESContainer container, int index) {
    return (PAdESSignature) container.getSignatures().get(index);
  }

  /**
   * Upgrades the newest signature and returns a container read again. Document timestamps added by
   * the upgrade show up as signatures only after that reread.
   */
  static PAdESContainer upgradeLast(PAdESContainer container, SignatureType type) throws Exception {
    signature(container, container.getSignatures().size() - 1).upgrade(type);
    return read(write(container));
  }

  /**
   * Keeps the message of the last detail from checkerClass. If that checker added no detail,
   * message stays null and the comparison fails.
   */
  static void assertDetail(E_KEYS expected, SignatureValidationResult result, Class checkerClass) {
    String message = null;
    for (ValidationResultDetail detail : result.getDetails()) {
      if (detail.getCheckerClass() == checkerClass)
        message = detail.getCheckMessage();
    }
    assertEquals(CMSSignatureI18n.getMsg(expected), message);
  }

  @Test
  public void detectsPdf() throws Exception {
    // Detection reads the content itself: generated PDF bytes pass and plain text fails.
    assertTrue(new PAdESContainer().isSignatureContainer(new ByteArrayInputStream(unsignedPdf())));
    assertFalse(new PAdESContainer().isSignatureContainer(new ByteArrayInputStream("not a PDF".getBytes())));
  }

  @Test
  public void signsTwiceAndReadsBack() throws Exception {
    // The first signature carries P4 and a box on page 1. The second signs those signed bytes with
    // neither, as an incremental revision.
    byte[] once = sign(unsignedPdf(), P4, 0, new VisibleSignature(1, new Rectangle(36, 700, 236, 780)));
    PAdESContainer container = read(sign(once, null, 0, null));

    assertEquals(2, container.getSignatures().size());
    PAdESSignature first = signature(container, 0);
    PAdESSignature second = signature(container, 1);
    // Field names come from getNewSigName and count up in signing order.
    assertEquals("Signature1", first.getPdfFieldName());
    assertEquals("Signature2", second.getPdfFieldName());
    assertArrayEquals(certificate.getObject().getEncoded(), second.getSignerCertificate().getObject().getEncoded());
    // A signing time of now must read back within one minute.
    assertTrue(Math.abs(first.getSigningTime().getTimeInMillis() - System.currentTimeMillis()) < 60000);
    // Nothing has been timestamped yet, so both signatures are ES_BES.
    assertEquals(SignatureType.ES_BES, first.getSignatureType());
    assertEquals(SignatureType.ES_BES, second.getSignatureType());
    assertArrayEquals(P4_POLICY, first.getSignaturePolicy().getPolicyId().getValue());
    assertNull(second.getSignaturePolicy());
    assertFalse(first.isTimestamp() || second.isTimestamp());
  }

  @Test
  public void verifiesSignatureOverItsRange() throws Exception {
    byte[] pdf = sign(unsignedPdf(), null, 0, null);
    assertEquals(ValidationResultType.VALID, signature(read(pdf), 0).verify().getType());

    // Byte 12 lies in the first signed range near the file start. After the bit flip the file
    // still reads, but the digest no longer matches.
    pdf[12] ^= 1;
    assertEquals(ValidationResultType.INVALID, signature(read(pdf), 0).verify().getType());
  }

  @Test
  public void verifiesAllSignatures() throws Exception {
    // Two nested signatures: both must be reported, and the container's overall type must be
    // VALID.
    ContainerValidationResult result = read(sign(sign(unsignedPdf(), null, 0, null), null, 0, null)).verifyAll();
    assertEquals(2, result.getSignatureValidationResults().size());
    assertEquals(ValidationResultType.VALID, result.getType());
  }

  @Test
  public void checkersRefuseWhatTheProfilesForbid() throws Exception {
    // A plain ES_BES under P4 draws the missing signature timestamp message, and the revocation
    // matcher fails without a DSS.
    SignatureValidationResult result = signature(read(sign(unsignedPdf(), P4, 0, null)), 0).verify();
    assertDetail(E_KEYS.SIGNATURE_TS_NOT_FOUND, result, PadesTurkishProfileAttributesChecker.class);
    assertDetail(E_KEYS.PROFILE_REVOCATION_VALUE_MATCHER_CHECKER_UNSUCCESSFUL, result, PadesProfileRevocationValueMatcherChecker.class);

    // The same P4 OID with a SHA-1 policy digest of 20 bytes draws the not-SHA-256 message.
    SignaturePolicyIdentifier sha1 = new SignaturePolicyIdentifier(P4_POLICY, DigestAlg.SHA1, new byte[20]);
    result = signature(read(sign(unsignedPdf(), sha1, 0, null)), 0).verify();
    assertDetail(E_KEYS.PROFILE_POLICY_HASH_NOT_SHA256, result, PadesTurkishProfileAttributesChecker.class);

    // The second signature's signing time is set 180 minutes back, which SignatureTimeChecker
    // rejects.
    result = signature(read(sign(sign(unsignedPdf(), null, 0, null), null, 180, null)), 1).verify();
    assertDetail(E_KEYS.SIGNING_TIME_CHECKER_UNSUCCESSFUL, result, SignatureTimeChecker.class);
  }

  @Test
  public void upgradesToLongTermLevels() throws Exception {
    // ES_T adds a document timestamp, read back as signature 1. Its signing time equals the
    // document timestamp time reported by signature 0.
    PAdESContainer container = upgradeLast(read(sign(unsignedPdf(), P4, 0, null)), SignatureType.ES_T);
    assertTrue(signature(container, 1).isTimestamp());
    assertEquals(SignatureType.ES_T, signature(container, 0).getSignatureType());
    assertEquals(signature(container, 1).getSigningTime(), signature(container, 0).getDocTimeStampTime());
    // verbose is static, so it is switched off again right after this single read.
    PAdESContainer.verbose = true;
    assertEquals(SignatureType.ES_T, signature(read(write(container)), 0).getSignatureType());
    PAdESContainer.verbose = false;

    // Going from ES_T to ES_XL adds only validation data. The DSS must hold at least two
    // certificates, one CRL and one OCSP response, and the signature must then verify as VALID.
    container = upgradeLast(container, SignatureType.ES_XL);
    assertEquals(SignatureType.ES_XL, signature(container, 0).getSignatureType());
    CertValidationValues values = signature(container, 0).getCertValidationValues();
    assertTrue(values.getCertificates().size() >= 2 && values.getCRLs().size() >= 1 && values.getOCSPResponses().size() >= 1);
    assertEquals(ValidationResultType.VALID, signature(container, 0).verify().getType());

    // A P3 signature goes straight from ES_BES to ES_XL, with data and a timestamp in one
    // revision, and must also verify.
    SignaturePolicyIdentifier p3 = new SignaturePolicyIdentifier(new int[] {2, 16, 792, 1, 61, 0, 1, 5070, 3, 2, 1}, DigestAlg.SHA256, new byte[32]);
    PAdESContainer p3Container = upgradeLast(read(sign(unsignedPdf(), p3, 0, null)), SignatureType.ES_XL);
    assertEquals(ValidationResultType.VALID, signature(p3Container, 0).verify().getType());

    // Going from ES_XL to ES_A adds document timestamp 2, and addArchiveTimestamp on it adds
    // timestamp 3. That gives four signatures, with two archive timestamps seen by the original.
    container = upgradeLast(container, SignatureType.ES_A);
    signature(container, 2).addArchiveTimestamp();
    container = read(write(container));
    assertEquals(4, container.getSignatures().size());
    assertEquals(SignatureType.ES_A, signature(container, 0).getSignatureType());
    assertEquals(2, signature(container, 0).getTimestampInfo(TimestampType.ARCHIVE_TIMESTAMP).size());
    assertEquals(ValidationResultType.VALID, container.verifyAll().getType());
  }

  @Test
  public void upgradeRefusesEarlierSignaturesAndLateTimestamps() throws Exception {
    try {
      // Signature 0 has a later signature after it, so upgrading it must throw
      // NotSupportedException.
      signature(read(sign(sign(unsignedPdf(), null, 0, null), null, 0, null)), 0).upgrade(SignatureType.ES_T);
      fail();
    }
    catch (NotSupportedException expected) {
    }

    // A gap of 126 minutes between signing and the ES_T timestamp draws the two-hour message; a
    // gap of 123 minutes passes the Turkish profile check.
    PAdESContainer late = upgradeLast(read(sign(unsignedPdf(), P4, 126, null)), SignatureType.ES_T);
    assertDetail(E_KEYS.TS_TIME_NOT_AFTER_2H, signature(late, 0).verify(), PadesTurkishProfileAttributesChecker.class);
    PAdESContainer inTime = upgradeLast(read(sign(unsignedPdf(), P4, 123, null)), SignatureType.ES_T);
    assertDetail(E_KEYS.TURKISH_PROFILE_ATTRIBUTES_CHECKER_SUCCESSFUL, signature(inTime, 0).verify(), PadesTurkishProfileAttributesChecker.class);
  }
}
