/*
 * Writes all console output for a run and keeps a color-free copy in recorder. Each piece goes
 * through print, which strips the ANSI sequences listed in ConsoleColors before appending to
 * recorder and then writes the colored text to standard out. The label strings and note bars stay
 * null until initColors runs, so it must be called once Setup's colors flag is known and before
 * anything prints them. The remaining methods format single tests, suites and the whole run from
 * their statuses and counts.
 */
package infra;

import static infra.ConsoleColors.*;

public class Printer
{
    /**
     * Prints a blank line, then, only outside generate runs and when a title is set, the title
     * centered between green bars.
     */
    public static void headline()
    {
        println();

        if (Setup.isGenerate())
        {
            return;
        }

        String title = Setup.getTitle();
        if (title == null)
        {
            return;
        }

        // Padding is half the difference between note's length, including its two newlines, and
        // the title's length; a difference of 50 gives 25 spaces, and a title longer than note
        // gives none.
        int spaces = (note.length() - title.length()) / 2;
        StringBuilder space = new StringBuilder();
        for (int i = 0; i < spaces; ++i)
        {
            space.append(" ");
        }

        println(grNote, space.toString(), title, grNote);
    }



    /**
     * Plain-text copy of everything printed through this class.
     */
    public static StringBuilder recorder = new StringBuilder();

    public static final String TAB = "       ";

    /**
     * Colored label words; null until initColors runs.
     */
    public static String passed;
    public static String failed;
    public static String generated;
    public static String skipped;
    public static String Test;
    public static String Suite;
    public static String Starting;

    /**
     * note is a dash bar wrapped in newlines; the other three are its red, green and purple
     * versions.
     */
    public static String note;
    public static String rdNote;
    public static String grNote;
    public static String prNote;



    /**
     * Builds one line per test: bracketed id, a status phrase, then each present comment and
     * message on its own indented line.
     */
    public static void print(Test test)
    {
        StringBuilder sb = new StringBuilder();

        sb.append("              ").append("- ")
            .append(Test).append(" ").append(prm(test.getId())).append(" ");

        switch (test.getStatus())
        {
            case passed:        sb.append("has ").append(passed).append("!");      break;
            case failed:        sb.append("has ").append(failed).append("!");      break;
            case generated:     sb.append("has been ").append(generated).append("!");  break;
            case skipped:       sb.append("marked as ").append(skipped).append("."); break;
            case not_checked:   sb.append("has ").append(yl("not been checked!"));     break;
        }

        String messageSum = getMessageSum(test);
        if (!messageSum.isEmpty())
        {
            sb.append(messageSum);
        }

        println(sb.toString());
    }

    /**
     * Collects, in order, the test's comment, its own message and the messages of its output,
     * error and code checks; all three checks must be non-null.
     */
    private static String getMessageSum(Test test)
    {
        StringBuilder sb = new StringBuilder();

        if (test.getComment() != null)
        {
            appendTabs(sb).append("Comment: ").append(test.getComment());
        }

        if (test.getMessage() != null)
        {
            appendTabs(sb).append(test.getMessage());
        }

        if (test.getOutputCheck().getMessage() != null)
        {
            appendTabs(sb).append(test.getOutputCheck().getMessage());
        }

        if (test.getErrorCheck().getMessage() != null)
        {
            appendTabs(sb).append(test.getErrorCheck().getMessage());
        }

        if (test.getCodeCheck().getMessage() != null)
        {
            appendTabs(sb).append(test.getCodeCheck().getMessage());
        }

        return sb.toString();
    }

    private static StringBuilder appendTabs(StringBuilder sb)
    {
        return sb.append("\n").append("                     ").append(" ");
    }


    public static void printSuiteHeadline(String suiteName)
    {
        println(
                "\n",
                TAB, "--- ",
                Starting, " suite ",
                prm(suiteName));
    }

    public static void print(Suite suite)
    {
        StringBuilder sb = new StringBuilder();

        // Falls back to the id when the suite has no name. Its % signs are doubled, because the text
        // is used as a format string below.
        Object name = suite.getName() != null ?
                      suite.getName() :
                      suite.getId();

        // Escaping matters because a name such as 50%done would otherwise be read as a format
        // specifier and make String.format throw.
        sb.append(TAB).append("--- ")
          .append(Suite).append(" ").append(prm(name).replace("%", "%%")).append(" has ");

        // A not_checked suite adds no status word but still gets the stats line below.
        switch (suite.getStatus())
        {
            case passed:     sb.append(passed); break;
            case failed:     sb.append(failed); break;
            case generated:  sb.append("been ").append(generated).append("."); break;
            case skipped:  sb.append("been marked as ").append(skipped).append('.');
                             if (suite.getMessage() != null)
                             {
                                 sb.append(" ").append(suite.getMessage());
                             } break;
        }

        // only if neither generated nor skipped
        if (suite.status != Status.generated &&
            suite.status != Status.skipped)
        {
            sb.append("!\n").append(TAB).append("--- ")
              .append(cy("Stats")).append(": [%d] passed, [%d] skipped, and [%d] failed out of [%d] tests total.");
        }

        // Four counts are passed even when the stats text was left out; String.format ignores
        // unused arguments.
        println(String.format(
                sb.toString(),
                suite.getPassedCount(),
                suite.getSkippedCount(),
                suite.getFailedCount(),
                suite.getTests().size()));
    }

