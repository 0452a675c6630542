// Stands in for the outside PKI servers: a CA serving its certificate, CRL, OCSP answers and RFC 3161 timestamps on a free loopback port.
package tr.gov.norverix.uekae.esya.stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.util.Arrays;
import java.util.Date;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cert.ocsp.BasicOCSPRespBuilder;
import org.bouncycastle.cert.ocsp.CertificateID;
import org.bouncycastle.cert.ocsp.CertificateStatus;
import org.bouncycastle.cert.ocsp.OCSPReq;
import org.bouncycastle.cert.ocsp.OCSPRespBuilder;
import org.bouncycastle.cert.ocsp.Req;
import org.bouncycastle.cert.ocsp.RespID;
import org.bouncycastle.cert.ocsp.UnknownStatus;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.DigestCalculatorProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampResponseGenerator;
import org.bouncycastle.tsp.TimeStampTokenGenerator;
import org.bouncycastle.util.CollectionStore;

import tr.gov.norverix.uekae.esya.api.common.util.StreamUtil;

public class LocalCertificateAuthority {
  private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

  private final HttpServer server;
  private final String address;
  private final KeyPair caKeys = generateKeys();
  private final KeyPair tsaKeys = generateKeys();
  private final X509CertificateHolder caCertificate;
  private final X509CertificateHolder tsaCertificate;
  private final DigestCalculatorProvider digests = new JcaDigestCalculatorProviderBuilder().build();
  private final Date notBefore = new Date(System.currentTimeMillis() - DAY_MILLIS);
  private final Date notAfter = new Date(System.currentTimeMillis() + 365 * DAY_MILLIS);
  private BigInteger serial = BigInteger.ONE;

