/*
 * Ranks detection statuses on a fixed scale so that, when several results for one mutant are
 * merged, the strongest outcome wins: KILLED is highest, NOT_STARTED is lowest, and any other
 * status ranks 0.
 */
package com.galvarix.gitplugin.aggregate;

import java.util.Comparator;

import org.pitest.mutationtest.DetectionStatus;

public class StatusComparator implements Comparator<DetectionStatus> {

    @Override
    public int compare(DetectionStatus a, DetectionStatus b) {
        // Subtraction cannot overflow because ranks lie between 0 and 10. A null status throws
        // NullPointerException from the switch.
        return toNumber(a) - toNumber(b);
    }

    private int toNumber(DetectionStatus status) {
        switch(status) {
            case KILLED:
                return 10;
            case TIMED_OUT:
                return 9;
            case SURVIVED:
                return 8;
            case NO_COVERAGE:
                return 7;
            case MEMORY_ERROR:
                return 6;
            case RUN_ERROR:
                return 5;
            case NON_VIABLE:
                return 4;
            case STARTED:
                return 3;
            case NOT_STARTED:
                return 2;
            default:
                return 0;
        }
    }
}
