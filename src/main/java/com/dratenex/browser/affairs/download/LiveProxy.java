/*
 * Serves live-stream downloads to a player through a local HTTP server on port 8966. A request
 * with two path segments gets a cached file from the matching directory under Global.DirLive. A
 * single-segment request gets the current m3u8 text of the LiveDownloader whose root directory has
 * that name. getProxyUrl builds that playlist address, and the optional EventListener hears server
 * start and exit.
 */
package com.dratenex.browser.affairs.download;

import android.text.TextUtils;

import com.dratenex.browser.primary.Global;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import belderio.web.CLHS;
import belderio.web.CLRequest;
import belderio.web.CLResponse;

public class LiveProxy {

	public interface EventListener {
		public void onStart();
		public void onExit();
	}

	private CLHS        server;
	private EventListener listener;
	private ArrayList<LiveDownloader> datas;
	private Pattern pattern;

	public LiveProxy(ArrayList<LiveDownloader> datas, EventListener listener) {
		this.datas    = datas;
		this.listener = listener;
		// Matches a slash, some text, another slash and more text, e.g. "/abc/seg1.ts" or
		// "/a/b/c"; "/abc.m3u8" does not match and is taken as a playlist request.
		this.pattern  = Pattern.compile("^/.+/.+");
	}

	public void start() {
		// The null check means repeated calls start only one server.
		if(server == null) {
			server = new CLHS(serverEvent);
			server.go(8966);
		}
	}


	public String getProxyUrl(String path) {
		File file = new File(path);
		if(!file.exists()) {
			return null;
		}
		// Only the file name is kept, so a path ending in abc becomes the URI /abc, which onHandle
		// treats as a playlist request for directory abc.
		return "http://127.0.0.1:8966/" + file.getName();
	}

	private CLHS.Eventer serverEvent = new CLHS.Eventer() {

		@Override
		public void onServerStart() {
			if(listener != null) {
				listener.onStart();
			}
		}

		@Override
		public void onServerExit() {
			if(listener != null) {
				listener.onExit();
			}
		}

		@Override
		public void onHandle(CLRequest request, CLResponse response) throws Exception {
			if(datas == null || datas.isEmpty()) {
				response.setStatusCode(CLResponse.StatusCode.Code400);
				response.doResponse(null, null);
				response.getOutputStream().close();
				return;
			}
			Matcher matcher = pattern.matcher(request.uri);
			if(matcher.find()) {
				File file = handleFile(request.uri);
				if(file != null) {
					response.setStatusCode(CLResponse.StatusCode.Code206);
					response.doResponse(null, file);
					response.getOutputStream().close();
				} else {
					response.setStatusCode(CLResponse.StatusCode.Code400);
					response.doResponse(null, null);
					response.getOutputStream().close();
				}
			} else {
				// Strips every slash and every ".m3u8" from the URI, so "/abc.m3u8" maps to the
				// directory abc under Global.DirLive.
				File checkFile = new File(Global.DirLive, request.uri.replace("/", "").replace(".m3u8", ""));
				if(!checkFile.exists())
					return;
				File checkDir = new File(checkFile, "download");
				if(!checkDir.exists())
					return;
				byte[] m3u8 = handlerM3U8(checkFile.getName());
				if(m3u8 == null) {
					response.setStatusCode(CLResponse.StatusCode.Code400);
					response.doResponse(null, null);
					response.getOutputStream().close();
				} else {
					response.setStatusCode(CLResponse.StatusCode.Code206);
					response.setContentType("application/vnd.apple.mpegurl");
					response.doResponse(m3u8, null);
				}
			}
		}
	};

	private byte[] handlerM3U8(String name) {
		LiveDownloader checkResult = null;
		for(int i = 0; i < datas.size(); i++) {
			LiveDownloader checkTask = datas.get(i);
			if(TextUtils.equals(name, checkTask.getRootDir().getName())) {
				checkResult = checkTask;
				break;
			}
		}
		if(checkResult != null) {
			String currentM3u8 = checkResult.getCurrentM3u8();
			if(!TextUtils.isEmpty(currentM3u8))
				return currentM3u8.getBytes();
		}
		return null;
	}

	private File handleFile(String uri) {
		// Drops the leading slash; "/abc/seg1.ts" splits into abc and seg1.ts, while "/a/b/c"
		// gives three parts and is refused.
		String subUri = uri.substring(1);
		String[] splits = subUri.split("/");
		if(splits.length != 2)
			return null;
		// Refuses "..", ".", empty names and backslashes, so "/../x" passes the pattern but is
		// rejected here.
		if(isRelativeSegment(splits[0]) || isRelativeSegment(splits[1]))
			return null;
		File rootFile = new File(Global.DirLive, splits[0]);
		if(!rootFile.exists())
			return null;
		File cacheFile = new File(rootFile, "download");
		if(!cacheFile.exists())
			return null;
		File realFile = new File(cacheFile, splits[1]);
		if(!realFile.exists())
			return null;
		try {
			// The trailing separator keeps a sibling such as download2 from passing the prefix
			// test, and canonical paths resolve symbolic links before the comparison.
			String basePath = cacheFile.getCanonicalPath() + File.separator;
			if(!realFile.getCanonicalPath().startsWith(basePath))
				return null;
		} catch(IOException e) {
			return null;
		}
		return realFile;
	}

	private static boolean isRelativeSegment(String segment) {
		return segment.isEmpty() || segment.equals(".") || segment.equals("..") || segment.contains("\\");
	}
}
