/*
 * Runs main.SimpleTest end to end as a child JVM whose classpath joins the compiled classes with
 * the Gson and Commons CLI jars. Before each test, setUp builds a temporary tree: prog.sh at the
 * root, and under work a Setup.json, Base/Suites.json with one suite of two tests, and the input
 * file for the file-type test. Several tests first run with -g to record expected results under
 * work/Tests, run again, and then inspect the console text and the files written there. The helper
 * run returns stdout and stderr merged, so assertions can match messages from either stream.
 */
package main;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.apache.commons.cli.CommandLine;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Runs main.SimpleTest in a child java process, in a working folder "work" whose parent holds the
 * program under test.
 */
public class SimpleTestTest {
    /**
     * The program echoes its arguments and first input line, writes oops to stderr, and exits 2;
     * the input wait makes it sleep 5 seconds so a timeout can be hit.
     */
    private static final String PROGRAM = "read line\n"
            + "if [ \"$line\" = wait ]; then sleep 5; fi\n"
            + "echo \"$* $line\"\n"
            + "echo oops >&2\n"
            + "exit 2\n";
    /**
     * Generate mode copies prog.sh into Base and a normal run copies it into Tests; prog.sh sits
     * beside work rather than in it, and the later checks on Base/prog.sh and Tests/prog.sh show
     * the relative cp succeeds.
     */
    private static final String SETUP = "{\"title\": \"Demo\", \"unix_extension\": \".sh\", "
            + "\"generate_commands\": [\"cp prog.sh %BASE%/prog.sh\"], "
            + "\"run_commands\": [\"cp prog.sh %TESTS%/prog.sh\"]}";
    /**
     * The percent sign in the suite name must come through literally in console messages. The
     * second test has type file, so its input comes from Base/Inputs/big.txt.
     */
    private static final String SUITES = "[{\"name\": \"S at 5%\", \"runnable\": \"prog\", \"pre_args\": [\"sh\"], "
            + "\"tests\": [{\"input\": \"hi\\n\", \"cmd_args\": [\"-x\"], \"output_check\": {\"type\": \"equals\"}, "
            + "\"error_check\": {\"type\": \"contains\", \"data\": \"oops\"}, \"code_check\": {\"type\": \"equals\"}}, "
            + "{\"name\": \"big\", \"type\": \"file\", \"output_check\": {\"type\": \"equals\"}}]}]";

    @TempDir
    Path dir;
    Path work;

    @BeforeEach
    void setUp() throws Exception {
        work = dir.resolve("work");
        write("prog.sh", PROGRAM);
        write("work/Setup.json", SETUP);
        write("work/Base/Suites.json", SUITES);
        write("work/Base/Inputs/big.txt", "from file\n");
    }

    @Test
    void generateRunRecordsExpectedResults() throws Exception {
        run(work, classes(), "-g");

        assertTrue(Files.exists(work.resolve("Base/prog.sh")));
        // Each test gets a numbered folder under Tests, with files named by a step number, three
        // spaces, and a title.
        assertEquals("-x hi\n", read("Tests/1/3   Output - Expected.txt"));
        assertEquals("oops\n", read("Tests/1/5   Error - Expected.txt"));
        assertEquals("from file\n", read("Tests/2/2   Input.txt"));
        // The leading space comes from echo "$* $line" when the file test has no arguments, so $*
        // is empty.
        assertEquals(" from file\n", read("Tests/2/3   Output - Expected.txt"));
        JsonObject first = JsonParser.parseString(read("Tests/Suites.json")).getAsJsonArray().get(0)
                .getAsJsonObject().getAsJsonArray("tests").get(0).getAsJsonObject();
        assertEquals("generated", first.get("status").getAsString());
        assertEquals("-x hi\n", first.getAsJsonObject("output_check").get("expected").getAsString());
        // The recorded expected code is 2, the program's exit code.
        assertEquals(2, first.getAsJsonObject("code_check").get("expected").getAsInt());
    }

    @Test
    void normalRunChecksTheProgramUnderTest() throws Exception {
        // A generate run comes first so the normal run has expected results to compare against.
        run(work, classes(), "-g");
        String out = run(work, classes());

        assertTrue(Files.exists(work.resolve("Tests/prog.sh")));
        assertTrue(out.contains("Test [1] has passed!"), out);
        assertTrue(out.contains("Test [2] has passed!"), out);
        assertTrue(out.contains("Suite [S at 5%] has passed!"), out);
        assertTrue(out.contains("Run finished, all tests have passed!"), out);
    }

    @Test
    void failedRunWritesReports() throws Exception {
        run(work, classes(), "-g");
        // Changes the program so its output no longer matches; the 30000 lines from seq make the
        // diff long.
        write("prog.sh", "echo changed\nseq 1 30000\n");
        String out = run(work, classes(), "-c");

        String report = read("Tests/1/1   Report.txt");
        assertTrue(report.contains("Test ended with status: [failed]"), report);
        assertTrue(report.contains("Diff process output:") && report.contains("> changed"), report);
        // The last seq line must appear, so the report keeps the whole diff output.
        assertTrue(report.contains("> 30000"), report);
        assertTrue(read("Tests/Results.json").contains("\"status\": \"failed\""));
        String runReport = read("Tests/Report.txt");
        assertTrue(runReport.contains("Test [1] has failed!"), runReport);
        // The run report has no ANSI escape codes, even though -c colors the console output.
        assertFalse(runReport.contains("\033"));
        assertTrue(out.contains("\033"));
    }

