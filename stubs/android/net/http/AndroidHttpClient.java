// Stand-in for Android's legacy android.net.http.AndroidHttpClient, which the android-all jar doesn't hold:
// the members HttpRequester calls, handed on to Apache HttpClient (a thread-safe connection manager, an http
// scheme, the given user agent, redirects left to the caller).
package android.net.http;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public final class AndroidHttpClient {
	private final DefaultHttpClient client;

	private AndroidHttpClient(DefaultHttpClient client) {
		this.client = client;
	}

	public static AndroidHttpClient newInstance(String userAgent) {
		HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setUserAgent(params, userAgent);
		HttpClientParams.setRedirecting(params, false);
		SchemeRegistry registry = new SchemeRegistry();
		// Only http is registered here. Android's AndroidHttpClient also registers https on port
		// 443 and sets 60-second connection and socket timeouts, which this stub leaves unset.
		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		return new AndroidHttpClient(new DefaultHttpClient(new ThreadSafeClientConnManager(params, registry), params));
	}

	public ClientConnectionManager getConnectionManager() {
		return client.getConnectionManager();
	}

	public HttpResponse execute(HttpUriRequest request) throws IOException {
		return client.execute(request);
	}

	public void close() {
		client.getConnectionManager().shutdown();
	}
}
