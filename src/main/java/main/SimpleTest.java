/*
 * Runs the test tool: applies the flags and the setup file, loads suites from JSON, runs the setup
 * commands, then runs and reports each suite. Generate mode reads the base suites file and runs in
 * the base directory; otherwise the tests suites file and the tests directory are used. If any
 * step before the run fails, main returns early.
 */
package main;

import com.google.gson.JsonParseException;

import infra.Helper;
import infra.IO;
import infra.Printer;
import infra.RunResult;
import infra.Setup;
import infra.Suite;
import infra.Terminal;

import java.io.IOException;
import java.util.List;

public class SimpleTest {
    public static void main(String[] args) {
        // setup init
        if(!init(args)) return;
        Printer.headline();

        // running tests
        String runDir = Setup.isGenerate() ? IO.BASE_DIR() : IO.TESTS_DIR();
        Suite[] suites = readSuites();
        if(suites == null) return;
        if(!preRunCommands()) return;

        RunResult runResult = new RunResult();

        if(Setup.isGenerate()) Printer.printGenerateSign();
        for(Suite suite:suites) {
            suite.run(runDir);
            Printer.print(suite);
            runResult.processSuite(suite);
        }
        Printer.print(runResult);

        // write results
        Reporter.export(suites);
        if(Setup.isGenerate()) Printer.printGenerateSign();
        else Reporter.saveRun();

        Printer.println();
    }

    private static Suite[] readSuites() {
        String suitesFile = Setup.isGenerate() ? IO.BASE_SUITES() : IO.TESTS_SUITES();
        Suite[] suites = null;
        try {
            suites = Helper.fromJsonFile(suitesFile,Suite[].class);
        } catch (IOException | JsonParseException e) {
            Printer.handle("Couldn't read suites json file.",e);
        }
        return suites;
    }

    private static boolean init(String[] args) {
        ArgManager cmd = ArgManager.parse(args);
        if(cmd == null) return false;

        // The outside flag is applied before the setup path is resolved and again after readFrom,
        // so the command-line value is the one left in effect.
        if(cmd.isOutside()) Setup.setOutside(true);

        // reading setup file
        try {
            Setup.readFrom(Helper.fromJsonFile(IO.SETUP_PATH(),Setup.class));
        } catch (IOException | JsonParseException e) {
            Printer.handle("Couldn't read setup json file.",e);
            return false;
        }

        if(cmd.isOutside()) Setup.setOutside(true);
        // Flags can only switch settings on; an absent flag keeps whatever readFrom set.
        if(cmd.isColors()) Setup.setColors(true);
        if(cmd.isGenerate()) Setup.setGenerate(true);
        if(cmd.isDebug()) Setup.setDebug(true);

        Printer.initColors();

        return true;
    }

    private static boolean preRunCommands() {
        List<String> commands = Setup.getRunCommands();
        if(commands == null) return true;
        for(String command : commands) {
            // Commands are split on single spaces, so an argument that contains a space cannot be
            // passed; each command runs in the code directory, and the first failure stops the
            // rest.
            String[] args = command.split(" ");
            if(!Terminal.run(IO.CODE_DIR(),args)) return false;
        }
        return true;
    }
}
