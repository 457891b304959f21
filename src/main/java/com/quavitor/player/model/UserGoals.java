/*
 * Bundles one user's goals cursor and goals-performance cursor so both can be passed around and
 * released together as a single Closeable. The constructor runs each cursor through
 * NullChecker.exceptionOnNull with NullPointerException and a message, and close() closes the
 * goals cursor first and then the performance cursor.
 */
package com.quavitor.player.model;

import com.quavitor.player.utils.NullChecker;

import java.io.Closeable;
import java.io.IOException;

/**
 * <p/>
 * Aggregation of two cursors, containing goals
 * and goals performance for a {@link User}.
 */
public class UserGoals implements Closeable
{
    public final GoalsCursor goalsCursor;
    public final GoalsPerformanceCursor goalsPerformanceCursor;

    public UserGoals(GoalsCursor goalsCursor, GoalsPerformanceCursor goalsPerformanceCursor) {
        this.goalsCursor = NullChecker.exceptionOnNull(
                goalsCursor, NullPointerException.class, "goals cursor null");
        this.goalsPerformanceCursor = NullChecker.exceptionOnNull(
                goalsPerformanceCursor, NullPointerException.class,
                "goalsPerformanceCursor cursor null");
    }

    @Override
    public String toString() {
        return "UserGoals{" +
               "goalsCursor=" + goalsCursor +
               ", goalsPerformanceCursor=" + goalsPerformanceCursor +
               '}';
    }

    @Override
    public void close() throws IOException {
        goalsCursor.close();
        goalsPerformanceCursor.close();
    }
}
