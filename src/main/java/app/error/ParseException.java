/*
 * Checked exception with no message or state; only its type conveys the failure.
 */
package app.error;

public class ParseException extends Exception {
}
