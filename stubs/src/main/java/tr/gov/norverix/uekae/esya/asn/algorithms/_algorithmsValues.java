// Stands in for the signature API's table of algorithm OIDs.
package tr.gov.norverix.uekae.esya.asn.algorithms;

public class _algorithmsValues {
  public static final int[] id_sha1 = {1, 3, 14, 3, 2, 26};
  public static final int[] id_sha256 = {2, 16, 840, 1, 101, 3, 4, 2, 1};
}
