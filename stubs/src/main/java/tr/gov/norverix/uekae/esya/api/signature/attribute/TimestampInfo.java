// Stands in for the signature API's view of one timestamp.
package tr.gov.norverix.uekae.esya.api.signature.attribute;

import tr.gov.norverix.uekae.esya.api.asn.pkixtsp.ETSTInfo;

public interface TimestampInfo {
  ETSTInfo getTSTInfo();
}
