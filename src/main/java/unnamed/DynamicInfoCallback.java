/*
 * Records the finish time on the runner at every end, whether it succeeded or not. It sets
 * refreshDone only when a task came back with error code 0, and a null task counts as a failure.
 */
package unnamed;

/**
 * End of a refresh_dynamic_info task started by PeriodicTaskRunner. A failed refresh clears
 * refreshDone, so the runner tries again on a later tick (up to its attempt limit).
 */
final class DynamicInfoCallback implements TaskFinishCallback {

    private PeriodicTaskRunner runner;

    DynamicInfoCallback(PeriodicTaskRunner runner) {
        this.runner = runner;
    }

    @Override
    public final void onTaskFinished(AbstractTask task) {
        runner.lastRefreshTime = System.currentTimeMillis();
        runner.refreshDone = task != null && task.getErrorCode() == 0;
    }
}
