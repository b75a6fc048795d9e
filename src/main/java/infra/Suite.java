/*
 * Loads one group of tests from JSON through Gson, builds the command that launches the program
 * under test, and runs the tests in list order through run. Each finished test is printed, tallied
 * into the passed, failed or skipped counters by processTest, and saved by the reporter unless
 * generate mode is on. Settings left null here, such as the extensions, diff arguments and test
 * timeout, fall back to the Setup values, and Test falls back to these getters in turn.
 */
package infra;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import main.Reporter;

public class Suite extends Nameable {
    /**
     * Shared counter giving each new suite its id, starting at 1 and rising by one per
     * construction.
     */
    private static int objCount = 1;

    @SerializedName("runnable")
    @Expose
    private String runnable = null;

    @SerializedName("pre_args")
    @Expose
    private List<String> preArgs = null;

    @SerializedName("skip")
    @Expose
    private boolean skip = false;

    @SerializedName("windows_extension")
    @Expose
    private String windowsExtension = null;

    @SerializedName("unix_extension")
    @Expose
    private String unixExtension = null;

    @SerializedName("tests")
    @Expose
    private List<Test> tests = new LinkedList<>();

    @SerializedName("diff_args")
    @Expose
    private List<String> diffArgs = null;

    @SerializedName("test_timeout")
    @Expose
    private Long testTimeout = null;

    /**
     * The three counters are marked for output only: run fills them, not the loaded JSON.
     */
    @SerializedName("passed_test")
    @Expose(deserialize = false)
    private int passedCount = 0;

    @SerializedName("failed_tests")
    @Expose(deserialize = false)
    private int failedCount = 0;

    @SerializedName("skipped_checks")
    @Expose(deserialize = false)
    private int skippedCount = 0;

    public Suite() {
        super(objCount++);
    }

    public void run(String runDir) {
        List<String> runCmd = getRunCmd(runDir);
        if (name == null) {
            name = runnable + " " + id;
        }
        Printer.printSuiteHeadline(name);

        // A suite with no runnable is turned into a skipped one, so each of its tests is skipped
        // rather than launched.
        if (runnable == null) {
            skip = true;
            message = "Runnable file is not specified, skipping.";
        }

        if (skip) {
            status = Status.skipped;
        }

        for (Test test : tests) {
            // The test must be linked back first, because its getTimeout and getDiffArgs fall back
            // to this suite's values.
            test.setSuite(this);
            if (skip) {
                test.setSkip(true);
            }

            // A failure in one test is recorded on that test, and the loop goes on with the rest.
            try {
                test.run(runCmd);
            } catch (IOException | TestException e) {
                test.setStatus(Status.failed);
                test.setMessage("An error has occurred: " + e.getMessage());
            }

            Printer.print(test);
            processTest(test);
            // Saving is left out in generate mode, where the test produced expected data rather
            // than a verdict.
            if (!Setup.isGenerate()) {
                Reporter.save(test);
            }
        }

        // Status is settled last. An early skip keeps skipped. Otherwise passed needs no failures
        // and at least one pass, and generate mode overrides both with generated. For example, 2
        // passed and 1 skipped gives passed, while 0 passed and 3 skipped leaves the status as it
        // was.
        if (status == Status.skipped) {
            return;
        }
        if (failedCount == 0 && passedCount != 0) {
            status = Status.passed;
        }
        if (Setup.isGenerate()) {
            status = Status.generated;
        }
    }

    /**
     * Puts pre_args before the runnable's path in runDir with the platform extension. For example,
     * pre_args [python3], runnable main and extension .py give [python3, runDir/main.py].
     */
    private List<String> getRunCmd(String runDir) {
        List<String> runCmd = new LinkedList<>();
        if (preArgs != null) {
            runCmd.addAll(preArgs);
        }

        String runPath = IO.pathJoin(runDir, runnable + getExtension());
        runCmd.add(runPath);
        return runCmd;
    }

    /**
     * A failed test also marks the whole suite failed. Generated counts as passed, and not_checked
     * counts as skipped.
     */
    private void processTest(Test test) {
        switch (test.status) {
            case passed:
            case generated:
                passedCount++;
                break;
            case failed:
                status = Status.failed;
                failedCount++;
                break;
            case not_checked:
            case skipped:
                skippedCount++;
                break;
        }
    }

    public String getRunnable() {
        return runnable;
    }

    public void setRunnable(String runnable) {
        this.runnable = runnable;
    }

    public List<Test> getTests() {
        return tests;
    }

    public void setTests(List<Test> tests) {
        this.tests = tests;
    }

    public boolean isSkip() {
        return skip;
    }

    public void setSkip(boolean skip) {
        this.skip = skip;
    }

    /**
     * Chooses the extension by the host platform. Each getter uses the suite's own value if set
     * and the Setup default otherwise.
     */
    public String getExtension() {
        if (Setup.isWindows()) {
            return getWindowsExtension();
        }
        return getUnixExtension();
    }

    public String getWindowsExtension() {
        if (windowsExtension == null) {
            return Setup.getWindowsExtension();
        }
        return windowsExtension;
    }

    public String getUnixExtension() {
        if (unixExtension == null) {
            return Setup.getUnixExtension();
        }
        return unixExtension;
    }

    public void setWindowsExtension(String extension) {
        this.windowsExtension = extension;
    }

    public void setUnixExtension(String extension) {
        this.unixExtension = extension;
    }


    public List<String> getPreArgs() {
        return preArgs;
    }

    public void setPreArgs(List<String> preArgs) {
        this.preArgs = preArgs;
    }

    public int getPassedCount() {
        return passedCount;
    }

    public void setPassedCount(int passedCount) {
        this.passedCount = passedCount;
    }

    public int getFailedCount() {
        return failedCount;
    }

    public void setFailedCount(int failedCount) {
        this.failedCount = failedCount;
    }

    public int getSkippedCount() {
        return skippedCount;
    }

    public void setSkippedCount(int skippedCount) {
        this.skippedCount = skippedCount;
    }

    public List<String> getDiffArgs() {
        if (diffArgs == null) {
            return Setup.getDiffArgs();
        }
        return diffArgs;
    }

    public void setDiffArgs(List<String> diffArgs) {
        this.diffArgs = diffArgs;
    }

    public Long getTestTimeout() {
        if (testTimeout == null) {
            return Setup.getTestTimeout();
        }
        return testTimeout;
    }

    public void setTestTimeout(Long testTimeout) {
        this.testTimeout = testTimeout;
    }
}
