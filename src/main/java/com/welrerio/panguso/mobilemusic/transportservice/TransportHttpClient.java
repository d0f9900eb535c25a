/*
 * Sends one HTTP GET or POST to the configured music host and returns the full response body as a
 * byte array. The constructor sets up a pooled connection manager with HTTP/1.1, UTF-8, 30-second
 * connect and read timeouts, and a retry handler. Each sendHttpRequest call borrows a connection
 * from that pool and releases it once the body is read. setProxy can be called at any time and
 * routes later requests through the given proxy.
 */
package com.welrerio.panguso.mobilemusic.transportservice;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

import unnamed.AppConfig;

/**
 * Sends every request to one target host, music_host from se.properties, with the path relative
 * to it. One instance can serve calls from several threads.
 */
public class TransportHttpClient {
	/**
	 * The host is built once when the class loads and is shared by all instances. Port -1 means
	 * the scheme's default, which the registry below maps to 80 for "http".
	 */
	private static HttpHost target = new HttpHost(AppConfig.musicHost, -1);

	DefaultHttpClient httpclient;

	/**
	 * Only the string overload of setProxy stores this field.
	 */
	HttpHost proxy;

	public TransportHttpClient() {
		// Only "http" is registered, so a request for any other scheme has no socket factory.
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		PlainSocketFactory sf = PlainSocketFactory.getSocketFactory();
		schemeRegistry.register(new Scheme("http", sf, 80));

		HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, "UTF-8");
		// Turning off Expect: 100-continue sends POST bodies immediately instead of waiting for
		// the server's go-ahead.
		HttpProtocolParams.setUseExpectContinue(params, false);
		HttpConnectionParams.setConnectionTimeout(params, 30000);
		HttpConnectionParams.setSoTimeout(params, 30000);
		ClientConnectionManager mgr = new ThreadSafeClientConnManager(params, schemeRegistry);

		httpclient = new DefaultHttpClient(mgr, params);
		// At most three retries of a failed request, and a request whose content was already fully
		// sent is not retried.
		httpclient.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(3, false));
	}

	public byte[] sendHttpRequest(String op, String path, Map header,
			String content, int timeout) {
		HttpRequestBase httpRequestBase = null;

		// The comparison is exact and case-sensitive, so "get" or any other string gives a POST. A
		// null op throws NullPointerException.
		if (op.equals("GET")) {
			httpRequestBase = new HttpGet(path);
		} else {
			HttpPost httppost = new HttpPost(path);
			// A null content sends a POST with no body.
			if(content != null){
				try {
					StringEntity reqEntity = new StringEntity(content);
					reqEntity.setContentType("binary/octet-stream");
					httppost.setEntity(reqEntity);
				} catch (Throwable t) {
					// The rethrow lets a checked exception from building the entity escape without
					// a throws clause.
					throw TransportHttpClient.<RuntimeException>rethrow(t);
				}
			}
			
			httpRequestBase = httppost;
		}

		// Each entry must have String key and value, or the cast throws ClassCastException.
		// setHeader replaces any earlier header with the same name.
		if (header != null) {
			Set headerSet = header.entrySet();
			Iterator headerIt = headerSet.iterator();
			while (headerIt.hasNext()) {
				Map.Entry entry = (Map.Entry) headerIt.next();
				httpRequestBase.setHeader((String) entry.getKey(),
						(String) entry.getValue());
			}
		}

		HttpEntity entity = null;
		try {
			// The relative path is resolved against the shared target host, and the proxy
			// parameter, if set, is applied here.
			HttpResponse rsp = httpclient.execute(target, httpRequestBase);
			entity = rsp.getEntity();

			InputStream in = entity.getContent();

			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int readLen;

			// The body is copied into memory in 1024-byte chunks until end of stream, so the whole
			// response is held at once.
			while ((readLen = in.read(buf)) != -1) {
				out.write(buf, 0, readLen);
			}

			return out.toByteArray();
		} catch (Throwable t) {
			throw TransportHttpClient.<RuntimeException>rethrow(t);
		} finally {
			if (entity != null) {
				try {
					// Consuming the entity releases the pooled connection for the next request. An
					// exception thrown here replaces any exception from the try block.
					entity.consumeContent();
				} catch (Throwable t) {
					throw TransportHttpClient.<RuntimeException>rethrow(t);
				}
			}
		}
	}

	public void setProxy(String ip, String port) {
		// A port that is not a number throws NumberFormatException. The proxy is stored in the
		// client's parameters, so it applies to every later request from this instance.
		proxy = new HttpHost(ip, new Integer(port));

		httpclient.getParams().setParameter("http.route.default-proxy", proxy);
	}

	public void setProxy(HttpHost proxy) {
		// Unlike the string overload, this one leaves the proxy field unchanged.
		httpclient.getParams().setParameter("http.route.default-proxy", proxy);
	}

	// Rethrows the throwable unchanged, without wrapping checked exceptions
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to T is erased at runtime, so a checked exception is thrown as is, without a
		// ClassCastException. The method never returns, and its RuntimeException return type lets
		// callers write "throw rethrow(t)".
		throw (T) thrown;
	}
}
