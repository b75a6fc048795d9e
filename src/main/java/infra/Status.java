/*
 * Possible outcomes of a check, test, suite or whole run.
 */
package infra;

public enum Status
{
    passed,
    failed,
    generated,
    skipped,
    not_checked;
}
