/*
 * Sends a POST to the api_base_url string resource plus an action name. Fields are collected with
 * putParam, and Volley reads them back through getParams. Once putFileParam has added any file,
 * getBodyContentType and getBody switch together from Volley's default URL-encoded body to a
 * multipart body built by hand. The reply is decoded as a JSON object and handed to the listener,
 * while a body that does not parse goes to the error listener.
 */
package com.brarovia.love99.Utils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.brarovia.love99.FreshApplication;
import com.brarovia.love99.R;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A POST to the app's API server: <api_base_url><action> with form fields, or multipart/form-data
 * once a file is added. The whole JSON answer ({result, info, data}) goes to the listener.
 */
public class FreshRequest extends Request<JSONObject> {
    /**
     * Parts are split by this fixed text, so it must not occur inside any field value or file
     * content.
     */
    private static final String BOUNDARY = "----FreshRequestBoundary";
    private final Response.Listener<JSONObject> mListener;
    /**
     * Parts are written in the order of the put calls. Putting the same key again replaces the
     * earlier value.
     */
    private final Map<String, String> mParams = new LinkedHashMap<>();
    /**
     * Maps each form field name to a local file path. The file is only read when getBody runs.
     */
    private final Map<String, String> mFiles = new LinkedHashMap<>();

    public FreshRequest(String action, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(Method.POST, FreshApplication.getsInstance().getString(R.string.api_base_url) + action, errorListener);
        mListener = listener;
        // Every call goes to the same URL per action, so no caching or merging of requests, and no
        // automatic resend of a POST that changes data.
        setShouldCache(false);
        // Each attempt has a 10 s timeout. With zero retries the backoff multiplier of 1 has no
        // effect.
        setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1f));
    }

    /** A null value is left out (Volley cannot encode it); the server treats it as not sent. */
    public void putParam(String key, String value) {
        if (value != null) {
            mParams.put(key, value);
        }
    }

    public void putFileParam(String name, String path) {
        mFiles.put(name, path);
    }

    @Override
    protected Map<String, String> getParams() {
        return mParams;
    }

    @Override
    public String getBodyContentType() {
        // The boundary named here must match the one getBody writes. Without files, Volley's
        // default URL-encoded type is used.
        return mFiles.isEmpty() ? super.getBodyContentType() : "multipart/form-data; boundary=" + BOUNDARY;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        if (mFiles.isEmpty()) {
            return super.getBody();
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Each field becomes one part. For example, key "uid" with value "7" gives
            // "------FreshRequestBoundary\r\nContent-Disposition: form-data;
            // name=\"uid\"\r\n\r\n7\r\n".
            for (Map.Entry<String, String> e : mParams.entrySet()) {
                out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n\r\n"
                        + e.getValue() + "\r\n").getBytes("UTF-8"));
            }
            for (Map.Entry<String, String> e : mFiles.entrySet()) {
                File file = new File(e.getValue());
                out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"; filename=\""
                        + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                // The file is copied in 8 KB chunks. A missing or unreadable file raises an
                // IOException, which ends the whole body.
                InputStream in = new FileInputStream(file);
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                in.close();
                out.write("\r\n".getBytes("UTF-8"));
            }
            // The closing delimiter is the boundary with a trailing "--", after all fields and
            // files.
            out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
            return out.toByteArray();
        } catch (IOException e) {
            // getBody may only declare AuthFailureError, so the IOException is rethrown unchecked.
            throw new RuntimeException(e);
        }
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset is taken from the Content-Type header, and UTF-8 is used when none is
            // given.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            // Any object that parses counts as success. The JSON's own result field is not checked
            // here, so the listener has to check it.
            return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        mListener.onResponse(response);
    }
}
