/*
 * Builds an HTTP/1.1 response and writes it to the stream it was given. Callers set a status and
 * headers, then call doResponse to write the status line, the headers and a body taken from a byte
 * array or a file. doRedirect instead writes a complete 302 and ignores the stored status and
 * headers. The headers map is filled by the setters and read only when a response is written.
 */
package belderio.web;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class CLResponse {

	private OutputStream os;
	private HashMap<String, String> headers = new HashMap<String, String>();
	private StatusCode statusCode;

	protected CLResponse(OutputStream os) {
		this.os = os;
		// Responses default to 200 until setStatusCode changes it.
		statusCode = StatusCode.Code200;
	}

	public void setStatusCode(StatusCode code) {
		statusCode = code;
	}

	public void setContentType(String contentType) {
		headers.put("Content-Type", contentType);
	}

	public void setContentLength(String contentLength) {
		headers.put("Content-Length", contentLength);
	}

	/**
	 * For example, setContentRange(0, 1023, 4096) stores "bytes 0-1023/4096".
	 */
	public void setContentRange(long rangeStart, long rangeEnd, long total) {
		StringBuffer buff = new StringBuffer();
		buff.append("bytes ").append(rangeStart).append("-").append(rangeEnd).append("/").append(total);
		headers.put("Content-Range", buff.toString());
	}

	public void setCookie(String cookie) {
		headers.put("Set-Cookie", cookie);
	}

	public void addHeader(String key, String value) {
		// Null or blank keys and values are skipped silently, so they never produce empty header
		// lines.
		if (key == null || key.trim().isEmpty())
			return;
		if (value == null || value.trim().isEmpty())
			return;
		headers.put(key, value);
	}

	public OutputStream getOutputStream() {
		return this.os;
	}

	/**
	 * NOTE: 指定的content或file中的一个，用于回复客户端，两者同在时，只执行前者
	 * 
	 * @param content	执行这个
	 * @param file
	 * @throws Exception
	 */
	public void doResponse(byte[] content, File file) throws Exception {
		StringBuffer sb = new StringBuffer();
		sb.append("HTTP/1.1 ");
		sb.append(StatusCode.Get_code(statusCode));
		sb.append(" ").append(StatusCode.Get_code_describe(statusCode));
		sb.append("\r\n");
		
		// A default server header is added only if the caller has not set one.
		if (!headers.containsKey("MainServer"))
			headers.put("MainServer", "belderio");
		
		// Content-Length is derived only when the caller did not set it: from the array length,
		// otherwise from the file length if the file exists. With neither, the header is omitted.
		if (!headers.containsKey("Content-Length")) 
			if (content!= null)
				headers.put("Content-Length", String.valueOf(content.length));
			else
				if (file!=null&&file.exists())
					headers.put("Content-Length", String.valueOf(file.length()));

		// Header order follows HashMap iteration order, which is unspecified.
		for (Map.Entry<String, String> a : headers.entrySet()) {
			sb.append(a.getKey()).append(": ").append(a.getValue()).append("\r\n");
		}
		sb.append("\r\n");
		// The head is encoded as UTF-8 and written in full before any body bytes.
		os.write(sb.toString().getBytes("utf8"));

		if (content != null) {
			os.write(content);
		}else if (file != null && file.exists()) {
			// The file is copied in 64 KB chunks and closed in finally even if a write throws; the
			// output stream is neither flushed nor closed here.
			InputStream is = new FileInputStream(file);
			try {
				byte buff[] = new byte[1024*64];
				while (true) {
					int count = is.read(buff);
					if (count==-1)break;
					os.write(buff, 0, count);
				}
			} finally {
				is.close();
			}
		}
	}

	public void doRedirect(String redirectUrl) throws Exception {
		StringBuffer sb = new StringBuffer();
		// A fixed status line is written, bypassing statusCode and the headers map.
		sb.append("HTTP/1.1 302 Internal Redirect\r\n");
		sb.append("MainServer: belderio\r\n");
		sb.append("Location: ").append(redirectUrl).append("\r\n\r\n");

		os.write(sb.toString().getBytes("utf8"));
	}

	public enum StatusCode {
		Code200, Code206, Code400, Code500;
		/**
		 * Any code other than 200, 206 and 400 maps to "500".
		 */
		private static String Get_code(StatusCode code) {
			String str = "";
			if (code == Code200) {
				str = "200";
			} else if (code == Code206) {
				str = "206";
			} else if (code == Code400) {
				str = "400";
			} else {
				str = "500";
			}
			return str;
		}

		private static String Get_code_describe(StatusCode code) {
			String str = "";
			if (code == Code200) {
				str = "OK";
			} else if (code == Code206) {
				str = "Partial Content";
			} else if (code == Code400) {
				str = "Bad Request";
			} else if (code == Code500) {
				str = "Internal MainServer Error";
			} else {
				str = "Error";
			}
			return str;
		}
	}
}
