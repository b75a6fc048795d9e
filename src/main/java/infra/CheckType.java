/*
 * Kinds of comparison a Check can be configured to perform.
 */
package infra;

public enum CheckType
{
    none,
    equals,
    exists,
    contains,
    not_equals,
    print
}
