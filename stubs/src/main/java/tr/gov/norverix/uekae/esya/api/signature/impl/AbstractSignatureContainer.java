// Stands in for the signature API's base of every signature container.
package tr.gov.norverix.uekae.esya.api.signature.impl;

import java.util.ArrayList;
import java.util.List;

import tr.gov.norverix.uekae.esya.api.signature.ContainerValidationResult;
import tr.gov.norverix.uekae.esya.api.signature.Signature;
import tr.gov.norverix.uekae.esya.api.signature.SignatureContainer;
import tr.gov.norverix.uekae.esya.api.signature.SignatureException;
import tr.gov.norverix.uekae.esya.api.signature.SignatureRuntimeException;

public abstract class AbstractSignatureContainer implements SignatureContainer {
  protected List<Signature> rootSignatures = new ArrayList<Signature>();

  public ContainerValidationResult verifyAll() {
    ContainerValidationResult result = new ContainerValidationResult();
    try {
      for (Signature signature : rootSignatures) {
        result.addResult(signature, signature.verify());
      }
    }
    catch (SignatureException e) {
      throw new SignatureRuntimeException(e);
    }
    return result;
  }
}
