// Stands in for the signature API's CMS signer info.
package tr.gov.norverix.uekae.esya.api.asn.cms;

import java.util.Arrays;
import java.util.List;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;

public class ESignerInfo {
  private final AttributeTable signedAttributes;

  public ESignerInfo(AttributeTable signedAttributes) {
    this.signedAttributes = signedAttributes;
  }

  public List<ASN1Encodable> getSignedAttribute(ASN1ObjectIdentifier oid) {
    Attribute attribute = signedAttributes.get(oid);
    return attribute == null ? null : Arrays.asList(attribute.getAttributeValues());
  }
}
