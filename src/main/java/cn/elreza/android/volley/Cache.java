package cn.elreza.android.volley;

import java.util.Collections;
import java.util.Map;

/**
 * Cache types. Nothing in this library stores replies: the requests here turn caching off or
 * leave it unused, so only the entry holder is defined.
 */
public interface Cache {

    /**
     * Data and metadata of one reply.
     */
    class Entry {
        /** The data of the reply. */
        public byte[] data;

        /** The headers of the reply. */
        public Map<String, String> responseHeaders = Collections.emptyMap();
    }
}
