package cn.elreza.android.volley;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * A POST request whose body is multipart/form-data, one part per file entry.
 *
 * @param <T> the type the reply is handed on as; only String is supported
 */
public class MultipartRequest<T> extends Request<T> {

    private static final String LINE_END = "\r\n";

    private final Class<T> mClazz;
    private final List<FileUpLoadEntry> mFiles;
    private final Response.Listener<T> mListener;
    /**
     * Fixed per request so the Content-Type header and the body name the same boundary.
     */
    private final String mBoundary = "----MultipartBoundary" + System.currentTimeMillis();

    /**
     * Creates a new upload request.
     *
     * @param pUrl           URL to post to
     * @param pClazz         the type of the reply; String.class hands the reply text on
     * @param pFiles         the files to send, one part each
     * @param pListener      listener to receive the reply
     * @param pErrorListener error listener, or null to ignore errors
     */
    public MultipartRequest(String pUrl, Class<T> pClazz, List<FileUpLoadEntry> pFiles,
                            Response.Listener<T> pListener, Response.ErrorListener pErrorListener) {
        super(Method.POST, pUrl, pErrorListener);
        mClazz = pClazz;
        mFiles = pFiles;
        mListener = pListener;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + mBoundary;
    }

    /**
     * Builds the body: for each entry a part with its name, file name, MIME type (binary when it
     * has none) and bytes, then the closing boundary. An entry with no bytes (null) fails the
     * request.
     */
    @Override
    public byte[] getBody() throws AuthFailureError {
        // Called again on each attempt, so the body is rebuilt per retry. With no entries the body
        // is only the closing boundary line.
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            for (FileUpLoadEntry entry : mFiles) {
                StringBuilder head = new StringBuilder();
                // Each part is "--" and the boundary, its headers, an empty line, the bytes, then
                // CRLF. For example, name "f", file "a.png" and type image/png give
                // Content-Disposition: form-data; name="f"; filename="a.png" and Content-Type:
                // image/png.
                head.append("--").append(mBoundary).append(LINE_END);
                head.append("Content-Disposition: form-data; name=\"").append(entry.getName()).append('"');
                if (entry.getFileName() != null) {
                    head.append("; filename=\"").append(entry.getFileName()).append('"');
                }
                head.append(LINE_END);
                head.append("Content-Type: ")
                        .append(entry.getMime() != null ? entry.getMime() : "application/octet-stream")
                        .append(LINE_END).append(LINE_END);
                body.write(head.toString().getBytes(StandardCharsets.UTF_8));
                byte[] value = entry.getValue();
                // AuthFailureError is not an IOException, so this failure is not retried and goes
                // straight to the error listener.
                if (value == null) {
                    throw new AuthFailureError();
                }
                body.write(value);
                body.write(LINE_END.getBytes(StandardCharsets.UTF_8));
            }
            body.write(("--" + mBoundary + "--" + LINE_END).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // A ByteArrayOutputStream does not throw.
            throw new RuntimeException(e);
        }
        return body.toByteArray();
    }

    @Override
    protected Response.Listener<T> getListener() {
        return mListener;
    }

    /**
     * Hands the reply on as UTF-8 text when the type is String; any other type is an error.
     */
    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse pResponse) {
        if (mClazz == String.class) {
            return Response.success(mClazz.cast(new String(pResponse.data, StandardCharsets.UTF_8)), null);
        }
        // Reaches the error listener like any other failure.
        return Response.error(new VolleyError("Unsupported reply type: " + mClazz));
    }

    @Override
    protected void deliverResponse(T pResponse) {
        if (mListener != null) {
            mListener.onResponse(pResponse);
        }
    }
}