    public static void print(RunResult runResult)
    {
        StringBuilder sb = new StringBuilder();

        sb.append("\n\n").append("Run finished").append(", ");

        // Skipped and not_checked runs add nothing after the comma before the stats.
        switch (runResult.getStatus())
        {
            case passed: sb.append(gr("all tests have passed!")); break;
            case failed: sb.append(rd("but some tests failed.\n"))
                          .append("See 'Tests' folder for full details and report.");
                                                                    break;
            case generated: sb.append(pr("all tests have been generated!")); break;
        }

        // Only the placeholders are colored, so just the count numbers carry color.
        sb.append("\nStats: [").append(gr("%d")).append("] passed, [")
          .append(yl("%d")).append("] skipped, and [")
          .append(rd("%d")).append("] failed out of [")
          .append(bl("%d")).append("] tests total.\n");

        println(String.format(
                sb.toString(),
                runResult.getPassedCount(),
                runResult.getSkippedCount(),
                runResult.getFailedCount(),
                runResult.getTotalCount()));
    }

    public static void printGenerateSign()
    {
        print(prNote);
        print(
                "     This is a generate run, no actual tests will be run!   \n" +
                "        To run tests, change the 'generate' flag inside     \n" +
                "  'Setup.json' to false, or don't pass the cmd argument '-g'. ");
        print(prNote);
    }



    private static void print(String... strings)
    {
        for (String str : strings)
        {
            recorder.append(uncolored(str));
            System.out.print(str);
        }
    }

    /**
     * Prints pre and st only when st is non-empty; st must not be null.
     */
    public static void printNotEmpty(String pre, String st)
    {
        if (st.isEmpty())
        {
            return;
        }

        println(pre, st);
    }

    public static void println(String... strings)
    {
        print(strings);

        // The newline is recorded separately because print records only the strings it is given.
        recorder.append("\n");
        System.out.println();
    }



    /**
     * Reports the error in red, adds the exception's message when one is given, frames it with
     * blank lines and does not rethrow.
     */
    public static void handle(String message, Throwable e)
    {
        println();
        println(rd("An error has occurred: "), message);

        if (e != null)
        {
            println("More details: " + e.getMessage());
        }

        println();
    }



    public static String prm(Object o)
    {
        // prm(3) gives "[3]" and prm(null) gives "[null]".
        return "[" + o + "]";
    }

    public static String noted(Object o) { return note + o + note; }



    /**
     * With colors off, o must be non-null because toString is called directly; the colored branch
     * concatenates and accepts null.
     */
    private static String colored(Object o, String color)
    {
        if (!Setup.isColors())
        {
            return o.toString();
        }
        return color + o + RESET;
    }

    /**
     * Removes every sequence in ALL; escape sequences not listed there stay in the recorded text.
     */
    private static String uncolored(String str)
    {
        for (String color : ALL)
        {
            str = str.replace(color, "");
        }
        return str;
    }



    public static String gr (Object o) { return colored(o, GREEN); }

    public static String rd (Object o) { return colored(o, RED); }

    public static String yl (Object o) { return colored(o, YELLOW); }

    public static String bl (Object o) { return colored(o, BLUE); }

    public static String cy (Object o) { return colored(o, CYAN); }

    public static String pr (Object o) { return colored(o, PURPLE); }

    public static String gy (Object o) { return colored(o, GRAY); }

    public static String wh (Object o) { return colored(o, WHITE); }



    /**
     * Labels take the coloring in effect when this runs; calling it again after changing Setup's
     * colors flag rebuilds them, while note itself is never colored.
     */
    public static void initColors()
    {
        passed    = gr("passed");
        failed    = rd("failed");
        generated = pr("generated");
        skipped   = yl("skipped");

        Test      = bl("Test");
        Suite     = cy("Suite");
        Starting  = cy("Starting");

        note   = "\n---------------------------------------------------------------\n";
        rdNote = rd(note);
        grNote = gr(note);
        prNote = pr(note);
    }
}
