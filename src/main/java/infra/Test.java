/*
 * Runs one test case of a suite and judges it with three checks: standard output, standard error
 * and exit code. run first prepares the input and expected files in the test's own directory, then
 * launches the program through Terminal.runWithFiles. In generate mode the results become the
 * expected values. Otherwise the exit code is stored, and check runs each check and tallies the
 * passed and failed ones. getTimeout and getDiffArgs fall back to the owning suite, which setSuite
 * must set before run.
 */
package infra;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.util.List;

public class Test extends Nameable {
    /**
     * Fixed file names inside each test's directory, which getTestFile builds from TESTS_DIR and
     * the test id.
     */
    private static final String inFile = "2   Input.txt";
    private static final String expOutFile = "3   Output - Expected.txt";
    private static final String usrOutFile = "4   Output - User.txt";
    private static final String expErrFile = "5   Error - Expected.txt";
    private static final String usrErrFile = "6   Error - User.txt";
    private static final String ext = ".txt";
    private static int objCount = 1;

    /**
     * Transient, so Gson skips it. Suite.run sets it before each test runs.
     */
    private transient Suite suite = null;

    @SerializedName("cmd_args")
    @Expose
    private List<String> cmdArgs = null;

    @SerializedName("type")
    @Expose
    private TestType type = TestType.text;

    @SerializedName("skip")
    @Expose
    private boolean skip = false;

    @SerializedName("comment")
    @Expose
    private String comment = null;

    @SerializedName("input")
    @Expose
    private String input = null;

    @SerializedName("timeout")
    @Expose
    private Long timeout = null;

    @SerializedName("output_check")
    @Expose
    private FileCheck outputCheck = new FileCheck();

    @SerializedName("error_check")
    @Expose
    private FileCheck errorCheck = new FileCheck();

    @SerializedName("code_check")
    @Expose
    private CodeCheck codeCheck = new CodeCheck();

    @SerializedName("diff_args")
    @Expose
    private List<String> diffArgs = null;

    /**
     * Written out by Gson but not read in. check fills them.
     */
    @SerializedName("passed_checks")
    @Expose(deserialize = false)
    private int passedChecks = 0;

    @SerializedName("failed_checks")
    @Expose(deserialize = false)
    private int failedChecks = 0;


    public Test() {
        super(objCount++);
    }

    public void run(List<String> runCmd) throws IOException, TestException {
        // A skipped test returns before any file is written or any process is started.
        if (skip) {
            status = Status.skipped;
            return;
        }

        prepareData();

        // Generate mode sends the program's output straight into the expected files, so they
        // become the reference for later runs.
        String outputFile = Setup.isGenerate() ? getExpOutFile() : getUsrOutFile();
        String errorFile = Setup.isGenerate() ? getExpErrFile() : getUsrErrFile();

        Process proc = Terminal.runWithFiles(runCmd, cmdArgs, getTimeout(), getInFile(), outputFile, errorFile);
        int exitVal = proc.exitValue();

        // For text tests, the generated output and error text is also stored in the checks, while
        // file tests keep their expected data only in the files.
        if (Setup.isGenerate()) {
            codeCheck.setExpected(exitVal);
            if (type == TestType.text) {
                outputCheck.setExpected(IO.readFile(outputFile));
                errorCheck.setExpected(IO.readFile(errorFile));
            }
            status = Status.generated;
            return;
        }

        codeCheck.setActual(exitVal);
        check();

        // Passed needs no failed check and at least one passed one. For example, 2 passed and 1
        // failed leaves the failed status set by check, and 0 passed with 0 failed leaves the
        // status unchanged.
        if (failedChecks == 0 && passedChecks != 0) {
            status = Status.passed;
        }
    }

    /**
     * Each check gets this test first, then compares the expected and user files, or the stored
     * exit codes. Only passed and failed are counted, and any other check status counts toward
     * neither.
     */
    private void check() throws IOException, TestException {
        Check[] checks = new Check[] {outputCheck, errorCheck, codeCheck};
        for (Check check : checks) {
            check.setTest(this);
        }

        outputCheck.check("output", getExpOutFile(), getUsrOutFile());
        errorCheck.check("error", getExpErrFile(), getUsrErrFile());
        codeCheck.check();

        for (Check check : checks) {
            switch (check.status) {
                case passed:
                    passedChecks++;
                    break;
                case failed:
                    status = Status.failed;
                    failedChecks++;
                    break;
            }
        }
    }

