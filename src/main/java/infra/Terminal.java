/*
 * Starts external processes: setup commands from run, the program under test from runWithFiles
 * with its input, output and error redirected to files, and the diff tool from diff. Each builds a
 * ProcessBuilder and hands it to the private run with its own timeout, and timeouts or start
 * failures come back as TestException. Placeholder tokens in run's arguments and in the test
 * arguments of runWithFiles are swapped for directory paths by formatArg before the process
 * starts.
 */
package infra;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * Every process starts through the private run, which bounds it with a timeout and kills it if it
 * runs over. Its output and error are read while it runs, so a full pipe cannot block it.
 */
public class Terminal {
    /**
     * How long kill waits after destroying a process before checking whether it is still alive.
     */
    private static final long KILL_WAIT = 100; // milliseconds

    /**
     * Returns false rather than throwing when the command fails to start, times out or exits with
     * a non-zero code, so callers only need the boolean.
     */
    public static boolean run(String workingDir, String... args) {
        List<String> formatted = formatArgs(args);
        ProcessBuilder pb = new ProcessBuilder(formatted);
        pb.directory(new File(workingDir));

        String readableCmd = String.join(" ", formatted);
        Printer.println(Printer.pr("Running: ") + readableCmd);
        Process proc;
        try {
            proc = run(pb, "Pre-run command", Setup.getCmdTimeout());
        } catch (TestException e) {
            Printer.handle("Error running command " + Printer.prm(readableCmd), e);
            return false;
        }

        // Output is shown only in debug mode. The wrapper is collecting it either way, so leaving
        // it unread blocks nothing.
        if (Setup.isDebug()) {
            String out = Helper.readToEnd(proc.getInputStream());
            String err = Helper.readToEnd(proc.getErrorStream());
            Printer.printNotEmpty(Printer.yl("Output:\n"), out);
            Printer.printNotEmpty(Printer.rd("Error:\n"),err);
        }

        if (proc.exitValue() != 0) {
            Printer.println("The command ", Printer.prm(readableCmd), Printer.rd(" failed to run."));
            Printer.println("For more details, run again with '-d' flag.");
            return false;
        }
        return true;
    }

    public static Process runWithFiles(List<String> runCmd, List<String> args, long timeoutMs, String inputPath,
                                       String outputPath, String errorsPath) throws IOException, TestException {
        // Extends a copy of runCmd so the command list the suite passes to every test stays
        // unchanged. Only the test's own args get placeholder replacement.
        List<String> finalCommand = new LinkedList<>(runCmd);
        if (args != null) {
            for (String arg : args) {
                finalCommand.add(formatArg(arg));
            }
        }

        File input = new File(inputPath);
        File output = IO.overrideFile(outputPath);
        File error = IO.overrideFile(errorsPath);
        // With output and error redirected to files, the process streams are null streams, so the
        // wrapper's readers end at once with no bytes.
        ProcessBuilder pb = new ProcessBuilder(finalCommand).redirectInput(input).redirectOutput(output).redirectError(error);
        return run(pb, "Test run", timeoutMs);
    }

    /**
     * Compares the two files with the system diff tool. The args come before the two paths and are
     * used without placeholder replacement, and the result is left in the returned process's exit
     * value and output.
     */
    public static Process diff(String expectedPath, String actualPath, List<String> args) throws TestException {
        List<String> commands = new LinkedList<>();
        commands.add("diff");
        commands.addAll(args);
        commands.add(expectedPath);
        commands.add(actualPath);
        ProcessBuilder pb = new ProcessBuilder(commands);
        return run(pb, "Diff command", Setup.getDiffTimeout());
    }

    /**
     * Readers are attached right after start and before waiting. waitFor with a timeout returns
     * once the time is up, and the isAlive check after it decides whether the process ran over. If
     * start itself fails, proc is still null and kill returns at once.
     */
    private static Process run(ProcessBuilder pb, String commandName, long timeout) throws TestException {
        Process proc = null;
        ReadProcess read;
        try {
            proc = pb.start();
            read = new ReadProcess(proc);
            proc.waitFor(timeout, TimeUnit.MILLISECONDS);
        } catch (IOException | InterruptedException e) {
            kill(proc);
            throw new TestException(e.getMessage());
        }

        if (proc.isAlive()) {
            kill(proc);
            throw new TestException(commandName + " exceeded " + Printer.prm(timeout) + " ms timeout.");
        }
        return read;
    }

    /**
     * Forcibly ends a live process and waits KILL_WAIT ms to confirm. Any failure is only
     * reported, never thrown, so callers go on to raise their own TestException.
     */
    private static void kill(Process proc) {
        if (proc == null) {
            return;
        }
        if (!proc.isAlive()) {
            return;
        }
        try {
            proc.destroyForcibly();
            proc.destroy();
            Thread.sleep(KILL_WAIT);
            if (proc.isAlive()) {
                throw new Exception("Process is still alive " + Printer.prm(KILL_WAIT) + " ms after destroy.");
            }
        } catch (Exception e) {
            Printer.handle("Failed killing process.", e);
        }
    }

    private static List<String> formatArgs(String... args) {
        List<String> formatted = new LinkedList<>();
        for (String arg : args) {
            formatted.add(formatArg(arg));
        }
        return formatted;
    }

    private static String formatArg(String arg) {
        // Each placeholder token is replaced everywhere in the argument by its directory path, in
        // the order shown.
        return arg.replace(IO.FILES_HOLDER, IO.FILES_DIR())
                .replace(IO.CODE_HOLDER, IO.CODE_DIR())
                .replace(IO.BASE_HOLDER, IO.BASE_DIR())
                .replace(IO.INPUTS_HOLDER, IO.INPUTS_DIR())
                .replace(IO.TESTS_HOLDER, IO.TESTS_DIR());
    }

    /**
     * A process whose output and error are read on their own threads from its start. Its streams
     * give back what was read, once the process has closed them.
     */
    private static class ReadProcess extends Process {
        private final Process proc;
        private final CompletableFuture<byte[]> output;
        private final CompletableFuture<byte[]> error;

        private ReadProcess(Process proc) {
            this.proc = proc;
            output = readAll(proc.getInputStream());
            error = readAll(proc.getErrorStream());
        }

        // A read error gives no bytes, as Helper.readToEnd gives an empty string.
        private static CompletableFuture<byte[]> readAll(InputStream stream) {
            CompletableFuture<byte[]> bytes = new CompletableFuture<>();
            // The thread reads to the end of the stream and closes it. As a daemon, it cannot keep
            // the JVM running.
            Thread reader = new Thread(() -> {
                try (stream) {
                    bytes.complete(stream.readAllBytes());
                } catch (IOException e) {
                    bytes.complete(new byte[0]);
                }
            });
            reader.setDaemon(true);
            reader.start();
            return bytes;
        }

        @Override
        public OutputStream getOutputStream() { return proc.getOutputStream(); }

        @Override
        public InputStream getInputStream() { return new ByteArrayInputStream(output.join()); }

        @Override
        public InputStream getErrorStream() { return new ByteArrayInputStream(error.join()); }

        @Override
        public int waitFor() throws InterruptedException { return proc.waitFor(); }

        @Override
        public int exitValue() { return proc.exitValue(); }

        @Override
        public void destroy() { proc.destroy(); }
    }
}
