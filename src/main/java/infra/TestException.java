/*
 * Checked exception carrying a message for a test or command failure.
 */
package infra;

public class TestException extends Exception {
    public TestException(String message) {
        super(message);
    }
}
