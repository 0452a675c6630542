// Stands in for the signature API's result of verifying every signature of a container.
package tr.gov.norverix.uekae.esya.api.signature;

import java.util.LinkedHashMap;
import java.util.Map;

public class ContainerValidationResult {
  private final Map<Signature, SignatureValidationResult> results = new LinkedHashMap<Signature, SignatureValidationResult>();

  public void addResult(Signature signature, SignatureValidationResult result) {
    results.put(signature, result);
  }

  public Map<Signature, SignatureValidationResult> getSignatureValidationResults() {
    return results;
  }

  public ValidationResultType getType() {
    for (SignatureValidationResult result : results.values()) {
      if (result.getType() == ValidationResultType.INVALID)
        return ValidationResultType.INVALID;
    }
    return ValidationResultType.VALID;
  }
}
