/*
 * Packs a line color and width into one integer code and back. Bits 7, 6 and 5 hold red, green and
 * blue as on/off, and the low bits hold a one-based index into eight millimetre widths.
 */
package tallaVan;

import jApp.Unit;

import java.awt.Color;

public class DXFParameters {
  private double widths[] = { 0.18, 0.25, 0.35, 0.50, 0.70, 1.00, 1.50, 2.00 };
  
  public DXFParameters() {
  }
  
  public double ACI2Width(int aci) {
    aci = (aci & 31)-1;
    aci %= widths.length;
    return Unit.MM.convertFrom(widths[aci]);
  }
  
  public Color ACI2Color(int aci) {
    return new Color(255*((aci>>7)&1), 255*((aci>>6)&1), 255*((aci>>5)&1));
  }
  
  /**
   * Channels above 127 count as on, and the first nearest width wins, so red at 0.5 mm gives 128+4
   * = 132.
   */
  public int ColorWidth2ACI(Color color, double width) {
    int red = (color.getRed()>127)?1:0;
    int green = (color.getGreen()>127)?1:0;
    int blue = (color.getBlue()>127)?1:0;
    width = Unit.MM.convertTo(width);
    int w = 0;
    double err = Double.MAX_VALUE;
    for (int i=0; i<8; ++i) {
      double te = Math.abs(widths[i] - width); // TODO: UCS
      if (te<err) { err=te; w=i; }
    }
    // width index is stored one-based in the low bits, as ACI2Width expects
    return (red<<7)+(green<<6)+(blue<<5)+(w+1);
  }
}
