/*
 * Exercises CodeCheck and FileCheck across the CheckType values, reading each check's status and
 * message afterwards. Code checks are built and run in one step by the code helper. File checks
 * are built by file and then given paths of files written into a fresh JUnit temporary folder. The
 * equals case also attaches a Test that has a Suite, because the diff arguments set on that test
 * change the outcome.
 */
package infra;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

public class ChecksTest {
    @TempDir
    Path dir;

    @Test
    void codeCheckOutcomes() {
        // The none type passes even though the actual code 2 differs from the expected 1.
        assertEquals(Status.passed, code(CheckType.none, 1, 2, null).getStatus());
        assertEquals(Status.passed, code(CheckType.equals, 3, 3, null).getStatus());
        CodeCheck wrong = code(CheckType.equals, 3, 4, null);
        assertEquals(Status.failed, wrong.getStatus());
        // On an equals mismatch the message names the actual code first and the expected code
        // second.
        assertEquals("Actual return code is [4], and not the expected [3]", wrong.getMessage());
        // not_equals compares against data, not expected.
        assertEquals(Status.passed, code(CheckType.not_equals, 1, 1, 0).getStatus());
        // Here actual 0 equals data 0, so not_equals fails.
        assertEquals(Status.failed, code(CheckType.not_equals, 1, 0, 0).getStatus());
        // A code check of type print is skipped, whereas a file check of type print passes.
        assertEquals(Status.skipped, code(CheckType.print, 0, 0, null).getStatus());
    }

    @Test
    void equalsRunsDiffWithTheCheckOrTestArguments() throws Exception {
        infra.Test test = new infra.Test();
        test.setSuite(new Suite());
        FileCheck check = file(CheckType.equals, null);
        check.setTest(test);

        // The expected file has two spaces where the user file has one, so plain diff reports a
        // difference, the check fails, and the kept diff process exits with 1, diff's code for
        // differing files.
        check.check("output", write("exp", "a  b\n"), write("usr", "a b\n"));
        assertEquals(Status.failed, check.getStatus());
        assertEquals("Diff for output came back false.", check.getMessage());
        assertEquals(1, check.getDiff().exitValue());

        // Diff's -b option ignores changes in the amount of whitespace, so the same two files now
        // pass; the arguments set on the test reach diff.
        test.setDiffArgs(List.of("-b"));
        check.check("output", dir.resolve("exp").toString(), dir.resolve("usr").toString());
        assertEquals(Status.passed, check.getStatus());
    }

    @Test
    void fileCheckOutcomes() throws Exception {
        String empty = write("empty", "");
        String text = write("text", "hello world\n");

        FileCheck exists = file(CheckType.exists, null);
        // The expected path is null because exists looks only at the user's file; an empty file
        // counts as not existing.
        exists.check("error", null, empty);
        assertEquals(Status.failed, exists.getStatus());
        assertEquals("Actual error was supposed to exist, but was empty.", exists.getMessage());
        // A missing file throws IOException instead of leaving a failed status.
        assertThrows(IOException.class, () -> file(CheckType.exists, null).check("error", null, text + ".missing"));

        FileCheck contains = file(CheckType.contains, "bye");
        contains.check("output", null, text);
        assertEquals(Status.failed, contains.getStatus());
        assertEquals("Actual output did not contain data string.", contains.getMessage());
        assertEquals(Status.passed, check(file(CheckType.contains, "world"), text));
        // Contains with no data string throws TestException rather than reporting a status.
        assertThrows(TestException.class, () -> file(CheckType.contains, null).check("output", null, text));

        // print never fails, but keeps what the program printed for the report.
        FileCheck print = file(CheckType.print, null);
        assertEquals(Status.passed, check(print, text));
        assertEquals("hello world\n", print.getActual());

        // For a file check, not_equals is skipped rather than compared.
        assertEquals(Status.skipped, check(file(CheckType.not_equals, null), text));
    }

    /**
     * Runs check() before returning, so callers only read the outcome; data matters only to
     * not_equals.
     */
    private static CodeCheck code(CheckType type, Integer expected, Integer actual, Integer data) {
        CodeCheck check = new CodeCheck();
        check.setType(type);
        check.setExpected(expected);
        check.setActual(actual);
        check.setData(data);
        check.check();
        return check;
    }

    private static FileCheck file(CheckType type, String data) {
        FileCheck check = new FileCheck();
        check.setType(type);
        check.setData(data);
        return check;
    }

    /**
     * Passes a null expected file, so it only fits check types that ignore the expected output.
     */
    private static Status check(FileCheck check, String usrFile) throws Exception {
        check.check("output", null, usrFile);
        return check.getStatus();
    }

    /**
     * Returns the path of the new file as a string; writing the same name again replaces the
     * earlier content.
     */
    private String write(String name, String text) throws IOException {
        return Files.writeString(dir.resolve(name), text).toString();
    }
}