    @Test
    void failingPreRunCommandStopsTheRun() throws Exception {
        // The setup runs four commands in order; false fails, so echo never must not run.
        write("work/Setup.json", "{\"cmd_timeout\": 2000, "
                + "\"generate_commands\": [\"echo at %BASE%\", \"seq 1 100000\", \"false\", \"echo never\"]}");
        String out = run(work, classes(), "-g", "-d");

        // %BASE% is replaced with the absolute path of work/Base before the command runs.
        assertTrue(out.contains("Output:\nat " + work.resolve("Base")), out);
        // The final line of seq's 100000 lines appears, so long command output is shown in full.
        assertTrue(out.contains("\n100000\n"));
        assertTrue(out.contains("The command [false] failed to run."), out);
        assertFalse(out.contains("Running: echo never"), out);
        // A failing pre-run command stops the run before the Tests folder is created.
        assertFalse(Files.exists(work.resolve("Tests")));
    }

    @Test
    void colorsFlagColorsTheConsole() throws Exception {
        assertFalse(run(work, classes(), "-g").contains("\033"));
        // With -c the generated status is printed with the ANSI magenta code.
        assertTrue(run(work, classes(), "-g", "-c").contains("\033[0;35mgenerated"));
    }

    @Test
    void outsideFlagUsesTheFolderOfTheCode() throws Exception {
        // Copies the compiled classes into work/classes, so the folder holding the code is inside
        // work.
        Path copy = work.resolve("classes");
        try (Stream<Path> files = Files.walk(Path.of(classes()))) {
            // Files.walk visits each folder before what it contains, so target folders exist
            // before files are copied into them.
            for (Path src : (Iterable<Path>) files::iterator) {
                Path dst = copy.resolve(Path.of(classes()).relativize(src).toString());
                if (Files.isDirectory(src)) Files.createDirectories(dst);
                else Files.copy(src, dst);
            }
        }
        Path elsewhere = Files.createDirectories(dir.resolve("elsewhere"));
        // With -o, results go under work, beside the copied classes, and not under the current
        // directory elsewhere.
        run(elsewhere, copy.toString(), "-o", "-g");

        assertTrue(Files.exists(work.resolve("Tests/Suites.json")));
        assertFalse(Files.exists(elsewhere.resolve("Tests")));
    }

    @Test
    void skipsAndTimeouts() throws Exception {
        // Suite A is marked skip, B has no runnable, and C has a 300 ms timeout, a skipped test,
        // and a test that sleeps. Test numbers continue across suites, so C's tests are 3 and 4.
        write("work/Base/Suites.json", "[{\"name\": \"A\", \"skip\": true, \"runnable\": \"prog\", \"tests\": [{}]}, "
                + "{\"name\": \"B\", \"tests\": [{}]}, "
                + "{\"name\": \"C\", \"runnable\": \"prog\", \"pre_args\": [\"sh\"], \"test_timeout\": 300, "
                + "\"tests\": [{\"input\": \"x\", \"skip\": true}, {\"input\": \"wait\\n\"}]}]");
        String out = run(work, classes(), "-g");

        assertTrue(out.contains("Suite [A] has been marked as skipped."), out);
        assertTrue(out.contains("Suite [B] has been marked as skipped. Runnable file is not specified"), out);
        assertTrue(out.contains("Test [3] marked as skipped."), out);
        assertTrue(out.contains("Test [4] has failed!"), out);
        assertTrue(out.contains("Test run exceeded [300] ms timeout."), out);
    }

    @Test
    void errorsStopTheRun() throws Exception {
        // An unknown option prints an argument error along with the usage text.
        String out = run(work, classes(), "-z");
        assertTrue(out.contains("Command line arguments error.") && out.contains("usage: SimpleTest"), out);

        // Malformed suites JSON stops the run before Tests is created.
        write("work/Base/Suites.json", "[{");
        out = run(work, classes(), "-g");
        assertTrue(out.contains("Couldn't read suites json file."), out);
        assertFalse(Files.exists(work.resolve("Tests")));

        // Without Setup.json the run stops before any command is run.
        Files.delete(work.resolve("Setup.json"));
        out = run(work, classes(), "-g");
        assertTrue(out.contains("Couldn't read setup json file."), out);
        assertFalse(out.contains("Running:"), out);
    }

    private void write(String path, String text) throws Exception {
        Path file = dir.resolve(path);
        Files.createDirectories(file.getParent());
        Files.writeString(file, text);
    }

    private String read(String path) throws Exception {
        return Files.readString(work.resolve(path));
    }

    private static String classes() {
        return jarOf(SimpleTest.class);
    }

    /**
     * Gives the class folder or jar the type was loaded from; going through toURI decodes escaped
     * characters such as spaces, and any failure is rethrown unchecked.
     */
    private static String jarOf(Class<?> type) {
        try {
            return Path.of(type.getProtectionDomain().getCodeSource().getLocation().toURI()).toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Starts SimpleTest from the given class folder, with Gson and Commons CLI beside it.
     */
    private static String run(Path cwd, String classFolder, String... args) throws Exception {
        String cp = String.join(File.pathSeparator, classFolder, jarOf(Gson.class), jarOf(CommandLine.class));
        List<String> cmd = new ArrayList<>(List.of(
                Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp", cp, "main.SimpleTest"));
        cmd.addAll(List.of(args));
        // Stderr is merged into stdout, so the returned text interleaves both streams.
        Process proc = new ProcessBuilder(cmd).directory(cwd.toFile()).redirectErrorStream(true).start();
        // Closing the child's stdin gives it end of input at once, so it never blocks waiting to
        // read.
        proc.getOutputStream().close();
        // All output is read before waitFor, so a full pipe buffer cannot stall the child while
        // the test waits.
        String out = new String(proc.getInputStream().readAllBytes());
        // Fails the test if the child JVM has not exited within 60 seconds.
        assertTrue(proc.waitFor(60, TimeUnit.SECONDS));
        return out;
    }
}
