/*
 * Checks an integer return code by type: equals compares actual to expected, not_equals requires
 * actual to differ from data, none passes, and any other type is skipped with a message.
 */
package infra;

import static infra.Printer.prm;

public class CodeCheck extends Check<Integer>
{
    public void check()
    {
        switch (type)
        {
            case none:
                break;
            case equals:
                // Actual must be set before check runs, since equals is called on it; a null
                // expected simply fails.
                if (!actual.equals(expected))
                {
                    fail("Actual return code is " + prm(actual) + ", and not the expected " + prm(expected));
                    return;
                }
                break;
            case not_equals:
                if (actual.equals(data))
                {
                    fail("Actual return code is " + prm(actual) + ", and was supposed to be different from " + prm(data));
                    return;
                }
                break;
            default:
                skip("Please note: code check is of type " + prm(type) + ", check skipped.");
                return;
        }

        pass();
    }
}
