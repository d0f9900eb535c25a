/*
 * Records one in-flight image fetch: its hashed key, its stored URL and the task id the fetcher
 * returned.
 */
package unnamed;

final class PendingTask {
    String key;
    String url;
    int taskId;

    public PendingTask(FetchCallback enclosing, String key, String url, int taskId) {
        this.key = key;
        this.url = url;
        this.taskId = taskId;
    }
}
