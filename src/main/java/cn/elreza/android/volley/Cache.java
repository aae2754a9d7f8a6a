package cn.elreza.android.volley;

/**
 * Cache types. Nothing in this library stores replies: the requests here turn caching off or
 * leave it unused, so only the entry holder is defined.
 */
public interface Cache {

    /**
     * Data and metadata of one reply.
     */
    class Entry {
    }
}