  public LocalCertificateAuthority() throws Exception {
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    address = "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    X500Name caName = new X500Name("CN=Local Test CA");
    caCertificate = new JcaX509v3CertificateBuilder(caName, nextSerial(), notBefore, notAfter, caName, caKeys.getPublic())
        .addExtension(Extension.basicConstraints, true, new BasicConstraints(true))
        .addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.keyCertSign | KeyUsage.cRLSign))
        .build(caSigner());
    tsaCertificate = certificate("Local Test TSA", tsaKeys.getPublic(), true);
    server.createContext("/", new HttpHandler() {
      public void handle(HttpExchange exchange) throws IOException {
        try {
          ByteArrayOutputStream request = new ByteArrayOutputStream();
          StreamUtil.copy(exchange.getRequestBody(), request);
          String path = exchange.getRequestURI().getPath();
          byte[] response = answer(path, request.toByteArray());
          exchange.getResponseHeaders().set("Content-Type", path.equals("/ca.cer") ? "application/pkix-cert"
              : path.equals("/ca.crl") ? "application/pkix-crl"
              : path.equals("/ocsp") ? "application/ocsp-response" : "application/timestamp-reply");
          exchange.sendResponseHeaders(200, response.length);
          exchange.getResponseBody().write(response);
        }
        catch (Exception e) {
          // Any failure, including an unknown path or a body that cannot be parsed as an OCSP or
          // timestamp request, gets a bare HTTP 500 with no body; real OCSP responders and
          // time-stamping authorities answer bad requests with an error status inside a response
          // of their own format instead.
          exchange.sendResponseHeaders(500, -1);
        }
        exchange.close();
      }
    });
    server.start();
  }

  /** A new RSA key and its certificate, which carries this CA's CRL, OCSP and caIssuers addresses. */
  public KeyStore.PrivateKeyEntry issue(String commonName) throws Exception {
    KeyPair keys = generateKeys();
    JcaX509CertificateConverter converter = new JcaX509CertificateConverter();
    return new KeyStore.PrivateKeyEntry(keys.getPrivate(), new Certificate[] {
        converter.getCertificate(certificate(commonName, keys.getPublic(), false)), converter.getCertificate(caCertificate)});
  }

  public String getTimestampAddress() {
    return address + "/tsa";
  }

  public void stop() {
    server.stop(0);
  }

  private byte[] answer(String path, byte[] request) throws Exception {
    if (path.equals("/ca.cer"))
      return caCertificate.getEncoded();
    if (path.equals("/ca.crl")) {
      // Each fetch builds a new CRL with no revoked entries and no CRL number extension, so every
      // certificate checks as unrevoked; a conforming CA's CRL carries a CRL number and lists what
      // it has revoked.
      X509v2CRLBuilder crl = new X509v2CRLBuilder(caCertificate.getSubject(), new Date());
      crl.setNextUpdate(new Date(System.currentTimeMillis() + DAY_MILLIS));
      return crl.build(caSigner()).getEncoded();
    }
    if (path.equals("/ocsp")) {
      BasicOCSPRespBuilder ocsp = new BasicOCSPRespBuilder(new RespID(caCertificate.getSubject()));
      for (Req single : new OCSPReq(request).getRequestList()) {
        // this CA revokes nothing: what it issued is good
        CertificateID id = single.getCertID();
        ocsp.addResponse(id, id.matchesIssuer(caCertificate, digests) ? CertificateStatus.GOOD : new UnknownStatus());
      }
      // No response extensions are set, so a nonce sent in the request is not copied into the
      // reply, whereas real responders usually echo it.
      return new OCSPRespBuilder().build(OCSPRespBuilder.SUCCESSFUL,
          ocsp.build(caSigner(), new X509CertificateHolder[] {caCertificate}, new Date())).getEncoded();
    }
    if (path.equals("/tsa")) {
      TimeStampTokenGenerator token = new TimeStampTokenGenerator(
          new JcaSimpleSignerInfoGeneratorBuilder().build("SHA256withRSA", tsaKeys.getPrivate(), tsaCertificate),
          digests.get(new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256)), new ASN1ObjectIdentifier("1.3.6.1.4.1.99999.1"));
      token.addCertificates(new CollectionStore<X509CertificateHolder>(Arrays.asList(tsaCertificate, caCertificate)));
      return new TimeStampResponseGenerator(token, TSPAlgorithms.ALLOWED)
          .generate(new TimeStampRequest(request), nextSerial(), new Date()).getEncoded();
    }
    throw new IOException("Not found: " + path);
  }

  private X509CertificateHolder certificate(String commonName, PublicKey key, boolean timestamping) throws Exception {
    JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(caCertificate.getSubject(), nextSerial(),
        notBefore, notAfter, new X500Name("CN=" + commonName), key);
    builder.addExtension(Extension.cRLDistributionPoints, false, new CRLDistPoint(new DistributionPoint[] {
        new DistributionPoint(new DistributionPointName(new GeneralNames(uri("/ca.crl"))), null, null)}));
    builder.addExtension(Extension.authorityInfoAccess, false, new AuthorityInformationAccess(new AccessDescription[] {
        new AccessDescription(AccessDescription.id_ad_ocsp, uri("/ocsp")),
        new AccessDescription(AccessDescription.id_ad_caIssuers, uri("/ca.cer"))}));
    if (timestamping)
      builder.addExtension(Extension.extendedKeyUsage, true, new ExtendedKeyUsage(KeyPurposeId.id_kp_timeStamping));
    else
      builder.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.digitalSignature | KeyUsage.nonRepudiation));
    return builder.build(caSigner());
  }

  private GeneralName uri(String path) {
    return new GeneralName(GeneralName.uniformResourceIdentifier, address + path);
  }

  private ContentSigner caSigner() throws Exception {
    return new JcaContentSignerBuilder("SHA256withRSA").build(caKeys.getPrivate());
  }

  private synchronized BigInteger nextSerial() {
    serial = serial.add(BigInteger.ONE);
    return serial;
  }

  private static KeyPair generateKeys() throws Exception {
    KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
    generator.initialize(2048);
    return generator.generateKeyPair();
  }
}
