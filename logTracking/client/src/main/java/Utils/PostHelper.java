/*
 * Sends an object as a UTF-8 JSON body in a POST and turns any status outside 2xx into an
 * IOException; the answer body is never read.
 */
package Utils;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class PostHelper {

    /**
     * POSTs the body as JSON; an answer other than 2xx throws an IOException.
     */
    public static void post(String url, Object body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(new Gson().toJson(body).getBytes(StandardCharsets.UTF_8));
        }
        int code = connection.getResponseCode();
        // Integer division keeps the hundreds digit: 204 passes, while 302 or 404 throw.
        if (code / 100 != 2) {
            throw new IOException("POST " + url + " answered " + code);
        }
        // Closing the answer stream ends the exchange so the JDK can reuse the connection.
        connection.getInputStream().close();
    }
}
