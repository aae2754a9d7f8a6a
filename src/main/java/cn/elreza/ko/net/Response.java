package cn.elreza.ko.net;

/**
 * A parsed server reply: status 0 means success, data is the "data" field mapped to T.
 */
public class Response<T> {
    public int status;
    public String message;
    public T data;
    /** The "data" field as JSON text. */
    public String dataJson;
    /** The whole reply as JSON text. */
    public String rawJson;
    public int code;
    /** True when the reply was read from the local cache. */
    public boolean fromLocalCache;

    /**
     * Only these three fields are set here. data, rawJson, code and fromLocalCache keep null, 0 or
     * false until assigned.
     */
    public Response(int pStatus, String pMessage, String pDataJson) {
        status = pStatus;
        message = pMessage;
        dataJson = pDataJson;
    }

    @Override
    public String toString() {
        return "Response{status=" + status + ", code=" + code + ", message=" + message
                + ", fromLocalCache=" + fromLocalCache + ", data=" + data + ", dataJson=" + dataJson + "}";
    }
}
