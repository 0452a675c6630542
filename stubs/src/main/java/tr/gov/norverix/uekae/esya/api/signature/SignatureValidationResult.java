// Stands in for the signature API's result of one signature's verification.
package tr.gov.norverix.uekae.esya.api.signature;

import java.util.ArrayList;
import java.util.List;

public class SignatureValidationResult {
  private final ValidationResultType type;
  private final String message;
  private final List<ValidationResultDetail> details = new ArrayList<ValidationResultDetail>();

  public SignatureValidationResult(ValidationResultType type, String message) {
    this.type = type;
    this.message = message;
  }

  public void addDetail(ValidationResultDetail detail) {
    details.add(detail);
  }

  public List<ValidationResultDetail> getDetails() {
    return details;
  }

  public String getMessage() {
    return message;
  }

  public ValidationResultType getType() {
    for (ValidationResultDetail detail : details) {
      if (detail.getResultType() == ValidationResultType.INVALID)
        return ValidationResultType.INVALID;
    }
    return type;
  }
}
