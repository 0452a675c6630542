// Stands in for the signature API's signer, which the caller hands in: SHA-256 with RSA over the given bytes.
package tr.gov.norverix.uekae.esya.api.common.crypto;

import java.security.GeneralSecurityException;

public interface BaseSigner {
  byte[] sign(byte[] data) throws GeneralSecurityException;
}
