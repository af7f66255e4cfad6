/*
 * Holds the parsed parts of an HTTP request: method, URI pieces, version, header and argument maps
 * and an optional byte range. It also keeps the socket and the raw argument string for code in the
 * same package.
 */
package belderio.web;

import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

public class CLRequest {
	
	public String method;
	public String uri;
	public String uriPath;
	public String uriFileName;
	public String version;
	public Map<String,String> header= new HashMap<String, String>();
	public Map<String,String> args  = new HashMap<String, String>();
	public ReqRange requestRange;
	
	protected Socket socket;
	protected String originalArgs;
	
	@Override
	public String toString(){
		// Only the method and the URI fields are printed; headers, args and the range are left
		// out.
		String tmp = "";
		tmp += "request:";
		tmp += "method:"+method;
		tmp += "\nuri:"+uri;
		tmp += "\nuri_path:"+uriPath;
		tmp += "\nuri_file_name:"+uriFileName+"\n";
		return tmp;
	}
	
	public static class ReqRange{
		public long rangeStart, rangeEnd;
	}
	
}
