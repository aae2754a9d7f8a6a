package cn.elreza.ko.net;

/**
 * A context that keeps track of the request workers running on its behalf.
 */
public interface KORequestWorkerAttachable {
    void addRequestWorker2WatchList(KORequestWorker<?> pWorker);

    /**
     * Counterpart of addRequestWorker2WatchList for the same worker.
     */
    void removeRequestWorkerFromWatchList(KORequestWorker<?> pWorker);
}
