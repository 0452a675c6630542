/*
 * Signs a PDF end to end and prints how each of its signatures validates. main checks that the
 * input is a PDF. A local certificate authority issues the key and gives the timestamp address.
 * main then signs under the P4 policy, upgrades to ES_A and writes the output. It reads the
 * written file into a new container and prints each signature's result and details. The authority
 * is stopped in finally whether or not signing succeeds.
 */
package tr.gov.norverix.uekae.esya.api.pades.example;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.util.Map;

import tr.gov.norverix.uekae.esya.api.asn.x509.ECertificate;
import tr.gov.norverix.uekae.esya.api.common.crypto.BaseSigner;
import tr.gov.norverix.uekae.esya.api.crypto.alg.DigestAlg;
import tr.gov.norverix.uekae.esya.api.pades.PAdESContainer;
import tr.gov.norverix.uekae.esya.api.pades.PAdESSignature;
import tr.gov.norverix.uekae.esya.api.signature.Context;
import tr.gov.norverix.uekae.esya.api.signature.Signature;
import tr.gov.norverix.uekae.esya.api.signature.SignatureType;
import tr.gov.norverix.uekae.esya.api.signature.SignatureValidationResult;
import tr.gov.norverix.uekae.esya.api.signature.ValidationResultDetail;
import tr.gov.norverix.uekae.esya.api.signature.attribute.SignaturePolicyIdentifier;
import tr.gov.norverix.uekae.esya.stubs.LocalCertificateAuthority;

/** Arguments: the input PDF and the output path. */
public class PAdESExample {
  public static void main(String[] args) throws Exception {
    File input = new File(args[0]);
    // The && short-circuits, so a path that is not a file exits before any stream is opened on it.
    if (!input.isFile() || !new PAdESContainer().isSignatureContainer(new FileInputStream(input))) {
      System.err.println("Not a PDF: " + input);
      System.exit(1);
    }
    LocalCertificateAuthority authority = new LocalCertificateAuthority();
    try {
      // The issued entry holds both the private key that signs and the certificate the signature
      // names as signer.
      KeyStore.PrivateKeyEntry key = authority.issue("Example Signer");
      Context context = new Context();
      // The upgrader reads this address from the container's context when it adds document
      // timestamps.
      context.setTimestampAddress(authority.getTimestampAddress());
      PAdESContainer container = new PAdESContainer(context);
      container.read(new FileInputStream(input));
      // The API's certificate type is rebuilt from the JCA certificate's DER encoding.
      PAdESSignature signature = (PAdESSignature) container.createSignature(new ECertificate(key.getCertificate().getEncoded()));
      // the P4 policy; its digest stands for the digest of the policy document
      signature.setSignaturePolicy(new SignaturePolicyIdentifier(new int[] {2, 16, 792, 1, 61, 0, 1, 5070, 3, 3, 1},
          DigestAlg.SHA256, new byte[32]));
      signature.sign(signer(key.getPrivateKey()));
      // From ES_BES this adds validation data with a document timestamp, then a second timestamp,
      // each as its own revision.
      signature.upgrade(SignatureType.ES_A);
      FileOutputStream output = new FileOutputStream(args[1]);
      container.write(output);
      output.close();

      // A fresh container over the written file, so validation sees what was saved rather than the
      // in-memory state.
      PAdESContainer written = new PAdESContainer(context);
      written.read(new FileInputStream(args[1]));
      for (Map.Entry<Signature, SignatureValidationResult> entry : written.verifyAll().getSignatureValidationResults().entrySet()) {
        PAdESSignature each = (PAdESSignature) entry.getKey();
        System.out.println(each.getPdfFieldName() + " " + each.getSignatureType() + " " + each.getSigningTime().getTime()
            + ": " + entry.getValue().getType() + ", " + entry.getValue().getMessage());
        for (ValidationResultDetail detail : entry.getValue().getDetails()) {
          System.out.println("  " + detail.getCheckName() + ": " + detail.getCheckMessage() + " " + detail.getResultType());
        }
      }
    }
    finally {
      authority.stop();
    }
  }

  /** The caller's signer: SHA-256 with RSA over its own key. */
  public static BaseSigner signer(final PrivateKey key) {
    // A new JCA Signature object on every call, so calls share no digest state.
    return new BaseSigner() {
      public byte[] sign(byte[] data) throws GeneralSecurityException {
        // initSign throws InvalidKeyException unless the key is an RSA key.
        java.security.Signature rsa = java.security.Signature.getInstance("SHA256withRSA");
        rsa.initSign(key);
        rsa.update(data);
        return rsa.sign();
      }
    };
  }
}
