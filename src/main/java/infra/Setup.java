/*
 * Holds the runner's configuration in one static instance that the static accessors read and
 * write. readFrom swaps in a whole instance, replacing every value, including any changed earlier
 * through setters. Until then the field defaults apply: no colors, no generate, and timeouts of 10
 * seconds for commands, 5 for tests and 1 for diffs.
 */
package infra;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.LinkedList;
import java.util.List;

import static java.util.concurrent.TimeUnit.SECONDS;

public class Setup
{
    @SerializedName("title")             @Expose
    private String        title             = null;

    @SerializedName("windows_extension") @Expose
    private String        windowsExtension  = "";

    @SerializedName("unix_extension")    @Expose
    private String        unixExtension     = "";

    @SerializedName("generate")          @Expose
    private boolean       generate          = false;

    @SerializedName("colors")            @Expose
    private boolean       colors            = false;

    @SerializedName("debug")             @Expose
    private boolean       debug             = false;

    @SerializedName("outside")           @Expose
    private boolean       outside           = false;

    /**
     * Either list may be null when absent; getRunCommands chooses between them by the generate
     * flag at call time.
     */
    @SerializedName("run_commands")      @Expose
    private List<String>  runCommands       = null;

    @SerializedName("generate_commands") @Expose
    private List<String>  generateCommands  = null;

    @SerializedName("diff_args")         @Expose
    private List<String>  diffArgs          = new LinkedList<>();

    /**
     * Timeouts are stored in milliseconds, so JSON values are milliseconds too: cmd_timeout 10000
     * means 10 seconds.
     */
    @SerializedName("cmd_timeout")       @Expose
    private long          commandTimeout    = SECONDS.toMillis(10);

    @SerializedName("test_timeout")      @Expose
    private long          testTimeout       = SECONDS.toMillis(5);

    @SerializedName("diff_timeout")      @Expose
    private long          diffTimeout       = SECONDS.toMillis(1);



    /**
     * Read once from os.name at class load and held outside the instance, so readFrom leaves it
     * unchanged.
     */
    private static boolean isWindows  = System.getProperty("os.name").toLowerCase().contains("windows");

    /**
     * Starts as a default instance so accessors work before any readFrom call.
     */
    private static Setup single       = new Setup();



    /**
     * A null argument makes every later instance accessor throw NullPointerException.
     */
    public static void readFrom(Setup setup)
    {
        Setup.single = setup;
    }

    public static String getTitle() { return single.title; }

    public static String getWindowsExtension() { return single.windowsExtension; }

    public static String getUnixExtension() { return single.unixExtension; }

    public static boolean isGenerate() { return single.generate; }

    public static void setGenerate(boolean generate) { single.generate = generate; }

    public static boolean isColors() { return single.colors; }

    public static void setColors(boolean colors) { single.colors = colors; }

    public static boolean isDebug() { return single.debug; }

    public static void setDebug(boolean isDebug) { single.debug = isDebug; }

    public static boolean isOutside() { return single.outside; }

    public static void setOutside(boolean isOutside) { single.outside = isOutside; }

    public static boolean isWindows() { return isWindows; }

    public static List<String> getRunCommands()
    {
        // With generate true, generate_commands is returned even if run_commands is set.
        return isGenerate() ? single.generateCommands : single.runCommands;
    }

    public static long getCmdTimeout() { return single.commandTimeout; }

    public static void setCmdTimeout(long timeout) { single.commandTimeout = timeout; }

    public static long getTestTimeout() { return single.testTimeout; }

    public static void setTestTimeout(long timeout) { single.testTimeout = timeout; }

    public static long getDiffTimeout() { return single.diffTimeout; }

    public static List<String> getDiffArgs() { return single.diffArgs; }

    public static void setDiffTimeout(long timeout) { single.diffTimeout = timeout; }

}
