/*
 * Aggregates the suites of a run and derives the run's status and counts from them. processSuite
 * records each suite, and each count sums the matching per-suite counts on demand, so results
 * reflect only the suites added so far.
 */
package infra;

import java.util.LinkedList;
import java.util.List;

import static infra.Status.*;

public class RunResult extends Checkable
{
    private final List<Suite> suites = new LinkedList<>();



    public void processSuite(Suite suite)
    {
        suites.add(suite);

        if (suite.getStatus() == failed)
        {
            // getStatus below ignores this field and recomputes the status from the counts.
            this.status = failed;
        }
    }

    /**
     * Order sets precedence: no tests gives not_checked, any failure gives failed, no passes gives
     * skipped, and only then does a generate run report generated; for example 3 passed and 1
     * skipped gives passed.
     */
    @Override
    public Status getStatus()
    {
        if (this.getTotalCount() == 0)
        {
            return not_checked;
        }
        else if (this.getFailedCount() != 0)
        {
            return failed;
        }
        else if (this.getPassedCount() == 0)
        {
            return skipped;
        }
        else if (Setup.isGenerate())
        {
            return generated;
        }
        else
        {
            return passed;
        }
    }



    public int getTotalCount()
    {
        int count = 0;
        for (Suite suite : suites)
        {
            count += suite.getTests().size();
        }

        return count;
    }

    public int getPassedCount()
    {
        int count = 0;
        for (Suite suite : suites)
        {
            count += suite.getPassedCount();
        }

        return count;
    }

    public int getFailedCount()
    {
        int count = 0;
        for (Suite suite : suites)
        {
            count += suite.getFailedCount();
        }

        return count;
    }

    public int getSkippedCount()
    {
        int count = 0;
        for (Suite suite : suites)
        {
            count += suite.getSkippedCount();
        }

        return count;
    }
}
