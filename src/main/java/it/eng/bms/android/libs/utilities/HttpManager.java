/*
 * Performs HTTP and HTTPS requests and packs the status code, the body and the server date into a
 * Response. Both get and request open a connection, add an If-Modified-Since header from the
 * "IfModifiedSince" preferences when one is stored for the URL, and ask for gzip or deflate
 * encoding. They then read the body as a Bitmap or a UTF-8 string through getInputStream, which
 * undoes the compression. request also sets the HTTP method and sends a parameter map either in
 * the body or as headers. The timeOut field is shared by every call on one instance, and an opened
 * connection is disconnected in a finally block whatever the outcome.
 */
package it.eng.bms.android.libs.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;

import ralvolia.fsnews.BuildConfig;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Scanner;
import java.util.zip.GZIPInputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class HttpManager {
	/**
	 * Preferences holding the stored If-Modified-Since value for each URL; each get or request
	 * call reassigns it from the Context it is given.
	 */
	private SharedPreferences settings;
	/**
	 * Connect and read timeout in milliseconds; the default is 10 * 1000 = 10000.
	 */
	private int timeOut=10*1000;

	public HttpManager() {

	}

	/**
	 * Uses the given timeout in milliseconds for connecting and reading instead of the 10000
	 * default.
	 */
	public HttpManager(int timeOut) {
		this.timeOut = timeOut;
	}

	/**
	 * HTTP verbs accepted by request; the enum name is passed directly to setRequestMethod.
	 */
	public enum REQUEST_METHOD {GET, POST, DELETE}

	/**
	 * Where request puts the parameter map: as request headers, or as a key=value&key=value body.
	 */
	public enum POST_PARAMS_PLACE {HEADER, BODY}
	
	/**
	 * Plain GET returning the response code, the Last-Modified header, the server date and the
	 * content decoded according to task_type. file only decides whether the conditional header is
	 * sent; it is neither read nor written here. IOExceptions are printed and rethrown.
	 */
	public Response get(Context context, String urlString, TASK_TYPE task_type, File file)
			throws IOException {
		Logger.d("EngTask Url", urlString);
		settings = context.getSharedPreferences("IfModifiedSince", context.MODE_PRIVATE);
		HttpURLConnection urlConnection = null;
		try {
			URL url = new URL(urlString);

			if (BuildConfig.selfSignedCert) {
				try {
					// Create a trust manager that does not validate certificate chains
					TrustManager[] trustAllCerts = new TrustManager[] {localTrustmanager};

					// Install the all-trusting trust manager
					SSLContext sc = null;
					sc = SSLContext.getInstance("TLS");
					sc.init(null, trustAllCerts, new SecureRandom());
					HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				} catch (KeyManagementException e) {
					e.printStackTrace();
				}
				HttpsURLConnection httpsURLConnection = (HttpsURLConnection)url.openConnection();
				urlConnection = httpsURLConnection;
				httpsURLConnection.setHostnameVerifier(VERIFY_HOSTNAME);
			} else {
				urlConnection = (HttpURLConnection) url.openConnection();
			}

			// Both timeouts are set before the first header read below, because that read is what
			// actually connects.
			urlConnection.setConnectTimeout(timeOut);
			urlConnection.setReadTimeout(timeOut);
			// The conditional header is sent only when a cached file exists and a non-empty value
			// is stored under this exact URL string; otherwise the full body is requested.
			if (file != null && file.exists() && !settings.getString(urlString,"").equals("")){
				urlConnection.setRequestProperty("If-Modified-Since", settings.getString(urlString,""));
			}
			// Lets the server compress the body; getInputStream unwraps gzip or deflate according
			// to Content-Encoding.
			urlConnection.setRequestProperty("Accept-Encoding", "gzip, deflate");
			Response r = new Response();

			// Reading a header field sends the request and connects, so no request property can be
			// added after this point.
			r.setLastModifiedsDate(urlConnection.getHeaderField("Last-Modified"));
			r.setResponseCode(urlConnection.getResponseCode());

			if (urlConnection.getInputStream()!=null)
			{
				// BITMAP is decoded into an image; every other TASK_TYPE is read as one UTF-8
				// string.
				switch (task_type) {
					case BITMAP:
						r.setContent(BitmapFactory.decodeStream(getInputStream(urlConnection.getContentEncoding(), urlConnection.getInputStream())));
						break;
					default:
						// The \A delimiter matches only at the start of input, so next() returns
						// the whole body as one token; an empty body throws
						// NoSuchElementException, which is swallowed, and the content stays null.
						Scanner s = new Scanner(getInputStream(urlConnection.getContentEncoding(), urlConnection.getInputStream()), "UTF-8").useDelimiter("\\A");
						String result = null;
						try {
							result = s.next();
						} catch (NoSuchElementException e) {}
						s.close();
						r.setContent(result);
				}
			}

			// Pattern for the HTTP Date header; the English locale lets day and month names parse
			// whatever the device language is.
			SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.ENGLISH);
			try {
				// A missing or unparseable Date header falls back to the device's current time, so
				// the Response date is never left unset.
				if (urlConnection.getHeaderField("Date") != null) {
					r.setDate(sdf.parse(urlConnection.getHeaderField("Date")));
				} else {
					r.setDate(new Date());
				}
			} catch (ParseException ex) {
				r.setDate(new Date());
			}
			return r;
		} catch (IOException exception) {
			exception.printStackTrace();
			throw exception;
		}
		finally
		{
			if (urlConnection!=null) {
				urlConnection.disconnect();
			}
		}
	}

    TrustManager localTrustmanager= new X509TrustManager() {
        public void checkClientTrusted(X509Certificate[] chain,
                                       String authType) throws CertificateException {
        }

        public void checkServerTrusted(X509Certificate[] chain,
                                       String authType) throws CertificateException {
        }

        public X509Certificate[] getAcceptedIssuers() {
            return null;
        }
    };


    /**
	 * @param file used only to check whether a cached file exists
	 */
	public Response request(Context context, String urlString,
							TASK_TYPE task_type, File file, REQUEST_METHOD request_method,
							POST_PARAMS_PLACE post_params_place, Map<String, String> post_params)
			throws Exception {
		// Works like get, but with a chosen HTTP method and an optional parameter map. Any
		// Exception is printed and rethrown. The stored date is only read here, never updated.
		settings = context.getSharedPreferences("IfModifiedSince", context.MODE_PRIVATE);

		HttpURLConnection urlConnection = null;
		try {

			URL url = new URL(urlString);

			if (BuildConfig.selfSignedCert) {
				try {
					// Create a trust manager that does not validate certificate chains
					TrustManager[] trustAllCerts = new TrustManager[] {localTrustmanager};

					// Install the all-trusting trust manager
					SSLContext sc = null;
					sc = SSLContext.getInstance("TLS");
					sc.init(null, trustAllCerts, new SecureRandom());
					HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				} catch (KeyManagementException e) {
					e.printStackTrace();
				}
				HttpsURLConnection httpsURLConnection = (HttpsURLConnection)url.openConnection();
				urlConnection = httpsURLConnection;
				httpsURLConnection.setHostnameVerifier(VERIFY_HOSTNAME);
			} else {
				urlConnection = (HttpURLConnection) url.openConnection();
			}

			// Unlike get, only the connect timeout is set at this point; the read timeout is set
			// after the parameters are written.
			urlConnection.setRequestProperty("Accept-Encoding", "gzip, deflate");
			urlConnection.setConnectTimeout(timeOut);
			if (file != null && file.exists() && !settings.getString(urlString,"").equals("")){
				urlConnection.setRequestProperty("If-Modified-Since", settings.getString(urlString,""));
			}
			// The enum name becomes the verb: GET, POST or DELETE.
			urlConnection.setRequestMethod(request_method.name());
			// A null map sends no parameters; for GET even a non-null map is ignored.
			if (post_params != null) {
				Iterator<String> keys = post_params.keySet().iterator();
				switch (request_method) {
					case GET:
						break;
					case POST:
						// Must be enabled before getOutputStream is called, so that the connection
						// can send a body.
						urlConnection.setDoOutput(true);
						switch (post_params_place) {
							case BODY:
								// sb mirrors what goes into the body, for the debug log only.
								// Pairs follow the map's iteration order and are written exactly
								// as given, e.g. {a=1, b=2} gives a=1&b=2.
								StringBuilder sb= new StringBuilder();
								PrintWriter printWriter = new PrintWriter(urlConnection.getOutputStream());
								while (keys.hasNext()) {
									String key = keys.next();
									sb.append(key+"="+post_params.get(key));
									printWriter.print(key+"="+post_params.get(key));
									if (keys.hasNext()) {
										printWriter.print("&");
										sb.append("&");
									}
								}
								Logger.d("POST PARAMETERS",sb.toString());
								// Closing flushes PrintWriter's buffer onto the connection's
								// stream; without it the body may not be sent.
								printWriter.close();
								break;
							// default is placed before HEADER, so any place other than BODY falls
							// through to sending each entry as a request header.
							default:
							case HEADER:
								for (Map.Entry<String, String> entry : post_params.entrySet()) {
									urlConnection.addRequestProperty(entry.getKey(), entry.getValue());
									Logger.d("POST PARAMETERS", entry.getKey()+":"+entry.getValue());
								}
						}
						break;
					case DELETE:
						// Same BODY and HEADER handling as POST, but setDoOutput is enabled only
						// for BODY and nothing is logged.
						switch (post_params_place) {
							case BODY:
								urlConnection.setDoOutput(true);
								PrintWriter printWriter = new PrintWriter(urlConnection.getOutputStream());
								while (keys.hasNext()) {
									String key = keys.next();
									printWriter.print(key+"="+post_params.get(key));
									if (keys.hasNext()) {
										printWriter.print("&");
									}
								}
								printWriter.close();
								break;
							default:
							case HEADER:
								for (Map.Entry<String, String> entry : post_params
										.entrySet()) {
									urlConnection.addRequestProperty(entry.getKey(),
											entry.getValue());
									
								}
						}
					break;
				}
			}
			// Limits the wait for the response, which getResponseCode triggers below.
			urlConnection.setReadTimeout(timeOut);
			Response r = new Response();

			// Unlike get, no Last-Modified value is recorded in the Response.
			r.setResponseCode(urlConnection.getResponseCode());
			if (urlConnection.getInputStream()!=null)
			{
				switch (task_type) {
					case BITMAP:
						r.setContent(BitmapFactory.decodeStream(getInputStream(urlConnection.getContentEncoding(), urlConnection.getInputStream())));
						break;
					default:
						Scanner s = new Scanner(getInputStream(urlConnection.getContentEncoding(), urlConnection.getInputStream()), "UTF-8").useDelimiter("\\A");
						String result = null;
						try {
							result = s.next();
						} catch (NoSuchElementException e) {}
						s.close();
						r.setContent(result);
				}
			}

			SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.ENGLISH);
			try {
				if (urlConnection.getHeaderField("Date")!=null) {
					r.setDate(sdf.parse(urlConnection.getHeaderField("Date")));
				} else {
					r.setDate(new Date());
				}

			} catch (ParseException ex) {
				r.setDate(new Date());
			}
			return r;
		} catch (Exception exception) {
			exception.printStackTrace();
			throw exception;
		}
		finally
		{
			if (urlConnection!=null) {
				urlConnection.disconnect();
			}
		}
	}


    /**
     * Set a custom timeout for every request. Default timeout is 10000 milliseconds
     * @param timeOut
     * @return this object
     */
    public HttpManager setTimeOut(int timeOut) {
            // Applies to calls made afterwards, because each call reads timeOut when it configures
            // its connection.
            this.timeOut = timeOut;
            return this;
    }


	/**
	 * Delegates every check to the platform's default HttpsURLConnection hostname verifier; it is
	 * set on the connection in the selfSignedCert branch.
	 */
	static final HostnameVerifier VERIFY_HOSTNAME = new HostnameVerifier() {
        public boolean verify(String hostname, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    };


    /**
     * Wraps the raw body according to Content-Encoding, compared case-insensitively; a null or
     * unrecognised value returns the stream unchanged.
     */
    private InputStream getInputStream(String content_encoding, InputStream content) {
		if (content_encoding != null && content_encoding.equalsIgnoreCase("gzip"))
		{
			try {
				// GZIPInputStream reads the gzip header in its constructor, so a malformed header
				// raises IOException here and the unwrapped stream is returned instead.
				return new GZIPInputStream(content);
			} catch (IOException e) {
				return content;
			}
		}
		else if(content_encoding!=null && content_encoding.equalsIgnoreCase("deflate"))
		{
			// nowrap=true expects raw deflate data with no zlib header or checksum.
			return new InflaterInputStream(content, new Inflater(true));
		}
		return content;
	}
}
