// Stands in for the certificate validation module's status of one certificate, judged on the validation values given.
package tr.gov.norverix.uekae.esya.api.certificate.validation.check.certificate;

import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.cert.X509CRLHolder;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.bouncycastle.cert.ocsp.CertificateStatus;
import org.bouncycastle.cert.ocsp.SingleResp;
import org.bouncycastle.operator.ContentVerifierProvider;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;

import tr.gov.norverix.uekae.esya.api.asn.x509.ECertificate;
import tr.gov.norverix.uekae.esya.api.certificate.validation.check.crl.CRLStatus;
import tr.gov.norverix.uekae.esya.api.certificate.validation.check.crl.CRLStatusInfo;
import tr.gov.norverix.uekae.esya.api.certificate.validation.check.ocsp.OCSPResponseStatusInfo;
import tr.gov.norverix.uekae.esya.api.certificate.validation.check.ocsp.OCSPResponseStatusInfo.OCSPResponseStatus;
import tr.gov.norverix.uekae.esya.api.signature.SignatureRuntimeException;
import tr.gov.norverix.uekae.esya.api.signature.attribute.CertValidationValues;

public class CertificateStatusInfo {
  private final List<CRLStatusInfo> crlInfos = new ArrayList<CRLStatusInfo>();
  private final List<OCSPResponseStatusInfo> ocspResponseInfos = new ArrayList<OCSPResponseStatusInfo>();

  public CertificateStatusInfo(ECertificate certificate, CertValidationValues values) {
    if (values == null)
      return;
    X509CertificateHolder holder = certificate.getObject();
    try {
      ContentVerifierProvider issuerKey = null;
      for (ECertificate candidate : values.getCertificates()) {
        if (candidate.getObject().getSubject().equals(holder.getIssuer()))
          issuerKey = new JcaContentVerifierProviderBuilder().build(candidate.getObject());
      }
      for (X509CRLHolder crl : values.getCRLs()) {
        if (crl.getIssuer().equals(holder.getIssuer())) {
          boolean verified = issuerKey != null && crl.isSignatureValid(issuerKey);
          crlInfos.add(new CRLStatusInfo(verified ? CRLStatus.VALID : CRLStatus.INVALID));
        }
      }
      for (BasicOCSPResp response : values.getOCSPResponses()) {
        for (SingleResp single : response.getResponses()) {
          if (single.getCertID().getSerialNumber().equals(holder.getSerialNumber())) {
            boolean good = issuerKey != null && response.isSignatureValid(issuerKey) && single.getCertStatus() == CertificateStatus.GOOD;
            ocspResponseInfos.add(new OCSPResponseStatusInfo(good ? OCSPResponseStatus.VALID : OCSPResponseStatus.INVALID));
          }
        }
      }
    }
    catch (Exception e) {
      throw new SignatureRuntimeException(e);
    }
  }

  public List<CRLStatusInfo> getCRLInfoList() {
    return crlInfos;
  }

  public List<OCSPResponseStatusInfo> getOCSPResponseInfoList() {
    return ocspResponseInfos;
  }
}
