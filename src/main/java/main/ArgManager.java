/*
 * Parses command-line flags with Apache Commons CLI and reports which of four on/off switches were
 * given. parse adds the static Option definitions to a fresh Options set, parses the arguments and
 * wraps the result; the is... methods then look each switch up by its short name.
 */
package main;

import infra.Printer;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

public class ArgManager {
    /**
     * Shared static definitions; none takes an argument, and the getters match them by their
     * one-letter short name, so "-g" and "--generate" both count.
     */
    private final static Option gen = new Option("g", "generate", false, "Activate generate mode");
    private final static Option col = new Option("c", "colors", false, "Activate colors");
    private final static Option dbg = new Option("d", "debug", false, "Debug mode");
    private final static Option outside = new Option("o", "out", false, "Outside mode");

    private CommandLine commandLine;

    public ArgManager(CommandLine commandLine) {
        this.commandLine = commandLine;
    }

    public boolean isGenerate() {
        return commandLine.hasOption(gen.getOpt());
    }

    public boolean isColors() {
        return commandLine.hasOption(col.getOpt());
    }

    public boolean isDebug() {
        return commandLine.hasOption(dbg.getOpt());
    }

    public boolean isOutside() {
        return commandLine.hasOption(outside.getOpt());
    }

    public static ArgManager parse(String[] args) {
        Options options = new Options();

        gen.setRequired(false);
        options.addOption(gen);

        col.setRequired(false);
        options.addOption(col);

        dbg.setRequired(false);
        options.addOption(dbg);

        outside.setRequired(false);
        options.addOption(outside);

        CommandLineParser parser = new DefaultParser();
        HelpFormatter formatter = new HelpFormatter();

        try {
            return new ArgManager(parser.parse(options, args));
        }
        catch (ParseException e) {
            // On a parse error, such as an unknown flag, the help text is printed and null is
            // returned, so callers must check for null before using the result.
            Printer.handle("Command line arguments error.",e);
            formatter.printHelp("SimpleTest", options);
            return null;
        }
    }


}
