/*
 * Issues cancellators where only the most recently issued one reports not cancelled. Each call
 * advances a shared counter, and each cancellator compares the counter with its captured index.
 */
package ru.ixtalia.uitools.presenter.tools;

import ru.ixtalia.uitools.presenter.Cancellator;

@SuppressWarnings("unused")
public class OnlyLastNotCancelledLaunchController {

    private int launchCounter = 0;

    public Cancellator getCancelator() {
        if (launchCounter == Integer.MAX_VALUE) {
            launchCounter = 0;
        } else {
            launchCounter++;
        }
        return new BzzCancellator(launchCounter);
    }

    private class BzzCancellator implements Cancellator {

        private final int launchIndex;

        BzzCancellator(int launchIndex) {
            this.launchIndex = launchIndex;
        }

        @Override
        public boolean isCancelled() {
            // The first call yields index 1. After a second call the counter is 2, so the first
            // cancellator reports cancelled.
            return launchCounter != launchIndex;
        }
    }
}
