/*
 * Standalone entry point that prints a fixed greeting to standard output.
 */
package tallaVan;

public class Hello {
    public static void main(String[] args) {
        System.out.println("Hello world!");
    }
}
