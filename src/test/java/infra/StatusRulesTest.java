/*
 * Checks how statuses roll up: from checks to a Test, from tests to a Suite, and from suites to a
 * RunResult. Tests and suites are parsed from JSON with Helper.fromJson and run through a shell
 * command that exits with the number it reads, so the input line alone decides pass or fail.
 * Generate mode is switched on through the static Setup.setGenerate, and resetSetup installs a
 * fresh Setup after every test so that mode does not leak into the next one.
 */
package infra;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The program under test reads a number and exits with it; its files go to Tests/ under the
 * working directory.
 */
public class StatusRulesTest {
    /**
     * PASS feeds 0, so the exit code matches the expected 0; FAIL feeds 1 against the same
     * expectation.
     */
    private static final String PASS = "{\"input\": \"0\\n\", \"code_check\": {\"type\": \"equals\", \"expected\": 0}}";
    private static final String FAIL = "{\"input\": \"1\\n\", \"code_check\": {\"type\": \"equals\", \"expected\": 0}}";

    @TempDir
    Path dir;

    @AfterEach
    void resetSetup() {
        // Setup is held statically, so without this reset a generate flag set in one test would
        // change every later one.
        Setup.readFrom(new Setup());
    }

    @Test
    void testStatusFollowsItsChecks() throws Exception {
        infra.Test passed = run(PASS);
        assertEquals(Status.passed, passed.getStatus());
        // Three checks pass although only code_check is given, so the output and error checks left
        // out of the JSON are counted as passed too.
        assertEquals(3, passed.getPassedChecks());

        infra.Test failed = run(FAIL);
        assertEquals(Status.failed, failed.getStatus());
        // Only the code check fails for input 1, giving a count of 1.
        assertEquals(1, failed.getFailedChecks());

        // Skipped checks count for nothing, so the test stays not checked; a status in the JSON is
        // not read.
        infra.Test unchecked = run("{\"status\": \"passed\", \"input\": \"0\\n\", \"code_check\": {\"type\": \"print\"}, "
                + "\"output_check\": {\"type\": \"not_equals\"}, \"error_check\": {\"type\": \"not_equals\"}}");
        assertEquals(Status.not_checked, unchecked.getStatus());

        // A test marked skip is reported as skipped without needing any input or checks.
        assertEquals(Status.skipped, run("{\"skip\": true}").getStatus());
        // An empty test object throws TestException instead of getting a status.
        assertThrows(TestException.class, () -> run("{}"));
    }

    @Test
    void generatedTestRecordsItsResults() throws Exception {
        Setup.setGenerate(true);
        // No checks are given; in generate mode the test records what it saw instead of comparing.
        infra.Test test = run("{\"input\": \"4\\n\"}");

        assertEquals(Status.generated, test.getStatus());
        // The recorded expected code is 4, the number the command read and exited with, and the
        // expected output is empty because nothing was printed.
        assertEquals(4, test.getCodeCheck().getExpected());
        assertEquals("", test.getOutputCheck().getExpected());
    }

    @Test
    void suiteStatusFollowsItsTests() throws Exception {
        // One passing and one failing test make the suite fail.
        Suite mixed = suite("\"runnable\": \"prog\"", PASS, FAIL);
        assertEquals(Status.failed, mixed.getStatus());
        assertEquals(1, mixed.getPassedCount());
        assertEquals(1, mixed.getFailedCount());

        assertEquals(Status.passed, suite("\"runnable\": \"prog\"", PASS).getStatus());

        // In a suite whose only test is skipped, the suite stays not_checked rather than becoming
        // skipped.
        Suite allSkipped = suite("\"runnable\": \"prog\"", "{\"skip\": true}");
        assertEquals(Status.not_checked, allSkipped.getStatus());
        assertEquals(1, allSkipped.getSkippedCount());

        // With no runnable the suite is skipped with a message, and its tests are marked skipped
        // as well.
        Suite noRunnable = suite("\"name\": \"x\"", PASS);
        assertEquals(Status.skipped, noRunnable.getStatus());
        assertEquals("Runnable file is not specified, skipping.", noRunnable.getMessage());
        assertEquals(Status.skipped, noRunnable.getTests().get(0).getStatus());

        Setup.setGenerate(true);
        assertEquals(Status.generated, suite("\"runnable\": \"prog\"", PASS).getStatus());
        // The skip flag outranks generate mode.
        assertEquals(Status.skipped, suite("\"runnable\": \"prog\", \"skip\": true", PASS).getStatus());
    }

    @Test
    void runStatusFollowsTheCounts() {
        // With no suites processed the run stays not_checked.
        assertEquals(Status.not_checked, result().getStatus());
        // One failure in any suite makes the whole run fail.
        assertEquals(Status.failed, result(counted(2, 0, 0), counted(0, 1, 0)).getStatus());
        // Unlike a suite, a run whose only tests were skipped is itself skipped.
        assertEquals(Status.skipped, result(counted(0, 0, 2)).getStatus());
        // One passed and one skipped test still give passed.
        assertEquals(Status.passed, result(counted(1, 0, 1)).getStatus());
        Setup.setGenerate(true);
        assertEquals(Status.generated, result(counted(1, 0, 0)).getStatus());
    }

    private infra.Test run(String json) throws Exception {
        infra.Test test = Helper.fromJson(json, infra.Test.class);
        test.setSuite(new Suite());
        // The command reads one line and exits with it, so the test input sets the exit code.
        test.run(List.of("sh", "-c", "read n; exit $n"));
        return test;
    }

    private Suite suite(String fields, String... tests) throws Exception {
        // The runnable prog is written into the folder passed to suite.run, and the pre_args value
        // "sh" runs it as a shell script.
        Files.writeString(dir.resolve("prog"), "read n; exit $n\n");
        Suite suite = Helper.fromJson("{" + fields + ", \"pre_args\": [\"sh\"], \"tests\": ["
                + String.join(", ", tests) + "]}", Suite.class);
        Printer.initColors();
        suite.run(dir.toString());
        return suite;
    }

    private static Suite counted(int passed, int failed, int skipped) {
        Suite suite = new Suite();
        // The test list holds only nulls; its size is the sum of the three counts, and only that
        // size and the counts are set.
        suite.setTests(new ArrayList<>(Collections.nCopies(passed + failed + skipped, (infra.Test) null)));
        suite.setPassedCount(passed);
        suite.setFailedCount(failed);
        suite.setSkippedCount(skipped);
        return suite;
    }

    /**
     * Folds each suite into one RunResult in the given order through processSuite.
     */
    private static RunResult result(Suite... suites) {
        RunResult result = new RunResult();
        for (Suite suite : suites) {
            result.processSuite(suite);
        }
        return result;
    }
}
