package unnamed;

/**
 * Source of request ids. BkService hands one to the task scheduler (task ids) and one to the
 * downloader (download ids), so cancelRequest can tell the two apart by range.
 */
public interface EventListener {
    /**
     * @return the next id of this source
     */
    public int nextId();
}
