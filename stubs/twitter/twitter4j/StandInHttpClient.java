package twitter4j;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Stand-in for the way to Twitter's servers (api.twitter.com, upload.twitter.com), which can't be
 * reached here: twitter4j's own HTTP client, whose every call goes to the Twitter stand-in
 * (com.quavitor.twitter.TwitterServer) at the base URL of the "quavitor.twitter" system property.
 * twitter4j's HttpClientFactory takes it when the system property "twitter4j.http.httpClient"
 * names this class; OAuth, requests and parsing stay twitter4j's.
 */
public class StandInHttpClient extends HttpClientImpl {
    private static final long serialVersionUID = 1L;
    public static final String BASE_URL_PROPERTY = "quavitor.twitter";

    public StandInHttpClient(HttpClientConfiguration conf) {
        super(conf);
    }

    @Override
    HttpURLConnection getConnection(String url) throws IOException {
        String base = System.getProperty(BASE_URL_PROPERTY);
        return super.getConnection(base == null ? url : url.replaceFirst("^https?://(api|upload)\\.twitter\\.com/", base));
    }
}
