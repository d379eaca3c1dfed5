/*
 * Declares an empty class that does not extend any exception type.
 */
package exception;

public class LogTrackingException {
}
