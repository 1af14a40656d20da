/*
 * Builds a multipart/form-data body by hand for Volley. Text fields come from getParams() and
 * files from getByteData(), which a subclass overrides to return DataPart values. Volley asks for
 * the content type and body when sending, then passes the raw NetworkResponse through
 * parseNetworkResponse to deliverResponse, which calls the listener given to the constructor. Each
 * part is written between boundary lines, ending with the closing boundary.
 */
package net.brivaria.babydobox;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * A Volley request that sends multipart/form-data: the text fields from getParams() and the files
 * from getByteData(). The raw response is handed to the listener.
 */
public class VolleyMultipartRequest extends Request<NetworkResponse> {

    private static final String twoHyphens = "--";
    private static final String lineEnd = "\r\n";
    /**
     * The boundary is fixed when the instance is built, so getBodyContentType and getBody always
     * agree on it. No part's bytes are checked, so the body relies on the boundary text not
     * occurring inside any field value or file.
     */
    private final String boundary = "apiclient-" + System.currentTimeMillis();

    private final Response.Listener<NetworkResponse> mListener;

    public VolleyMultipartRequest(int method, String url, Response.Listener<NetworkResponse> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.mListener = listener;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data;boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            // Volley's Request.getParams returns null unless overridden; a null map skips the text
            // section entirely.
            Map<String, String> params = getParams();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // Field "a" with value "1" gives: --apiclient-123, CRLF, Content-Disposition:
                    // form-data; name="a", CRLF, the text/plain header line, a blank line, then 1
                    // and CRLF. A null value is written as an empty line.
                    write(bos, twoHyphens + boundary + lineEnd);
                    write(bos, "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + lineEnd);
                    write(bos, "Content-Type: text/plain; charset=UTF-8" + lineEnd + lineEnd);
                    write(bos, (entry.getValue() == null ? "" : entry.getValue()) + lineEnd);
                }
            }
            Map<String, DataPart> data = getByteData();
            if (data != null) {
                for (Map.Entry<String, DataPart> entry : data.entrySet()) {
                    DataPart part = entry.getValue();
                    write(bos, twoHyphens + boundary + lineEnd);
                    write(bos, "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\"" + part.getFileName() + "\"" + lineEnd);
                    write(bos, "Content-Type: " + part.getType() + lineEnd + lineEnd);
                    // The file bytes are written raw, with no encoding; getContent() must not
                    // return null or write throws outside the catch below.
                    bos.write(part.getContent());
                    write(bos, lineEnd);
                }
            }
            // The closing boundary has two trailing hyphens, which marks the end of the body for
            // the server.
            write(bos, twoHyphens + boundary + twoHyphens + lineEnd);
        } catch (IOException e) {
            // On IOException the method still returns whatever bytes were written before the
            // failure.
            e.printStackTrace();
        }
        return bos.toByteArray();
    }

    private static void write(ByteArrayOutputStream bos, String text) throws IOException {
        bos.write(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The files to send, by form field name. None by default.
     */
    protected Map<String, DataPart> getByteData() throws AuthFailureError {
        return null;
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        // The response is passed through unchanged, with only its cache headers parsed; no status
        // or body check happens here.
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        mListener.onResponse(response);
    }

    /**
     * One file of the form: its name, its bytes and its MIME type.
     */
    public static class DataPart {
        private String fileName;
        private byte[] content;
        private String type;

        public DataPart(String fileName, byte[] data, String mimeType) {
            this.fileName = fileName;
            // The array reference is kept rather than copied, so changes to it before getBody runs
            // appear in the request.
            this.content = data;
            this.type = mimeType;
        }

        public String getFileName() {
            return fileName;
        }

        public byte[] getContent() {
            return content;
        }

        public String getType() {
            return type;
        }
    }
}
