// Plain stand-in for the game (net.minecraft.util.ProblemReporter), not the real thing.
package net.minecraft.util;

public interface ProblemReporter {
    /** A reporter that drops every problem. */
    ProblemReporter DISCARDING = problem -> { };

    void report(String problem);
}
