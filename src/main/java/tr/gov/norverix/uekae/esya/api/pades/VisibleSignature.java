/*
 * Where a visible signature is drawn: a page number, counted from 1 as iText does, and the
 * rectangle on that page.
 */
package tr.gov.norverix.uekae.esya.api.pades;

import com.itextpdf.text.Rectangle;

public class VisibleSignature {
  private final int page;
  private final Rectangle box;

  public VisibleSignature(int page, Rectangle box) {
    this.page = page;
    this.box = box;
  }

  public int getPage() {
    return page;
  }

  public Rectangle getBox() {
    return box;
  }
}
