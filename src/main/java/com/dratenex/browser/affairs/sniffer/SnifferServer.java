/*
 * Collects media requests that arrive over IPC and, on one background thread, decides whether each
 * one points at a playable stream or file, replying over IPC with a description of what it found.
 * onRequest parses command 1001 into a SnifferEntity, tags it with the caller's act as viewCode,
 * and appends it to the shared datas queue. The Worker takes the oldest entry and drops it if a
 * user regex or filterUrl rejects it. Otherwise it offers the entry to each site sniffer, or sends
 * an HTTP probe whose ParserCallback reads the first 32 bytes to choose between HLS playlist
 * parsing and container sniffing. updateFilterSwitch replaces the filter settings that the worker
 * reads.
 */
package com.dratenex.browser.affairs.sniffer;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.dratenex.browser.affairs.Settings;
import com.dratenex.browser.affairs.StructUtils;
import com.dratenex.browser.affairs.download.DLManager;
import com.dratenex.browser.affairs.download.DLUtils;
import com.dratenex.browser.affairs.ipc.ServerIPC;
import com.dratenex.browser.affairs.sniffer.extend.NewsTv;
import com.dratenex.browser.affairs.sniffer.extend.PMonkey;
import com.dratenex.browser.affairs.sniffer.extend.Porn93;
import com.dratenex.browser.affairs.sniffer.extend.SexTop1;
import com.dratenex.browser.affairs.sniffer.extend.Vimeo;
import com.dratenex.browser.affairs.sniffer.extend.Xshr;
import com.dratenex.browser.affairs.sniffer.extend.hotpornfile;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import belderio.CL;
import app.util.CommonUtil;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class SnifferServer implements ServerIPC.Proxy
{
	/**
	 * Lazily created singleton; building it also starts the worker thread, so the first Share call
	 * starts sniffing.
	 */
	private static SnifferServer sniffer;

	public static SnifferServer Share()
	{
		if(sniffer == null)
		{
			sniffer = new SnifferServer();
		}

		return sniffer;
	}

	private Worker worker;

	/**
	 * Order matters: isWebsite stops at the first sniffer that returns true, so earlier entries
	 * win.
	 */
	private ArrayList<WebsiteSniffer> websiteSniffers = new ArrayList<WebsiteSniffer>();

	/**
	 * FIFO queue shared by onRequest (producer) and the Worker (consumer); every access locks on
	 * the list itself, and notifyAll wakes the waiting worker.
	 */
	private ArrayList<SnifferEntity> datas = new ArrayList<SnifferEntity>();

	/**
	 * One client serves the worker's async probes, the site sniffers and the synchronous
	 * live-stream recheck in ParserCallback.
	 */
	private OkHttpClient http = DLManager.ShareHttpsClient();

	/**
	 * Written by updateFilterSwitch; when true, entries whose url matches any downloadFilter
	 * pattern are dropped before probing.
	 */
	private boolean switchDownloadFilter;

	private ArrayList<Pattern> downloadFilter;

	private SnifferServer()
	{
		websiteSniffers.add(new Vimeo());
		websiteSniffers.add(new NewsTv());
		websiteSniffers.add(new PMonkey());
		websiteSniffers.add(new Porn93());
		websiteSniffers.add(new hotpornfile());
		websiteSniffers.add(new SexTop1());
		websiteSniffers.add(new Xshr());

		worker = new Worker();
		worker.start();
	}

	private boolean filterUrl(String url)
	{
		url = url.toLowerCase();

		if(TextUtils.isEmpty(url))
			return true;

		if (url.startsWith("http://127.0.0.1"))
			return true;

		if (url.startsWith("https://127.0.0.1"))
			return true;

		// These are substring tests, so a listed word anywhere in the URL, path or query included,
		// skips it.
		if(url.contains("youtube") || url.contains("googleusercontent") || url.contains("googlevideo.") || url.contains("https://encrypted"))
		{
			return true;
		}

		if(url.endsWith(".jpg") || url.endsWith(".jpeg") || url.endsWith(".png") || url.endsWith(".gif") || url.endsWith(".ico")
			|| url.endsWith(".js") || url.endsWith(".css") || url.endsWith(".htm")  || url.endsWith(".html")  || url.endsWith(".shtml"))
		{
			return true;
		}

		String ext = MimeTypeMap.getFileExtensionFromUrl(url);
		if(!TextUtils.isEmpty(ext))
		{
			ext = ext.toLowerCase();
			if(ext.equals("png") || ext.equals("jpg") || ext.equals("jpeg") || ext.equals("gif") || ext.equals("ico")
					|| ext.equals("js") || ext.equals("json") || ext.equals("css") || ext.equals("htm")
					|| ext.equals("html") || ext.equals("shtml"))
			{
				return true;
			}
		}

		return false;
	}

	@Override
	public void onEvent(int event)
	{

	}

	@Override
	public void onRequest(ServerIPC.RequestInfo info)
	{
		// Only command 1001 is queued; every other command is ignored.
		if(info.cmd == 1001)
		{
			SnifferEntity data = SnifferEntity.ParseEntity(info.data);
			data.viewCode = info.act;

			synchronized (datas)
			{
				datas.add(data);
				datas.notifyAll();
			}
		}

	}

	@Override
	public byte[] onQuery(int cmd, String method, byte[] data)
	{
		// Every query gets an empty array.
		return new byte[0];
	}

	/**
	 * Expects JSON holding a required boolean "switch_download_filter" and an optional array of
	 * objects whose "website" string is compiled as a regex; empty entries are skipped. Both
	 * fields are assigned only after every pattern compiles, so a missing switch or a bad regex
	 * throws first, and the previous settings stay in force.
	 */
	public void updateFilterSwitch(byte[] data)
	{
		try
		{
			JSONObject jsonObject = new JSONObject(new String(data, StandardCharsets.UTF_8));

			boolean switchDownloadFilter = jsonObject.getBoolean("switch_download_filter");

			JSONArray filterWebsites = jsonObject.optJSONArray("download_filter_website");

			ArrayList<Pattern> patterns = new ArrayList<Pattern>();

			if(filterWebsites != null)
			{
				for(int i = 0; i < filterWebsites.length(); i++)
				{
					String website = filterWebsites.getJSONObject(i).optString("website");

					if(TextUtils.isEmpty(website))
						continue;

					patterns.add(Pattern.compile(website));
				}
			}

			// The list is replaced whole, never modified in place, so a worker mid-loop keeps
			// iterating the old list.
			downloadFilter = patterns;
			this.switchDownloadFilter = switchDownloadFilter;

		}catch (Exception e)
		{

		}

	}

	@Override
	public void onDestroy()
	{

	}

	/**
	 * One instance per probed entity; origin supplies title, referer, originUrl and viewCode for
	 * the reply, and its title is overwritten with the sanitized form.
	 */
	private class ParserCallback implements Callback
	{
		public SnifferEntity origin;

		public ParserCallback(SnifferEntity origin)
		{
			this.origin = origin;
		}

		@Override
		public void onFailure(Call call, IOException e)
		{

		}

		@Override
		public void onResponse(Call call, Response response) throws IOException
		{
			try
			{
				if(response.isSuccessful())
				{
					String realUrl = response.request().url().toString();
					CL.CLOGI("realUrl = " + realUrl);

					// Is -1 when the server gives no length; that value decides the branch at the
					// container check below.
					long length = response.body().contentLength();
					String contentType = response.header("Content-Type");

					InputStream is = response.body().byteStream();

					//只读判断是否为m3u8的前几个字符.
					byte[] bytes32 = new byte[32];
					byte[] bytes = null;
					// A single read may return fewer than 32 bytes; count records how many
					// actually arrived.
					int count = is.read(bytes32);
					boolean isM3u8 = false;
					if(count > 0)
					{
						String tmp = new String(bytes32);
						isM3u8 = tmp.contains("#EXTM3U");

					}

					// A body whose first bytes contain the playlist tag is read fully and parsed
					// line by line as an HLS playlist.
					if(isM3u8 && realUrl != null)
					{
						ByteArrayOutputStream o = new ByteArrayOutputStream();
						o.write(bytes32);
						byte[] b = new byte[4096];
						int n = 0;
						while ((n = is.read(b)) != -1) {
							o.write(b, 0, n);
						}
						o.flush();
						bytes = o.toByteArray();
						o.close();
						response.close();

						ByteArrayInputStream in = new ByteArrayInputStream(bytes);
						BufferedReader reader = new BufferedReader(new InputStreamReader(in));

						SnifferResultEntity multiResolutionInfor = new SnifferResultEntity();

						// Becomes 1 at the first "#EXTM3U" line; tags seen before it are ignored.
						int multiProcessFlag = 0;
						String line = null;
						boolean endList = false;

						okhttp3.HttpUrl httpUrl = response.request().url();
						// The port is appended only when it differs from the scheme default: port
						// 8080 on http adds ":8080", port 443 on https adds nothing.
						String baseUrl = CommonUtil.getScheme2(realUrl) + "://" + CommonUtil.getHost2(realUrl) + (httpUrl.port() != okhttp3.HttpUrl.defaultPort(httpUrl.scheme()) ? ":" + httpUrl.port() : "");
						int pos = realUrl.lastIndexOf('/');
						String tmpUrl = realUrl.substring(0, pos + 1);

						while ((line = reader.readLine()) != null)
						{
							String upperLine = line.toUpperCase();

							if(TextUtils.equals(upperLine, "#EXTM3U"))
							{
								if(multiProcessFlag == 0)
								{
									multiProcessFlag = 1;
								}

								continue;
							}

							// Attributes after the first colon are split on commas, and the
							// BANDWIDTH and RESOLUTION items are stored whole:
							// "#EXT-X-STREAM-INF:BANDWIDTH=800000,RESOLUTION=640x360" gives
							// quality "BANDWIDTH=800000" and resolution "RESOLUTION=640x360". The
							// next line is the variant URI.
							if(multiProcessFlag != 0 && upperLine.startsWith("#EXT-X-STREAM-INF"))
							{
								SnifferResultEntity.MultiResolution info = new SnifferResultEntity.MultiResolution();

								int flag = line.indexOf(":");
								line = line.substring(flag + 1);
								String[] ss = line.split(",");

								if(ss.length > 0)
								{
									for(int i = 0; i<ss.length; i++)
									{
										if(ss[i].startsWith("BANDWIDTH"))
										{
											info.quality = ss[i];
										}
										else if(ss[i].startsWith("RESOLUTION"))
										{
											info.resolution = ss[i];
										}

									}
								}

								line = reader.readLine();
								// If the tag is the last line, the variant is still added with a
								// null url.
								if(line != null)
								{
									info.url = line;

									if(!info.url.startsWith("http"))
									{
										if(!info.url.startsWith("/"))
											info.url = tmpUrl + info.url;
										else
											info.url = baseUrl + info.url;
									}

								}

								if(multiResolutionInfor.multiResolutions == null)
									multiResolutionInfor.multiResolutions = new ArrayList<SnifferResultEntity.MultiResolution>();

								multiResolutionInfor.multiResolutions.add(info);

								continue;
							}

							if(multiProcessFlag != 0 && upperLine.startsWith("#EXTINF"))
							{
								// Counts segments, not bytes or seconds; this count is later used
								// as the length.
								multiResolutionInfor.length++;//只计算片段个数.

								continue;
							}

							// An end tag marks a finished playlist; parsing stops there, so lines
							// after it are never read.
							if(multiProcessFlag != 0 && upperLine.startsWith("#EXT-X-ENDLIST"))
							{
								endList = true;
								break;
							}

							// The map URL is taken from the first "HTTP" up to the next quote.
							// A relative URI is read from its URI attribute and resolved against
							// the playlist URL, like variant URIs.
							if(multiProcessFlag != 0 && upperLine.startsWith("#EXT-X-MAP:"))
							{
								// For `#EXT-X-MAP:URI="init.mp4"` no "HTTP" is found, so url_pos
								// lands just past `URI="` and the url becomes "init.mp4", resolved
								// against tmpUrl.
								int url_pos = upperLine.indexOf("HTTP");
								if(url_pos < 0)
									url_pos = upperLine.indexOf("URI=\"") + 5;
								int url_pos2 = upperLine.indexOf("\"", url_pos);
								String url = line.substring(url_pos, url_pos2);
								if(!url.startsWith("http"))
									url = url.startsWith("/") ? baseUrl + url : tmpUrl + url;
								multiResolutionInfor.expMapString = url;
							}
						}

						//列表里没有#EXT-X-ENDLIST时,再请求一次判断是否为直播.
						if(!endList)
						{
							multiResolutionInfor.originUrl = this.origin.originUrl;
							multiResolutionInfor.realUrl = realUrl;
							multiResolutionInfor.referer = this.origin.referer;

							// A single variant is collapsed into realUrl, so the reply describes
							// one stream rather than a choice list.
							if(multiResolutionInfor.multiResolutions != null && multiResolutionInfor.multiResolutions.size() == 1)
							{
								multiResolutionInfor.realUrl = multiResolutionInfor.multiResolutions.get(0).url;
								multiResolutionInfor.multiResolutions = null;
							}

							// The playlist refetched for the live check is the first variant when
							// several exist, otherwise realUrl.
							String cmpUrl = multiResolutionInfor.realUrl;
							if(multiResolutionInfor.multiResolutions != null)
							{
								cmpUrl = multiResolutionInfor.multiResolutions.get(0).url;

							}

							Request.Builder req = new Request.Builder();

							Map<String, String> headers = new HashMap<String, String>();
							if (multiResolutionInfor.originUrl != null && multiResolutionInfor.originUrl.length() > 0)
							{
								// originUrl can carry packed request headers. Each
								// "[this<>map<>list]" piece holds a key "[=+v+=]" value pair. Without
								// any, the default User-Agent and Referer are sent.
								String[] heads = CommonUtil.splitString(multiResolutionInfor.originUrl, "[this<>map<>list]", false);
								if (heads != null)
								{
									if (heads.length > 1)
									{
										for (int i = 0; i < heads.length; i++)
										{
											String[] hh = CommonUtil.splitString(heads[i], "[=+v+=]", false);
											headers.put(hh[0], hh[1]);
										}
									}
									else if (multiResolutionInfor.originUrl.contains("[=+v+=]"))
									{
										String[] hh = CommonUtil.splitString(multiResolutionInfor.originUrl, "[=+v+=]", false);
										headers.put(hh[0], hh[1]);
									}

								}

								if (headers.size() > 0)
								{
									for (Map.Entry<String, String> entry : headers.entrySet())
									{
										String key = entry.getKey();
										String v = entry.getValue();
										req.header(key, v);
									}
								}

							}
							// When originUrl yields no key-value pairs, the default User-Agent is
							// sent, with a Referer only if one exists; unlike the worker, pairs
							// here are set with header(), and chrome-proxy and Range are not
							// skipped.
							if (headers.isEmpty())
							{
								req.header("User-Agent", Settings.GetUserAgent().ua());
								if (multiResolutionInfor.referer != null)
									req.header("Referer", multiResolutionInfor.referer);
							}

							req.url(cmpUrl);
							// Runs synchronously on the callback thread; an unsuccessful refetch
							// ends with no reply at all.
							Response resp = http.newCall(req.build()).execute();
							if(!resp.isSuccessful())
							{
								resp.close();
								return;
							}

							byte[] data = resp.body().bytes();

							// A non-empty refetched body still lacking the end tag is reported as
							// live (category 2004), with no ident or length string. An empty body
							// or one that now holds the end tag falls through to the
							// finished-playlist reply below.
							if(data != null && data.length > 0 && !new String(data).contains("#EXT-X-ENDLIST"))
							{
								this.origin.title = CommonUtil.removeForbiddenChars(this.origin.title);
								if(!CommonUtil.isValidFileName(this.origin.title))
									this.origin.title = CommonUtil.removeIllegalChars(this.origin.title);

								multiResolutionInfor.title = this.origin.title;
								multiResolutionInfor.format = 1001;
								multiResolutionInfor.type = 101;
								multiResolutionInfor.category = 2004;

								ServerIPC.Response(1001, origin.viewCode, SnifferResultEntity.AssembleEntity(multiResolutionInfor));
								return;
							}
						}

						// Finished-playlist reply, category 2002: lengthString is the segment
						// count, e.g. "120", and the ident is built from type, category, title,
						// URL and that count.
						multiResolutionInfor.originUrl = this.origin.originUrl;
						multiResolutionInfor.referer = this.origin.referer;
						if(multiResolutionInfor.realUrl == null)
							multiResolutionInfor.realUrl = realUrl;

						this.origin.title = CommonUtil.removeForbiddenChars(this.origin.title);
						if(!CommonUtil.isValidFileName(this.origin.title))
							this.origin.title = CommonUtil.removeIllegalChars(this.origin.title);

						multiResolutionInfor.title = this.origin.title;
						multiResolutionInfor.format = 1001;
						multiResolutionInfor.type = 101;
						multiResolutionInfor.category = 2002;
						multiResolutionInfor.lengthString = String.valueOf(multiResolutionInfor.length);
						multiResolutionInfor.ident = DLUtils.CreateIdent(multiResolutionInfor.type, multiResolutionInfor.category, multiResolutionInfor.title, multiResolutionInfor.realUrl, multiResolutionInfor.length);

						ServerIPC.Response(1001, origin.viewCode, SnifferResultEntity.AssembleEntity(multiResolutionInfor));

						return;
					}

					String format = null;
					int formatEncode = 0;

					// Signature sniffing is tried only when all 32 bytes arrived and the length is
					// known; anything else goes to the Content-Type-only branch further down.
					if(count == 32 && length != -1)
					{
						response.close();

						format = SnifferUtils.ParseVideoAudioFormat(bytes32);
						formatEncode = StructUtils.GetFormatByString(format);

						if(formatEncode > 0)
						{
							SnifferResultEntity info = new SnifferResultEntity();
							info.originUrl = this.origin.originUrl;
							info.referer = this.origin.referer;
							info.realUrl = realUrl;
							this.origin.title = CommonUtil.removeForbiddenChars(this.origin.title);

							if(!CommonUtil.isValidFileName(this.origin.title))
								this.origin.title = CommonUtil.removeIllegalChars(this.origin.title);

							info.title = this.origin.title;
							info.length = length;
							info.lengthString = CommonUtil.formatFileSize(info.length);
							info.format = formatEncode;

							// The numeric format code picks the type: 1001 to 1099 gives 101, 1101
							// to 1199 gives 102, and anything else, including exactly 1100 or
							// 1200, gives 106.
							if(info.format > 1000 && info.format < 1100)
								info.type = 101;
							else if(info.format > 1100 && info.format < 1200)
								info.type = 102;
							else
								info.type = 106;

							info.category = 2001;
							info.ident = DLUtils.CreateIdent(info.type, info.format, info.title, info.realUrl, info.length);

							ServerIPC.Response(1001, origin.viewCode, SnifferResultEntity.AssembleEntity(info));
						}
						else
						{
							//此处需要获得format.
							response.close();
							// Signature unknown: the Content-Type chooses the format string. An
							// octet-stream whose URL contains ".mp3" becomes audio/mpeg. Under the
							// final else, only video/mp4 or audio/mp4 gives "video/mp4", and any
							// other type re-runs the signature parse.
							if(contentType != null && contentType.equals("audio/acc"))
							{
								format = "audio/acc";
							}
							else if(contentType != null && contentType.equals("audio/aac"))
							{
								format =  "audio/aac";
							}
							else if(contentType != null && contentType.equals("audio/mpeg"))
							{
								format = "audio/mpeg";
							}
							else if(contentType != null && contentType.equals("application/octet-stream"))
							{
								String tmpUrl = response.request().url().toString();

								if(tmpUrl.contains(".mp3"))
								{
									format = "audio/mpeg";//通常是.mp3的.
								}
								else
								{
									format = SnifferUtils.ParseVideoAudioFormat(bytes32);
								}
							}
							else
							{
								format = "video/mp4";
								if(contentType != null && contentType.toLowerCase().equals("video/mp4"))
									format = "video/mp4";
								else if(contentType != null && contentType.toLowerCase().equals("audio/mp4"))
									format = "video/mp4";
								else
									format = SnifferUtils.ParseVideoAudioFormat(bytes32);
							}

							// A null or empty format, for example an octet-stream whose signature
							// parse fails, ends with no reply.
							if(TextUtils.isEmpty(format))
								return;

							formatEncode = StructUtils.GetFormatByString(format);
							if(formatEncode > 0)
							{
								SnifferResultEntity info = new SnifferResultEntity();

								info.originUrl = this.origin.originUrl;
								info.realUrl = realUrl;
								info.referer = this.origin.referer;

								this.origin.title = CommonUtil.removeForbiddenChars(this.origin.title);

								if(!CommonUtil.isValidFileName(this.origin.title))
									this.origin.title = CommonUtil.removeIllegalChars(this.origin.title);

								info.title = this.origin.title;
								info.length = length;
								info.lengthString = CommonUtil.formatFileSize(info.length);
								info.format = formatEncode;

								if(info.format > 1000 && info.format < 1100)
									info.type = 101;
								else if(info.format > 1100 && info.format < 1200)
									info.type = 102;
								else
									info.type = 106;

								info.category = 2001;
								info.ident = DLUtils.CreateIdent(info.type, info.format, info.title, info.realUrl, info.length);

								ServerIPC.Response(1001, origin.viewCode, SnifferResultEntity.AssembleEntity(info));
							}

						}

					}
					else
					{
						// With an unknown length or a short first read, only the listed audio
						// types, or an octet-stream whose URL contains ".mp3", can produce a
						// reply; every other Content-Type returns silently.
						response.close();
						if(contentType != null && contentType.equals("audio/acc"))
						{
							format =  "audio/acc";
						}
						else if(contentType != null && contentType.equals("audio/aac"))
						{
							format =  "audio/aac";
						}
						else if(contentType != null && contentType.equals("audio/mpeg"))
						{
							format = "audio/mpeg";
						}
						else if(contentType != null && contentType.equals("application/octet-stream"))
						{
							String tmpUrl = response.request().url().toString();

							if(tmpUrl.contains(".mp3"))
							{
								format = "audio/mpeg";//通常是.mp3的.
							}
						}
						else
						{
							return;
						}

						if(TextUtils.isEmpty(format))
						{
							return;
						}

						formatEncode = StructUtils.GetFormatByString(format);
						if(formatEncode > 0)
						{
							SnifferResultEntity info = new SnifferResultEntity();

							info.originUrl = this.origin.originUrl;
							info.realUrl = realUrl;
							info.referer = this.origin.referer;

							this.origin.title = CommonUtil.removeForbiddenChars(this.origin.title);

							if(!CommonUtil.isValidFileName(this.origin.title))
								this.origin.title = CommonUtil.removeIllegalChars(this.origin.title);

							info.title = this.origin.title;
							info.length = length;
							info.lengthString = CommonUtil.formatFileSize(info.length);
							info.format = formatEncode;

							if(info.format > 1000 && info.format < 1100)
								info.type = 101;
							else if(info.format > 1100 && info.format < 1200)
								info.type = 102;
							else
								info.type = 106;

							info.category = 2001;
							info.ident = DLUtils.CreateIdent(info.type, info.format, info.title, info.realUrl, info.length);

							ServerIPC.Response(1001, origin.viewCode, SnifferResultEntity.AssembleEntity(info));
						}

					}
				}

			}catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				// Runs on every path, including the early returns, so the response is released
				// even when it was already closed above.
				response.close();
			}
		}
	}

	/**
	 * Single consumer thread that loops forever. After wait() it re-checks the queue, so a wakeup
	 * with nothing queued just waits again; any exception while handling an entry is swallowed,
	 * and the loop moves on to the next one.
	 */
	private class Worker extends Thread
	{

		@Override
		public void run()
		{
			while (true)
			{
				try
				{
					SnifferEntity entity = null;

					synchronized (datas)
					{
						if(datas.isEmpty())
						{
							datas.wait();
							continue;
						}
						else
						{
							// Takes the oldest entry, keeping arrival order.
							entity = datas.remove(0);
						}
					}

					CL.CLOGI("begin url = " + entity.url);

					// Read without holding a lock, so a change from updateFilterSwitch takes
					// effect on some later entry.
					if(switchDownloadFilter)
					{
						if(downloadFilter != null && !downloadFilter.isEmpty())
						{
							boolean find = false;

							for(int i = 0; i < downloadFilter.size(); i++)
							{
								Matcher m = downloadFilter.get(i).matcher(entity.url);
								if(m.find())
								{
									find = true;
									break;
								}
							}

							if(find)
								continue;
						}
					}

					// Site sniffers run before filterUrl, so they also see URLs that filterUrl
					// would reject.
					if(isWebsite(entity.title, entity.originUrl, entity.url, entity.viewCode, entity.referer))
						continue;

					if(filterUrl(entity.url))
						continue;

					CL.CLOGI("url = " + entity.url);

					Request.Builder req = new Request.Builder();

					Map<String, String> headers = new HashMap<String, String>();
					if(entity.originUrl != null && entity.originUrl.length() > 0)
					{
						String[] heads = CommonUtil.splitString(entity.originUrl, "[this<>map<>list]", false);

						if(heads != null)
						{
							if(heads.length > 1)
							{
								for(int i = 0; i < heads.length; i++)
								{
									String[] hh = CommonUtil.splitString(heads[i], "[=+v+=]", false);
									headers.put(hh[0], hh[1]);
								}
							}
							else if (entity.originUrl.contains("[=+v+=]"))
							{
								String[] hh = CommonUtil.splitString(entity.originUrl, "[=+v+=]", false);
								headers.put(hh[0], hh[1]);
							}

						}

						if(headers.size() > 0)
						{
							for (Map.Entry<String, String> entry : headers.entrySet())
							{
								String key = entry.getKey();
								String v = entry.getValue();

								//不转发chrome-proxy和Range头.
								if(TextUtils.equals(key, "chrome-proxy") || TextUtils.equals(key, "Range"))
									continue;

								req.addHeader(key, v);
							}
						}

						CL.CLOGI("Referer url = " + entity.referer);
					}
					else
					{
						// Without originUrl, only the default User-Agent and the entity's referer
						// are sent.
						req.header("User-Agent", Settings.GetUserAgent().ua());
						req.header("Referer", entity.referer);
					}

					req.url(entity.url);

					ParserCallback parserCallback = new ParserCallback(entity);
					// Asynchronous: the decision and any reply happen later in ParserCallback on
					// the client's own thread.
					http.newCall(req.build()).enqueue(parserCallback);

				}catch (Exception e)
				{

				}
			}
		}

		/**
		 * Returns true as soon as one sniffer claims the URL; that sniffer then handles the entry
		 * in place of the generic probe.
		 */
		private boolean isWebsite(String title, String originUrl, String url, String viewCode, String referer)
		{
			WebsiteSniffer ws;
			for(int i = 0; i < websiteSniffers.size(); i++)
			{
				ws = websiteSniffers.get(i);
				if(ws.onWebsiteSniff(http, title, originUrl, url, viewCode, referer))
				{
					return true;
				}
			}

			return false;
		}
	}

	/**
	 * An implementation returns true when it has taken over the URL; it receives the shared client
	 * and the entity's fields, including viewCode, for its own reply.
	 */
	public interface WebsiteSniffer
	{
		public boolean onWebsiteSniff(OkHttpClient http, String title, String originUrl, String url, String viewCode, String referer);
	}
}
