/*
 * Holds the outcome of one check, fixed at construction: the class that ran it, the check's
 * display name, its message and its result type. Callers can pick a detail out by its checker
 * class, as the tests' assertDetail does.
 */
package tr.gov.norverix.uekae.esya.api.pades.validation;

import tr.gov.norverix.uekae.esya.api.signature.ValidationResultDetail;
import tr.gov.norverix.uekae.esya.api.signature.ValidationResultType;

public class ValidationResultDetailImpl implements ValidationResultDetail {
  private final Class checkerClass;
  private final String checkName;
  private final String checkMessage;
  private final ValidationResultType resultType;

  public ValidationResultDetailImpl(Class checkerClass, String checkName, String checkMessage, ValidationResultType resultType) {
    this.checkerClass = checkerClass;
    this.checkName = checkName;
    this.checkMessage = checkMessage;
    this.resultType = resultType;
  }

  public Class getCheckerClass() {
    return checkerClass;
  }

  public String getCheckName() {
    return checkName;
  }

  public String getCheckMessage() {
    return checkMessage;
  }

  public ValidationResultType getResultType() {
    return resultType;
  }
}
