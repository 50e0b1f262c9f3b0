/*
 * A package-private interface with no members.
 */
package tallaVan.elements;

interface Unimplementable {
}
