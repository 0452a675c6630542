// Stands in for the signature API's context: the data a signature covers and the timestamp server.
package tr.gov.norverix.uekae.esya.api.signature;

public class Context implements Cloneable {
  private Signable data;
  private String timestampAddress;

  public Context clone() {
    try {
      return (Context) super.clone();
    }
    catch (CloneNotSupportedException e) {
      throw new SignatureRuntimeException(e);
    }
  }

  public Signable getData() {
    return data;
  }

  public void setData(Signable data) {
    this.data = data;
  }

  public String getTimestampAddress() {
    return timestampAddress;
  }

  public void setTimestampAddress(String timestampAddress) {
    this.timestampAddress = timestampAddress;
  }
}
