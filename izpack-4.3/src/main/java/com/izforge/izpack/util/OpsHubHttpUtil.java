/*
 * Sends the installer's HTTP calls and turns each reply into a ServerResponse. Both request
 * methods first pass the address through serverUrl, build a new client with the shared timeouts,
 * and hand the reply to getServerResponse. A 200 reply's JSON body is mapped onto ServerResponse,
 * ignoring unknown fields. Any other status becomes a failed response carrying the raw body as its
 * message. POST bodies are the payload map serialised as JSON.
 */
package com.izforge.izpack.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.HttpClientBuilder;

public class OpsHubHttpUtil {

	private static final String USER_AGENT = "User-Agent";

	private static final String ACCEPT = "Accept";

	private static final String CONTENT_TYPE = "Content-Type";

	private static final String APPLICATION_JSON = "application/json";

	/**
	 * In milliseconds, so 30 seconds, applied to connecting, socket reads and waiting for a pooled
	 * connection.
	 */
	private static final int CONNECT_TIMEOUT = 30000;

	/**
	 * System property that, when set (e.g. http://localhost:8080), replaces the scheme and host of
	 * every registration server address.
	 */
	public static final String SERVER_PROPERTY = "opshub.registration.server";

	private static String serverUrl(String url) {
		String server = System.getProperty(SERVER_PROPERTY);
		return server == null ? url : url.replaceFirst("^[a-z]+://[^/]+", server);
	}

	public static ServerResponse executeGetRequest(String baseUrl) throws IOException {
		HttpClient httpClient = HttpClientBuilder.create().build();
		HttpGet request = new HttpGet(serverUrl(baseUrl));
		request.setHeader(USER_AGENT, "OpsHub");
		request.setConfig(getRequestConfig());
		HttpResponse response = httpClient.execute(request);
		return getServerResponse(response);
	}

	private static RequestConfig getRequestConfig() {
		return RequestConfig.custom().setConnectTimeout(CONNECT_TIMEOUT).setSocketTimeout(CONNECT_TIMEOUT)
				.setConnectionRequestTimeout(CONNECT_TIMEOUT).build();
	}

	public static ServerResponse executePostRequest(String baseUrl, Map<String, String> requestPayload)
			throws IOException {
		HttpClient httpClient = HttpClientBuilder.create().build();
		HttpPost request = new HttpPost(serverUrl(baseUrl));
		request.setHeader(USER_AGENT, "OpsHub");
		request.setHeader(CONTENT_TYPE, APPLICATION_JSON);
		request.setHeader(ACCEPT, APPLICATION_JSON);
		request.setConfig(getRequestConfig());
		String requestString = getStringContentFromObject(requestPayload);
		request.setEntity(new StringEntity(requestString));
		HttpResponse response = httpClient.execute(request);
		return getServerResponse(response);
	}

	private static ServerResponse getServerResponse(HttpResponse response) throws IOException {
		// Only exactly 200 counts as success; any other code, including other 2xx codes, takes the
		// failure path below.
		if (200 == response.getStatusLine().getStatusCode()) {
			String responseText = getResponseString(response);
			ObjectMapper mapper = new ObjectMapper();
			mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			return mapper.readValue(responseText, ServerResponse.class);
		}
		ServerResponse retVal = new ServerResponse();
		retVal.setStatus(false);
		retVal.setMessage(getResponseString(response));
		return retVal;
	}

	private static String getStringContentFromObject(Object object) throws JsonProcessingException {
		return new ObjectMapper().writeValueAsString(object);
	}

	private static String getResponseString(HttpResponse response) throws IOException {
		try (InputStream stream = response.getEntity().getContent()) {
			return IOUtils.toString(response.getEntity().getContent(), "UTF-8");
		}
	}

	/**
	 * Returns the status field of the reply from a fixed connectivity-check address. A network
	 * failure propagates as IOException rather than returning false.
	 */
	public static boolean isConnected() throws IOException {
		return executeGetRequest("https://www.vendor.example/freemium/oh/CheckConnection.php").isStatus();
	}

	/**
	 * Returns the full printed trace, including any causes, as one string.
	 */
	public static String getStackTrace(Throwable throwable) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		throwable.printStackTrace(pw);
		return sw.toString();
	}

}
