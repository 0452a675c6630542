// Stands in for the signature API's message bundle.
package tr.gov.norverix.uekae.esya.api.cmssignature.bundle;

import java.util.ResourceBundle;

public class CMSSignatureI18n {
  private static final ResourceBundle MESSAGES = ResourceBundle.getBundle("tr.gov.norverix.uekae.esya.api.cmssignature.bundle.messages");

  public static String getMsg(E_KEYS key) {
    return MESSAGES.getString(key.name());
  }
}
