/*
 * Builds every path the runner uses from one working directory and wraps file reading, writing and
 * copying. The working directory is the folder holding the running jar or class directory when
 * Setup's outside flag is set, and the JVM's user.dir otherwise. Setup is consulted on each call,
 * so paths follow the flag even if it changes after startup. Code, Files, Base, Inputs and Tests
 * locations each come with a placeholder token such as %CODE%.
 */
package infra;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

public class IO
{
    private static final String SEP = System.getProperty("file.separator");

    private static final String DEFAULT_WORKING_DIR = System.getProperty("user.dir");

    /**
     * Computed once at class load from the code source location, whatever the outside flag says.
     */
    private static final String CURRENT_WORKING_DIR = initCurrentDir();

    private static String WORKING_DIR()
    {
        return Setup.isOutside() ? CURRENT_WORKING_DIR : DEFAULT_WORKING_DIR;
    }



    /**
     * Parent of the working directory, so the code sits one level above the runner's folder.
     */
    public static String CODE_DIR()
    {
        return new File(WORKING_DIR()).getParent();
    }
    public static String CODE_HOLDER = "%CODE%";


    public static String SETUP_PATH()
    {
        return pathJoin(WORKING_DIR(), "Setup.json");
    }



    public static String FILES_DIR()
    {
        return pathJoin(WORKING_DIR(), "Files");
    }
    public static String FILES_HOLDER = "%FILES%";


    public static String BASE_DIR()
    {
        return pathJoin(WORKING_DIR(), "Base");
    }
    public static String BASE_HOLDER = "%BASE%";

    public static String BASE_SUITES()
    {
        return pathJoin(BASE_DIR(), "Suites.json");
    }

    public static String INPUTS_DIR()
    {
        return pathJoin(BASE_DIR(), "Inputs");
    }
    public static String INPUTS_HOLDER = "%INPUTS%";



    public static String TESTS_DIR()
    {
        return pathJoin(WORKING_DIR(), "Tests");
    }
    public static String TESTS_HOLDER = "%TESTS%";

    public static String TESTS_SUITES()
    {
        return pathJoin(TESTS_DIR(), "Suites.json");
    }

    public static String TESTS_RESULTS()
    {
        return pathJoin(TESTS_DIR(), "Results.json");
    }

    public static String RUN_REPORT()
    {
        return pathJoin(TESTS_DIR(), "Report.txt");
    }

    public static String TEST_REPORT(int testId)
    {
        // For test 3 this yields Tests, then 3, then "1   Report.txt", joined with the platform
        // separator.
        return pathJoin(TESTS_DIR(), testId, "1   Report.txt");
    }



    /**
     * Appends each argument's string form and a separator, then deletes the final separator; on
     * Unix pathJoin("a", 2) gives "a/2". With no arguments the delete starts at a negative index
     * and throws StringIndexOutOfBoundsException.
     */
    public static String pathJoin(Object... strings)
    {
        StringBuilder sb = new StringBuilder();
        for (Object o : strings)
        {
            sb.append(o).append(SEP);
        }

        // delete last separator
        sb.delete(sb.length() - SEP.length(), sb.length());
        return sb.toString();
    }



    public static boolean writeFile(String path, String text)
        throws IOException
    {
        // Truncates or creates the file first; failures surface as IOException, never as a false
        // return.
        File file = overrideFile(path);

        try (BufferedWriter wrt = new BufferedWriter(new FileWriter(file)))
        {
            wrt.write(text);
            wrt.flush();
        }

        return true;
    }

    public static String readFile(String path)
        throws IOException
    {
        // Bytes are decoded with the platform default charset.
        return new String(Files.readAllBytes(Paths.get(path)));
    }

    public static boolean exists(String path)
    {
        return Files.exists(Paths.get(path));
    }



    /**
     * Leaves an empty file at path: an existing file is deleted and recreated, otherwise any
     * missing parent directories are created first.
     */
    public static File overrideFile(String path)
        throws IOException
    {
        Path p = Paths.get(path);
        File file = new File(path);

        if (file.exists())
        {
            // override the whole file
            file.delete();
        }
        else
        {
            // make sure path exists
            Files.createDirectories(p.getParent());
        }

        Files.createFile(p);
        return new File(path);
    }

    public static File copyFile(String src, String dst)
        throws IOException
    {
        // Creating dst first also creates its parent directories, which Files.copy would not do;
        // REPLACE_EXISTING then lets the copy overwrite that empty file.
        overrideFile(dst);
        Files.copy(Paths.get(src), Paths.get(dst), StandardCopyOption.REPLACE_EXISTING);

        return new File(dst);
    }



    private static String initCurrentDir()
    {
        String workDir;
        try
        {
            // Location of the jar or classes folder holding IO; its parent becomes the working
            // directory.
            String curFile = IO.class.getProtectionDomain().getCodeSource().getLocation().toURI().getPath();
            workDir = new File(curFile).getParent();
        }
        catch (URISyntaxException e)
        {
            Printer.handle("Error init working directory.", e);
            workDir = DEFAULT_WORKING_DIR;
        }

        return workDir;
    }

}
