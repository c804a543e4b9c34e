/*
 * Handles one HTTP POST exchange and reports failures as IOExceptions with Czech messages. The
 * caller calls setUrl, then open, writes the body to output, then calls finishRequest, which opens
 * input only on status 200. It then reads lines with readLine and ends with closeAll. This order
 * is required: finishRequest uses the connection and output set by open, and readLine uses the
 * input set by finishRequest.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public class HttpClient {

    private HttpConnection connection;
    public InputStream input;
    public OutputStream output;
    /**
     * Built once per instance from the MIDP profile and configuration properties.
     */
    private String userAgent = "Profile/"
        + System.getProperty("microedition.profiles")
        + " Configuration/"
        + System.getProperty("microedition.configuration");
    private String url;

    public void setUrl(String url) {
        this.url = url;
    }

    public void open() throws IOException {
        // Clearing the fields first means that closeAll after a failed open does not touch streams
        // from an earlier exchange.
        input = null;
        output = null;
        connection = null;

        connection = (HttpConnection)Connector.open(url);
        connection.setRequestMethod(HttpConnection.POST);
        connection.setRequestProperty("User-Agent", userAgent);
        String language = System.getProperty("microedition.locale");
        // Falls back to en-US when the platform reports no locale.
        if (language == null) language = "en-US";
        connection.setRequestProperty("Accept-Language", language);
        connection.setRequestProperty("Content-Type", "text/plain");

        output = connection.openOutputStream();
    }

    public void finishRequest() throws IOException {
        int response = -1;
        try {
            // Closing the output stream ends the request body.
            output.close();
        } catch (IOException e) {
            throw new IOException("Nepovolil jste přístup na web."); // stream wasn't allowed
        }
        output = null;

        try {
            response = connection.getResponseCode();
        } catch (IOException e) {
            throw new IOException("Server nedostupný."); // couldn't get HTTP status code
        }

        // Redirects are not followed; any status other than 200 closes the connection and throws
        // with the code in the message.
        switch (response) {
            case HttpConnection.HTTP_OK: {
                // all is ok!
                input = connection.openInputStream();
            } break;
            case HttpConnection.HTTP_MOVED_PERM:
            case HttpConnection.HTTP_MOVED_TEMP:
            case HttpConnection.HTTP_TEMP_REDIRECT: {
                connection.close();
                connection = null;
                throw new IOException("Server byl přesměrován - " + response); // server redirecting
            }
            default: {
                connection.close();
                connection = null;
                throw new IOException("Chyba při navázání spojení se serverem - " + response); // some other response code received
            }
        }
    }

    /**
     * Reads single bytes up to LF (10) or end of stream and casts each byte to char, so multi-byte
     * characters are not decoded and a CR before LF stays in the result. It returns null whenever
     * nothing was read, which includes an empty line, so callers treat a blank line as the end of
     * the data.
     */
    public String readLine() throws IOException {
        try {
            // read next word/line from input stream
            // until newline/EOF
            StringBuffer buffer = new StringBuffer();
            int b;

            while (true) {
                b = input.read();

                if (b == -1) break;
                if (b == 10) break;

                buffer.append((char)b);
            }

            if (buffer.length() > 0) {
                return buffer.toString();
            } else return null; // EOF
        } catch (IOException e) {
            throw new IOException("Chyba při komunikaci se serverem."); // communication with the server failed
        }
    }

    /**
     * Closes the connection, output and input in that order; an IOException is swallowed and skips
     * the closes after it.
     */
    public void closeAll() throws IOException {
        try {
            // close connections
            if (connection != null) connection.close();
            if (output != null) output.close();
            if (input != null) input.close();
        } catch (IOException e) {}
    }
}
