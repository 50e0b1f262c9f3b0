package tallaVan.icons;

/**
 * Anchor class of the icon and cursor images in this package: they are loaded relative to it.
 */
public class Icons
{ public static Class clss = Icons.class;
}