    /**
     * File tests write nothing outside generate mode and run on whatever files the test directory
     * holds. In generate mode the input is copied from INPUTS_DIR/name.txt, so a name is required.
     */
    private void prepareData() throws TestException, IOException {
        if (type == TestType.file) {
            if (!Setup.isGenerate()) {
                return;
            }

            if (name == null) {
                throw new TestException("Test type was 'file', but wasn't defined with a name.");
            }

            if (!IO.exists(getBaseInFile())) {
                throw new TestException("Couldn't find " + Printer.prm(getBaseInFile()) + " for test " + Printer.prm(name) +
                        " input file.");
            }

            IO.copyFile(getBaseInFile(), getInFile());
            return;
        }

        // Text tests write the input string to the input file. They write the expected output and
        // error only when given, and otherwise leave any existing expected file untouched.
        if (input == null) {
            throw new TestException("Test of type 'text' was not given an input string.");
        }
        IO.writeFile(getInFile(), input);
        if (outputCheck.getExpected() != null) {
            IO.writeFile(getExpOutFile(), outputCheck.getExpected());
        }
        if (errorCheck.getExpected() != null) {
            IO.writeFile(getExpErrFile(), errorCheck.getExpected());
        }
    }

    private String getTestFile(String fileName) {
        return IO.pathJoin(IO.TESTS_DIR(), id, fileName);
    }

    private String getInFile() {
        return getTestFile(inFile);
    }

    private String getUsrOutFile() {
        return getTestFile(usrOutFile);
    }

    private String getUsrErrFile() {
        return getTestFile(usrErrFile);
    }

    private String getExpOutFile() {
        return getTestFile(expOutFile);
    }

    private String getExpErrFile() {
        return getTestFile(expErrFile);
    }

    /**
     * For a test named add, this gives INPUTS_DIR/add.txt.
     */
    private String getBaseInFile() { return IO.pathJoin(IO.INPUTS_DIR(), name + ext); }

    public List<String> getCmdArgs() {
        return cmdArgs;
    }

    public void setCmdArgs(List<String> cmdArgs) {
        this.cmdArgs = cmdArgs;
    }

    public TestType getType() {
        return type;
    }

    public void setType(TestType type) {
        this.type = type;
    }

    public boolean isSkip() {
        return skip;
    }

    public void setSkip(boolean skip) {
        this.skip = skip;
    }

    public String getInput() {
        return input;
    }

    public void setInput(String input) {
        this.input = input;
    }

    /**
     * Falls back to the suite, which itself falls back to Setup. With no timeout of its own and a
     * null suite, this throws a NullPointerException.
     */
    public long getTimeout() {
        if (timeout == null) {
            return suite.getTestTimeout();
        }
        return timeout;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public FileCheck getOutputCheck() {
        return outputCheck;
    }

    public void setOutputCheck(FileCheck outputCheck) {
        this.outputCheck = outputCheck;
    }

    public FileCheck getErrorCheck() {
        return errorCheck;
    }

    public void setErrorCheck(FileCheck errorCheck) {
        this.errorCheck = errorCheck;
    }

    public CodeCheck getCodeCheck() {
        return codeCheck;
    }

    public void setCodeCheck(CodeCheck codeCheck) {
        this.codeCheck = codeCheck;
    }

    public int getPassedChecks() {
        return passedChecks;
    }

    public void setPassedChecks(int passedChecks) {
        this.passedChecks = passedChecks;
    }

    public int getFailedChecks() {
        return failedChecks;
    }

    public void setFailedChecks(int failedChecks) {
        this.failedChecks = failedChecks;
    }

    /**
     * Uses the same fallback order as getTimeout: test, then suite, then Setup.
     */
    public List<String> getDiffArgs() {
        if (diffArgs == null) {
            return suite.getDiffArgs();
        }
        return diffArgs;
    }

    public void setDiffArgs(List<String> diffArgs) {
        this.diffArgs = diffArgs;
    }

    public Suite getSuite() {
        return suite;
    }

    public void setSuite(Suite suite) {
        this.suite = suite;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
