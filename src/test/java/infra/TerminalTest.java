/*
 * Checks that Terminal.runWithFiles stops a process that runs past its timeout. The shell records
 * its PID and then execs sleep 5, which keeps that PID. The call must throw a timeout message well
 * under two seconds, and that PID must no longer be alive.
 */
package infra;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

public class TerminalTest {
    @TempDir
    Path dir;

    @Test
    void runOverItsTimeoutIsKilled() throws Exception {
        Path pid = dir.resolve("pid");
        Path input = Files.writeString(dir.resolve("in"), "");
        List<String> cmd = List.of("sh", "-c", "echo $$ > '" + pid + "'; exec sleep 5");

        long start = System.nanoTime();
        TestException e = assertThrows(TestException.class, () -> Terminal.runWithFiles(cmd, null, 300,
                input.toString(), dir.resolve("out").toString(), dir.resolve("err").toString()));

        assertEquals("Test run exceeded [300] ms timeout.", e.getMessage());
        assertTrue(System.nanoTime() - start < 2_000_000_000L);
        long id = Long.parseLong(Files.readString(pid).trim());
        // An empty ProcessHandle means the process is gone, which counts as not alive.
        assertFalse(ProcessHandle.of(id).map(ProcessHandle::isAlive).orElse(false));
    }
}
