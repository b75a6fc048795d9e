/*
 * ANSI escape sequences for terminal colors; Printer wraps text in them and uses ALL to strip them
 * from its recorded copy.
 */
package infra;

class ConsoleColors
{
    static final String DEFAULT = "\033[0m";

    static final String BLACK  = "\033[0;30m";
    static final String RED    = "\033[0;31m";
    static final String GREEN  = "\033[0;32m";
    static final String YELLOW = "\033[0;33m";
    static final String BLUE   = "\033[0;34m";
    static final String PURPLE = "\033[0;35m";
    static final String CYAN   = "\033[0;36m";
    static final String GRAY   = "\033[0;37m";
    static final String WHITE  = "\033[0;1m";

    static final String[] ALL = { DEFAULT, BLACK, RED, GREEN, YELLOW, BLUE, PURPLE, CYAN, GRAY, WHITE };

    /**
     * Colored text resets to gray rather than to DEFAULT.
     */
    static final String RESET = GRAY;
}
