/*
 * Checked exception that carries nothing but a message string.
 */
package tallaVan;

class ExpressionException extends Exception {
	ExpressionException(String message) {
		super(message);
	}
}
