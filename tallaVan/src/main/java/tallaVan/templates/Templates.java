package tallaVan.templates;

/**
 * Anchor class of the document templates and default fill patterns in this package: they are loaded relative to it.
 */
public class Templates
{
}
