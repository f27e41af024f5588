/*
 * Uploads a user's profile picture as a multipart POST over HttpURLConnection. The bitmap is
 * JPEG-encoded in memory and packed with the id, login and token as text fields. The connection
 * headers are copied from the built entity before the body is streamed. The private reader turns
 * the reply body into a string for logging.
 */
package com.evrelor.client.webservice.utils;

import android.graphics.Bitmap;

import com.evrelor.client.android.utils.logger.Log;
import com.evrelor.client.webservice.service.EvrelorGae;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ByteArrayBody;

/**
 * Holds only static helpers; being abstract, it cannot be instantiated.
 */
public abstract class AvatarApiUtils {

    private static final String LOG_TAG = AvatarApiUtils.class.getSimpleName();


    //====================================================================
    // User API methods...

    public static void uploadProfileBitmap(Long userId, String login, String password, Bitmap bitmap) {
        // The image part name and its file name are both this key, e.g. userId 42 gives "user42".
        // A null userId gives "usernull" here, then throws at userId.toString() inside the try,
        // where the failure is only logged.
        String idKey = "user" + userId;
        if(idKey != null && idKey.length() > 0 && bitmap != null) {
            Log.v(LOG_TAG, "upload -- idKey : " + idKey + " bitmap : " + bitmap);

            HttpURLConnection conn = null;
            try {
                // Every header, including the entity headers set further down, must be set before
                // getOutputStream is called, because HttpURLConnection rejects header changes once
                // it is connected.
                conn = (HttpURLConnection) new URL(EvrelorGae.obtainAddUserAvatarUrl()).openConnection();
                conn.setRequestMethod("POST");
                conn.setRequestProperty("User-agent", System.getProperty("http.agent"));
                conn.setUseCaches(false);
                conn.setDoInput(true);
                conn.setDoOutput(true);

                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // Quality is 90 of 100. The whole JPEG is held in memory, so the entity length is
                // known before anything is sent.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);

                MultipartEntityBuilder entityBuilder = MultipartEntityBuilder.create();

                // ByteArrayBody turns the image into a file part whose file name is the key.
                entityBuilder.addPart(idKey, new ByteArrayBody(stream.toByteArray(), idKey));
                entityBuilder.addTextBody("id", userId.toString());
                entityBuilder.addTextBody("accountUid", login);
                entityBuilder.addTextBody("token", password);

                HttpEntity httpEntity = entityBuilder.build();

                conn.setRequestProperty("Connection", "Keep-Alive");
                // The length and the multipart content type, which carries the boundary, come from
                // the built entity, so the body written below must be exactly this entity.
                conn.addRequestProperty("Content-length", httpEntity.getContentLength()+"");
                conn.addRequestProperty(httpEntity.getContentType().getName(), httpEntity.getContentType().getValue());

                OutputStream os = conn.getOutputStream();
                httpEntity.writeTo(conn.getOutputStream());
                os.close();

                // The connection is already open from getOutputStream, so this call is ignored.
                // getResponseCode is what waits for the server's reply.
                conn.connect();
                // Only a 200 response body is logged; any error body is read and dropped. Any
                // other code, and any exception, is only logged, so callers never learn whether
                // the upload succeeded.
                int resultCode = conn.getResponseCode();
                if (resultCode == HttpURLConnection.HTTP_OK) {
                    String resultString = readStream(conn.getInputStream());
                    Log.v(LOG_TAG, "readStream: " + resultString);
                } else {
                    InputStream errorStream = conn.getErrorStream();
                    if (errorStream != null) {
                        readStream(errorStream);
                    }
                    Log.w(LOG_TAG, "Upload failed with code : " + resultCode);
                }
            } catch (Exception e) {
                Log.w(LOG_TAG, "Error in httpclient.execute : ", e);
            } finally {
                if (conn != null) {
                    // Runs on every path, including after an exception, so the connection is
                    // always released.
                    conn.disconnect();
                }
            }
        } else {
            Log.w(LOG_TAG, "Missing arguments -- idKey : " + idKey + " bitmap : " + bitmap);
        }
    }

    /**
     * Reads line by line with the platform default charset and joins the lines with no separator,
     * so line breaks are lost. On a read error it logs and returns what it has read so far.
     * Closing the reader also closes the given stream.
     */
    private static String readStream(InputStream is) {
        StringBuilder result = new StringBuilder();
        BufferedReader rd = null;
        try {
            rd = new BufferedReader(new InputStreamReader(is));
            String line = "";
            while ((line = rd.readLine()) != null) {
                result.append(line);
            }
        } catch (IOException e) {
            Log.w(LOG_TAG, "Error reading stream.", e);
        } finally {
            if(rd != null) {
                try {
                    rd.close();
                } catch (IOException e) {
                    Log.w(LOG_TAG, "Error reading stream.", e);
                }
            }
        }
        return result.toString();
    }
}
