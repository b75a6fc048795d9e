/*
 * Writes results to disk in three forms: a plain-text report per test, a JSON dump of all suites,
 * and the console output recorded during the run. save builds the per-test report in one
 * StringBuilder by chaining the append helpers and the two writeCheck overloads, then writes it in
 * a single call at the end. Write failures are reported through Printer and never thrown to the
 * caller.
 */
package main;

import infra.CheckType;
import infra.CodeCheck;
import infra.FileCheck;
import infra.Helper;
import infra.IO;
import infra.Printer;
import infra.Setup;
import infra.Status;
import infra.Suite;
import infra.Test;

import java.io.IOException;

public class Reporter {
    private static final String LINE = "\n";
    private static final String LINE2 = "\n\n";

    public static void save(Test test) {
        // The report path comes from the test ID, so tests that share an ID write to the same
        // path.
        String path = IO.TEST_REPORT(test.getId());
        StringBuilder sb = new StringBuilder();
        // title
        appendLine(sb,"Test ended with status",test.getStatus());
        appendNotNull(sb,"Test ID",test.getId());
        appendNotNull(sb,"Test name",test.getName());
        appendNotNull(sb,"Test description",test.getDescription());
        appendNotNull(sb,"Info message",test.getMessage());
        appendNotNull(sb,"Comment",test.getComment());
        sb.append(LINE);

        // Code checks
        writeCheck(sb,test.getCodeCheck());

        // Output checks
        writeCheck(sb,test.getOutputCheck(),"Output");
        writeCheck(sb,test.getErrorCheck(),"Error");

        try {
            IO.writeFile(path,sb.toString());
        } catch (IOException e) {
            Printer.handle("Failed to write test report.",e);
        }
    }

    private static void writeCheck(StringBuilder sb, CodeCheck check) {
        // The exit code is always reported; the status and message follow only when an exit-code
        // check was set.
        appendLine(sb,"Exit code was",check.getActual());
        if(check.getType() == CheckType.none) return;
        appendLine(sb,"Code check status",check.getStatus());
        appendNotNull(sb,"Message",check.getMessage());
        sb.append(LINE);
    }

    private static void writeCheck(StringBuilder sb, FileCheck check, String name) {
        CheckType type = check.getType();
        // Output and error checks of type none add nothing to the report, not even a blank line.
        if(type == CheckType.none) return;
        sb.append(LINE);
        appendLine(sb,name + " check",check.getStatus());
        appendNotNull(sb,"Message",check.getMessage());
        appendNotNull(sb,"Added data",check.getData());

        if(check.getStatus() == Status.failed) {
            switch (type) {
                case equals:
                    Process diffProc = check.getDiff();
                    if(diffProc == null) {
                        sb.append("For some reason, the check did not run the 'diff' command.");
                    } else {
                        // All of the diff process's stdout is read before its stderr, and stderr
                        // is added only when it is non-empty.
                        String diffOutput = Helper.readToEnd(diffProc.getInputStream());
                        sb.append("Diff process output:").append(Printer.noted(diffOutput)).append(LINE2);
                        String diffError = Helper.readToEnd(diffProc.getErrorStream());
                        if(!diffError.isEmpty()) sb.append("Diff process error:").append(Printer.noted(diffError)).append(LINE2);
                    }
                    break;
                case exists:
                    sb.append(name).append(" was supposed to exist, but was empty.").append(LINE);
                    break;
                case contains:
                    sb.append(name).append(" was supposed to contain ").append(Printer.prm(check.getData())).append(", but didn't.").append(LINE);
                    break;
                case not_equals:
                    sb.append(name).append(" was supposed to be different from ").append(Printer.prm(check.getExpected())).append(", but was the same.").append(LINE);
                    break;
                default:
                    break;
            }
        }
        // For these check types the expected and actual values are shown whether the check passed
        // or failed.
        if(type == CheckType.exists || type == CheckType.contains || type == CheckType.print) {
            sb.append(name).append(" check is of type ").append(Printer.prm(type)).append(".").append(LINE)
                    .append("Take a look at the output:").append(LINE2)
                    .append("Expected ").append(name).append(": ").append(Printer.prm(check.getExpected())).append(LINE2)
                    .append("User ").append(name).append(": ").append(Printer.prm(check.getActual())).append(LINE);
        }
        sb.append(LINE);
    }

    private static void appendNotNull(StringBuilder sb, String prefix, Object value) {
        if(value == null) return;
        appendLine(sb,prefix,value);
    }

    private static void appendLine(StringBuilder sb, String prefix, Object value) {
        sb.append(prefix).append(": ").append(Printer.prm(value)).append(LINE);
    }

    public static boolean export(Suite[] suites) {
        String suitesJson = Helper.toJson(suites);
        // In generate mode the JSON goes to the suites file that a normal run later reads as its
        // input; otherwise it goes to the results file.
        String writePath = Setup.isGenerate() ? IO.TESTS_SUITES() : IO.TESTS_RESULTS();
        try {
            // Returns writeFile's own result on success, and false when it throws.
            return IO.writeFile(writePath,suitesJson);
        } catch (IOException e) {
            Printer.handle("Couldn't save output .json file.",e);
            return false;
        }
    }

    public static boolean saveRun() {
        // Everything Printer recorded during the run goes into the run report file.
        String all = Printer.recorder.toString();
        try {
            return IO.writeFile(IO.RUN_REPORT(),all);
        } catch (IOException e) {
            Printer.handle("Report file save failed.",e);
            return false;
        }
    }
}
