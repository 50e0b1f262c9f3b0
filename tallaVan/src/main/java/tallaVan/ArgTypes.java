/*
 * Integer codes for argument kinds. Values 0 to 15 fit in the low four bits read by TYPEMASK,
 * while LINE, ARC, CIRCLE and OTHER are single bits 9, 10, 11 and 8, gathered by SHAPEMASK (3840).
 * For example, LINE|LENGTH is 516, which gives 4 and 512 under the two masks.
 */
package tallaVan;

public interface ArgTypes
{
  public static final int NONE = 0;
  public static final int POINT2D = 1;
  public static final int RADIUS = 2;
  public static final int DIAMETER = 3;
  public static final int LENGTH = 4;
  public static final int VERTICAL = 5;
  public static final int HORIZONTAL = 6;
  public static final int ANGLE = 7;
  public static final int DANGLE = 8;
  public static final int PARALLEL = 9;
  public static final int EXTENDSTO = 10;
  public static final int ORTHOGONALTO = 11;
  public static final int TANGENTTO = 12;
  public static final int SHAPE = 13;
  public static final int NUMBEROF = 14;
  public static final int PERCENTAGE = 15;
  public static final int LINE = 1<<9;
  public static final int ARC = 1<<10;
  public static final int CIRCLE = 1<<11;
  public static final int OTHER = 1<<8;
  public static final int SHAPEMASK = LINE | ARC | CIRCLE | OTHER;
  public static final int TYPEMASK = 15;
}
