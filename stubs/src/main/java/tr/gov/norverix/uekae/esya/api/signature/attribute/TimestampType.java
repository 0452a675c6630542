// Stands in for the signature API's kinds of timestamp.
package tr.gov.norverix.uekae.esya.api.signature.attribute;

public enum TimestampType {
  SIGNATURE_TIMESTAMP, ARCHIVE_TIMESTAMP
}
