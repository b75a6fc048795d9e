/*
 * Checks a program's output file by a rule chosen by type: equals runs an external diff of the
 * expected and user files and passes on exit code zero, exists requires non-empty content,
 * contains requires the data string, and none and print always pass. For exists, contains and
 * print, the user file's text is stored in actual for the report. Diff arguments come from this
 * check's own diff_args or, when those are absent, from the owning test.
 */
package infra;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.util.List;

import static infra.Printer.prm;

public class FileCheck extends Check<String>
{
    /**
     * Transient, so the diff process is kept only for inspection through getDiff and never
     * serialized.
     */
    private transient Process diff = null;

    @SerializedName("diff_args") @Expose
    private List<String> diffArgs = null;



    public void check(String name, String expFile, String usrFile)
        throws IOException, TestException
    {
        final String foundError = "Actual %s %s %s";

        switch (type)
        {
            // These types are not verified and always count as passed. Print reads the user output
            // for the report.
            case none: case print:
                if (type == CheckType.print) actual = IO.readFile(usrFile);
                break;
            case equals:
                // The exit value is read at once, so Terminal.diff must hand back a finished
                // process; Process.exitValue throws IllegalThreadStateException while it still
                // runs.
                this.diff = Terminal.diff(expFile, usrFile, getDiffArgs());
                if (diff.exitValue() != 0)
                {
                    fail("Diff for " + name + " came back false.");
                    return;
                }
                break;
            case exists:
                actual = IO.readFile(usrFile);
                if (actual.isEmpty())
                {
                    fail(String.format(foundError, name, "was supposed to exist,", "but was empty."));
                    return;
                }
                break;
            case contains:
                actual = IO.readFile(usrFile);
                // Missing data aborts the whole check with a TestException instead of recording a
                // failed status.
                if (data == null)
                {
                    throw new TestException(name + " check of type 'contains' did not receive data string.");
                }
                else if (!actual.contains(data))
                {
                    fail(String.format(foundError, name, "did not", "contain data string."));
                    return;
                }
                break;
            default:
                skip("Please note: " + prm(name) + " check is of type " + prm(type) + ", check skipped.");
                return;
        }

        pass();
    }

    public Process getDiff() { return diff; }

    public void setDiff(Process diff) { this.diff = diff; }

    public List<String> getDiffArgs()
    {
        // When this check has no own arguments, test must already be set or this throws
        // NullPointerException.
        return diffArgs == null ? test.getDiffArgs() : diffArgs;
    }

    public void setDiffArgs(List<String> diffArgs)
    {
        this.diffArgs = diffArgs;
    }
}
