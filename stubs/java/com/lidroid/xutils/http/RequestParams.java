// Stand-in for xUtils' RequestParams: query-string, form-body and file parameters, headers and a body entity.
package com.lidroid.xutils.http;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RequestParams {
    private final List<NameValuePair> queryStringParams = new ArrayList<NameValuePair>();
    private final List<NameValuePair> bodyParams = new ArrayList<NameValuePair>();
    private final LinkedHashMap<String, FilePart> fileParams = new LinkedHashMap<String, FilePart>();
    private final List<Header> headers = new ArrayList<Header>();
    private HttpEntity bodyEntity;

    private static final class FilePart {
        final File file;
        final String mimeType;

        FilePart(File file, String mimeType) {
            this.file = file;
            this.mimeType = mimeType;
        }
    }

    public void setHeader(String name, String value) {
        for (int i = headers.size() - 1; i >= 0; i--) {
            if (headers.get(i).getName().equalsIgnoreCase(name)) {
                headers.remove(i);
            }
        }
        headers.add(new BasicHeader(name, value));
    }

    public List<Header> getHeaders() {
        return headers;
    }

    public void addQueryStringParameter(String name, String value) {
        queryStringParams.add(new BasicNameValuePair(name, value));
    }

    public List<NameValuePair> getQueryStringParams() {
        return queryStringParams;
    }

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new BasicNameValuePair(name, value));
    }

    public void addBodyParameter(String name, File file) {
        addBodyParameter(name, file, "application/octet-stream");
    }

    public void addBodyParameter(String name, File file, String mimeType) {
        fileParams.put(name, new FilePart(file, mimeType));
    }

    public void setBodyEntity(HttpEntity bodyEntity) {
        this.bodyEntity = bodyEntity;
    }

    /**
     * The request body: the entity that was set, else a multipart body when files were added, else
     * the body parameters form-encoded; null when there is none.
     */
    public HttpEntity getEntity() {
        if (bodyEntity != null) {
            return bodyEntity;
        }
        if (!fileParams.isEmpty()) {
            return new MultipartEntity(bodyParams, fileParams);
        }
        if (!bodyParams.isEmpty()) {
            ByteArrayEntity entity = new ByteArrayEntity(MultipartEntity.bytes(encode(bodyParams)));
            entity.setContentType("application/x-www-form-urlencoded; charset=UTF-8");
            return entity;
        }
        return null;
    }

    /** Parameters as name=value pairs joined by &amp;, URL-encoded in UTF-8. */
    public static String encode(List<NameValuePair> pairs) {
        StringBuilder sb = new StringBuilder();
        try {
            for (NameValuePair p : pairs) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(p.getName(), "UTF-8"));
                if (p.getValue() != null) {
                    sb.append('=').append(URLEncoder.encode(p.getValue(), "UTF-8"));
                }
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    /** A multipart/form-data body of text fields and files. */
    private static final class MultipartEntity extends AbstractHttpEntity {
        private final String boundary = "----xutils" + Long.toHexString(System.nanoTime());
        private final List<NameValuePair> fields;
        private final Map<String, FilePart> files;

        MultipartEntity(List<NameValuePair> fields, Map<String, FilePart> files) {
            this.fields = new ArrayList<NameValuePair>(fields);
            this.files = new LinkedHashMap<String, FilePart>(files);
            setContentType("multipart/form-data; boundary=" + boundary);
        }

        private byte[] fieldHead(String name, String fileName, String mimeType) {
            StringBuilder sb = new StringBuilder("--").append(boundary).append("\r\n")
                    .append("Content-Disposition: form-data; name=\"").append(name).append('"');
            if (fileName != null) {
                sb.append("; filename=\"").append(fileName).append("\"\r\nContent-Type: ").append(mimeType);
            } else {
                sb.append("\r\nContent-Type: text/plain; charset=UTF-8");
            }
            sb.append("\r\n\r\n");
            return bytes(sb.toString());
        }

        private static byte[] bytes(String s) {
            try {
                return s.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public long getContentLength() {
            long len = 0;
            for (NameValuePair p : fields) {
                len += fieldHead(p.getName(), null, null).length
                        + bytes(p.getValue() == null ? "" : p.getValue()).length + 2;
            }
            for (Map.Entry<String, FilePart> e : files.entrySet()) {
                len += fieldHead(e.getKey(), e.getValue().file.getName(), e.getValue().mimeType).length
                        + e.getValue().file.length() + 2;
            }
            return len + bytes("--" + boundary + "--\r\n").length;
        }

        @Override
        public void writeTo(OutputStream out) throws IOException {
            for (NameValuePair p : fields) {
                out.write(fieldHead(p.getName(), null, null));
                out.write(bytes(p.getValue() == null ? "" : p.getValue()));
                out.write(bytes("\r\n"));
            }
            for (Map.Entry<String, FilePart> e : files.entrySet()) {
                out.write(fieldHead(e.getKey(), e.getValue().file.getName(), e.getValue().mimeType));
                InputStream in = new FileInputStream(e.getValue().file);
                try {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                    }
                } finally {
                    in.close();
                }
                out.write(bytes("\r\n"));
            }
            out.write(bytes("--" + boundary + "--\r\n"));
            out.flush();
        }

        @Override
        public InputStream getContent() throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            writeTo(out);
            return new ByteArrayInputStream(out.toByteArray());
        }

        @Override
        public boolean isRepeatable() {
            return true;
        }

        @Override
        public boolean isStreaming() {
            return false;
        }
    }
}
