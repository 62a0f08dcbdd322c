/*
 * Sends an HTTP POST through HttpURLConnection, reads the whole response into memory and keeps it
 * in a field so that generateString can later decode it as UTF-8. Each post clears that field
 * before it starts, so after a failed post generateString returns null rather than an earlier
 * answer. postEUCKR builds an encoded form body and passes it to the private post. post(url) and
 * postAndGetStr send no body.
 */
package ks.app.smartDic;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Posts to a URL and keeps the body of the last answer. Errors are only logged: post then returns
 * null and generateString gives null.
 */
public class httpClient {
	/**
	 * Bytes of the last successful response. It is null before any post and after a post that
	 * threw.
	 */
	private byte[] body;

	public InputStream post(String url) {
		return post(url, null);
	}

	public String postAndGetStr(String url) {
		post(url);
		return generateString();
	}

	/**
	 * The form is sent as application/x-www-form-urlencoded, each name and value encoded in EUC-KR.
	 */
	public InputStream postEUCKR(String url, List<NameValuePair> form) {
		StringBuilder sb = new StringBuilder();
		try {
			for (NameValuePair pair : form) {
				if (sb.length() > 0)
					sb.append("&");
				sb.append(URLEncoder.encode(pair.getName(), "EUC-KR")).append("=")
						.append(URLEncoder.encode(pair.getValue(), "EUC-KR"));
			}
		} catch (Exception e) {
			ksLog.d("encoding exception", e.getMessage());
		}
		// If encoding threw, the pairs appended before the failure are still posted.
		return post(url, sb.toString());
	}

	public String generateString() {
		if (body == null)
			return null;
		try {
			return new String(body, "UTF-8");
		} catch (Exception e) {
			ksLog.d("e", e.getMessage());
			return null;
		}
	}

	private InputStream post(String url, String form) {
		// Cleared before the request so that a failure cannot leave the previous answer readable.
		body = null;
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			c.setRequestMethod("POST");
			if (form != null) {
				c.setDoOutput(true);
				c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=EUC-KR");
				OutputStream out = c.getOutputStream();
				out.write(form.getBytes("EUC-KR"));
				out.close();
			}
			InputStream in = c.getInputStream();
			ByteArrayOutputStream read = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) > 0) {
				read.write(buffer, 0, len);
			}
			in.close();
			body = read.toByteArray();
			// The caller gets a new stream over the same bytes that generateString decodes.
			return new ByteArrayInputStream(body);
		} catch (Exception e) {
			ksLog.d("httpClient", e.getMessage());
			return null;
		}
	}
}
