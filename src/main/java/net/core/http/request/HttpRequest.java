/*
 * Holds one outgoing request, built by RequestBuilder: parameters become the query in insertion
 * order, the body is DES-encrypted when the X-Crypto header says des and a key is set, and signed
 * headers get an HMAC over query plus final body. execute passes the request to the shared
 * HttpClient, which decrypts a DES answer with the same desSecretKey.
 */
package net.core.http.request;

import android.net.Uri;
import android.util.Base64;

import com.zaltanex.gamesdk.common.security.HmacUtil;

import net.core.http.HttpClient;
import net.core.http.HttpMethod;
import net.core.http.response.HttpResponse;

import java.io.IOException;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * One request as built: the full url with its query, the headers and the body as it goes out.
 */
public class HttpRequest {
    public static final Charset UTF8 = Charset.forName("UTF-8");

    public String url;
    public HttpMethod method;
    public Map<String, String> headers;
    /**
     * The body as sent (DES text when X-Crypto is des), or null when there is none.
     */
    public String body;
    public String desSecretKey;

    public HttpResponse execute() throws IOException {
        return HttpClient.getInstance().execute(this);
    }

    /**
     * DES/ECB/PKCS5Padding with the first 8 bytes of the key, as Base64 text.
     */
    public static String desEncrypt(String key, String text) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        // Only the first 8 bytes of the UTF-8 key are used; a key shorter than 8 bytes makes
        // SecretKeySpec throw IllegalArgumentException.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(UTF8), 0, 8, "DES"));
        return Base64.encodeToString(cipher.doFinal(text.getBytes(UTF8)), Base64.NO_WRAP);
    }

    public static String desDecrypt(String key, String text) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(UTF8), 0, 8, "DES"));
        // Malformed Base64 throws IllegalArgumentException and a wrong key or padding a
        // GeneralSecurityException; HttpClient turns both into an IOException.
        return new String(cipher.doFinal(Base64.decode(text, Base64.NO_WRAP)), UTF8);
    }

    public static class RequestBuilder {
        /**
         * Insertion order fixes both the query and the text that signed headers cover.
         */
        public Map<String, String> params = new LinkedHashMap<String, String>();
        public Map<String, String> headers = new HashMap<String, String>();
        public HttpMethod method = HttpMethod.GET;
        public String path = "";
        public String body;
        public String desSecretKey;

        private String host = "";
        /**
         * Headers to be signed at build time, name to key.
         */
        private final Map<String, String> signedHeaders = new LinkedHashMap<String, String>();

        public RequestBuilder() {
        }

        /**
         * Scheme and host, e.g. https://host.
         */
        public void setHost(String host) {
            this.host = host;
        }

        /**
         * With sign, the header carries the hex HMAC-SHA256 of the query and body as sent, keyed
         * with value; without, value as is.
         */
        public void setHeader(boolean sign, String name, String value) {
            if (sign) {
                signedHeaders.put(name, value);
            } else {
                headers.put(name, value);
            }
        }

        public HttpRequest build() {
            StringBuilder query = new StringBuilder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (query.length() > 0) {
                    query.append('&');
                }
                // Keys and values are percent-encoded; a null value still gives key=, so params
                // a=1 and b=null give a=1&b=.
                query.append(Uri.encode(entry.getKey())).append('=');
                if (entry.getValue() != null) {
                    query.append(Uri.encode(entry.getValue()));
                }
            }
            HttpRequest request = new HttpRequest();
            request.url = host + path + (query.length() > 0 ? "?" + query : "");
            request.method = method;
            request.desSecretKey = desSecretKey;
            request.body = body;
            // Only the plain headers are checked, so an X-Crypto header set as signed does not
            // trigger encryption.
            if (body != null && "des".equalsIgnoreCase(headers.get("X-Crypto")) && desSecretKey != null) {
                try {
                    request.body = desEncrypt(desSecretKey, body);
                } catch (GeneralSecurityException e) {
                    throw new IllegalArgumentException(e);
                }
            }
            // Copied, so later changes to the builder's map do not reach the built request.
            request.headers = new HashMap<String, String>(headers);
            // The query without its ? followed by the body as sent, ciphertext when encrypted;
            // params a=1 and body x give a=1x.
            String signed = query + (request.body != null ? request.body : "");
            for (Map.Entry<String, String> entry : signedHeaders.entrySet()) {
                // Put after the plain headers, so a signed header replaces a plain one of the same
                // name.
                request.headers.put(entry.getKey(), hex(HmacUtil.hmacSha256(entry.getValue(), signed)));
            }
            return request;
        }
    }

    public static String hex(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xff gives two lowercase digits per byte, e.g. -1 as ff and 10 as 0a.
            text.append(String.format("%02x", b & 0xff));
        }
        return text.toString();
    }
}
