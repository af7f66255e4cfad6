/*
 * Static helpers for checking and cleaning file names, fixing URL schemes, formatting sizes and
 * durations, making MD5 hex digests, copying to the clipboard and saving images. Storage state is
 * read once when the class loads. A main-looper Handler together with hideRunnable lets other
 * classes in the package schedule hideHud on the UI thread. Image saving runs from saveBase64Image
 * through decoding to saveBitmap, which writes a JPEG under Global.DirPicture.
 */
package app.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Patterns;

import com.dratenex.browser.primary.Global;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import belderio.widget.KProgressHUD.KProgressHUD;

/**
 * 用于android的工具类。需要android.permission.WRITE_EXTERNAL_STORAGE权限
 * 
 */
public abstract class CommonUtil {
	/**
	 * Captured once at class load, so later mount or unmount changes do not update them.
	 */
	private static String storageState, mountedState;

	private static KProgressHUD hud;

	static {
		storageState = Environment.getExternalStorageState();
		mountedState = Environment.MEDIA_MOUNTED;
	}

	/**
	 * Bound to the main looper, so runnables posted through it run on the UI thread whichever
	 * thread posts them.
	 */
	private static Handler handler = new Handler(Looper.getMainLooper());

	static Handler getHandler() {
		return handler;
	}

	private static Runnable hideRunnable = new Runnable() {

		@Override
		public void run() {
			// Removes any still-pending copy of itself before hiding, so a hide that was posted
			// more than once does not fire again.
			getHandler().removeCallbacks(getHideRunnable());
			hideHud();
		}
	};

	static Runnable getHideRunnable() {
		return hideRunnable;
	}

	/**
	 * 判断是否为合法文件名（文件名不能包含\ / : * ? " < > |，文件名不以.结尾，文件名不以空格开头或者结尾）
	 * 
	 * @param name
	 * @return
	 */
	public static boolean isValidFileName(String name) {
		// matches() needs the whole name to fit. The first char must not be whitespace or one of \
		// / : * ? " < > |, the middle may mix spaces and allowed chars, and the last char must
		// also not be a dot. Names shorter than two chars never match: "a" fails and "a.txt"
		// passes.
		return name
				.matches("[^\\s\\\\/:\\*\\?\\\"<>\\|](\\x20|[^\\s\\\\/:\\*\\?\\\"<>\\|])*[^\\s\\\\/:\\*\\?\\\"<>\\|\\.]$");
	}

	/**
	 * 复制到剪贴板
	 * 
	 * @param context
	 * @param text
	 */
	public static void copyToClipboard(Context context, String text) {
		ClipboardManager cm = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		// The text is stored as a raw Uri clip with an empty label, not as plain text.
		cm.setPrimaryClip(ClipData.newRawUri("", Uri.parse(text)));
	}

	/**
	 * 移除非法文件名字符
	 * 
	 * @param text
	 * @return
	 */
	public static String removeIllegalChars(String text) {
		// \s removes every whitespace char, including tabs and newlines, along with the nine
		// forbidden symbols.
		Pattern p = Pattern.compile("[\\s\\\\/:\\*\\?\\\"<>\\|]");
		Matcher m = p.matcher(text);
		return m.replaceAll("");
	}

	/**
	 * 确保url字符串以http://或https://开头
	 * 
	 * @param url
	 * @return
	 */
	public static String ensureHttpScheme(String url) {
		// Index of the first colon; when there is none (-1) the loop body never runs.
		int index = url.indexOf(':');
		boolean lowerCase = true;
		for (int i = 0; i < index; i++) {
			char c = url.charAt(i);
			if (Character.isLetter(c)) {
				lowerCase &= Character.isLowerCase(c);
				if (i == index - 1 && !lowerCase)
					url = url.substring(0, index).toLowerCase()
							+ url.substring(index);
			} else
				break;
		}
		// http://或https://
		if (!url.startsWith("http://") && !url.startsWith("https://")) {
			// http:或https:
			if (url.startsWith("http:") || url.startsWith("https:")) {
				// http:/或https:/
				if (url.startsWith("http:/") || url.startsWith("https:/"))
					// 将/替换为//
					url = url.replaceFirst("/", "//");
				else
					// 将:替换为://
					url = url.replaceFirst(":", "://");
			}
			// 添加http://
			else
				url = "http://" + url;
		}
		return url;
	}

	/**
	 * 格式化文件大小
	 * 
	 * @param size
	 * @return
	 */
	public static String formatFileSize(long size) {
		// 1G为1073741824字节（1024 * 1024 * 1024）
		// 1M为1048576字节（1024 * 1024）
		// 1K为1024字节
		StringBuffer s = new StringBuffer();
		// Whole gigabytes, then the megabytes and kilobytes left over inside the next larger unit.
		long g = size / 1073741824;
		long m = size % 1073741824 / 1048576;
		long k = size % 1048576 / 1024;
		if (g > 0) {
			s.append(g);
			if (m > 0) {
				// Two-digit fraction of the next unit, truncated. For 1.5 GB, m is 512 and i =
				// 512/1024*100 = 50, giving "1.50G". An i under 10 gets a leading zero, as in
				// ".05".
				int i = (int) (m / 1024f * 100);
				if (i > 0) {
					s.append('.');
					if (i < 10)
						s.append("0");
					s.append(i);
				} else
					s.append(".00");
			} else
				s.append(".00");
			s.append('G');
		} else {
			// Below 1 GB the same scheme uses megabytes with kilobytes as the fraction, so 2621440
			// bytes gives m=2, k=512 and "2.50M".
			if (m > 0) {
				s.append(m);
				if (k > 0) {
					int i = (int) (k / 1024f * 100);
					if (i > 0) {
						s.append('.');
						if (i < 10)
							s.append("0");
						s.append(i);
					} else
						s.append(".00");
				} else
					s.append(".00");
				s.append('M');
			} else {
				// Below 1 MB only whole kilobytes are shown, so 1536 bytes gives "1K". Under 1024
				// bytes, including zero and negative sizes, the raw count with "B" is used.
				if (k > 0) {
					s.append(k);
					s.append('K');
				} else
					s.append(size + "B");
			}
		}
		return s.toString();
	}

	/**
	 * 获取文件的md5校验码
	 * 
	 * @param file
	 * @return
	 */
	public static String fileMd5(File file) {
		try {
			if (file != null && file.exists()) {
				byte[] buf = new byte[32768];
				// An empty file yields null, as do a null or missing file and any exception, so a
				// null result does not tell these cases apart.
				if (file.length() == 0)
					return null;
				MessageDigest md = MessageDigest.getInstance("MD5");
				FileInputStream in = new FileInputStream(file);
				int read;
				while ((read = in.read(buf)) != -1)
					md.update(buf, 0, read);
				in.close();
				buf = md.digest();
				StringBuffer m = new StringBuffer(buf.length * 2);
				for (int i = 0; i < buf.length; i++) {
					// Bytes below 0x10 get a leading zero because toHexString omits it, so the
					// digest is always 32 lowercase hex chars.
					if ((buf[i] & 0xff) < 0x10)
						m.append("0");
					m.append(Integer.toHexString(buf[i] & 0xff));
				}
				return m.toString();
			}
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * 获取字符串的md5
	 * 
	 * @param s
	 * @return
	 */
	public static String stringMd5(String s) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// Hashes the UTF-8 bytes, so the digest does not depend on the platform default
			// charset. A null s throws inside the try and returns null.
			md.update(s.getBytes("utf-8"));
			byte[] d = md.digest();
			StringBuffer m = new StringBuffer(d.length * 2);
			for (int i = 0; i < d.length; i++) {
				if ((d[i] & 0xff) < 0x10)
					m.append("0");
				m.append(Integer.toHexString(d[i] & 0xff));
			}
			return m.toString();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 将毫秒数格式化为*分*秒的格式
	 * 
	 * @param duration
	 * @return
	 */
	public static String formatDuration(int duration) {
		// Milliseconds are truncated to whole seconds first: 125000 gives "2′5″", 45000 gives
		// "45″" and anything under 1000 gives "0′0″".
		duration /= 1000;
		if (duration == 0)
			return "0′0″";
		else if (duration >= 60)
			return duration / 60 + "′" + duration % 60 + "″";
		else
			return duration + "″";
	}

	/**
	 * 使用URI获取host，如果无效则返回null
	 * 
	 * @param uri
	 * @return
	 */
	public static String getHost2(String uri) {
		try {
			// Null comes back both for an unparsable string and for a URI with no host part, such
			// as a relative path.
			return new URI(uri).getHost();
		} catch (Exception e) {}
		return null;
	}

	/**
	 * 使用URI获取scheme，如果无效则返回null
	 * 
	 * @param uri
	 * @return
	 */
	public static String getScheme2(String uri) {
		try {
			// Only URISyntaxException is caught, so a null argument still throws.
			return new URI(uri).getScheme();
		} catch (URISyntaxException e) {}
		return null;
	}

	/**
	 * 移除文件名中不允许的字符及空格
	 * 
	 * @param url
	 * @return
	 */
	public static String removeForbiddenChars(String url) {
		// Unlike removeIllegalChars, only the literal space is removed here, so tabs and newlines
		// remain.
		return 
		url.replace("\\", "")
		   .replace("/", "")
		   .replace(":", "")
		   .replace("*", "")
		   .replace("?", "")
		   .replace("\"", "")
		   .replace("<", "")
		   .replace(">", "")
		   .replace("|", "")
		   .replace(" ", "");
	}

	/**
	 * 判断字符串是否为Web URL
	 * 
	 * @param url
	 * @return
	 */
	public static boolean isWebUrl(String url) {
		// Whole-string match against the platform WEB_URL pattern, not a search inside the text.
		if (Patterns.WEB_URL.matcher(url).matches())
			return true;
		return false;
	}

	/**
	 * 相机拍照时保存的图片文件
	 * 
	 * @return
	 * @throws IOException
	 */
	public static File createImageFile() throws IOException {
		// Create an image file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
				.format(new Date());
		String imageFileName = "JPEG_" + timeStamp + "_";
		// createTempFile inserts random digits between the prefix and the suffix, so two calls in
		// the same second still get distinct files.
		File image = File.createTempFile(imageFileName, /* prefix */
		".jpg", /* suffix */
		Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_PICTURES) /* directory */
		);
		return image;
	}

	/**
	 * 隐藏hud
	 */
	public static void hideHud() {
		// Reads the field once into a local, so the null check and dismiss act on the same
		// instance.
		KProgressHUD current = hud;
		if (current != null)
			current.dismiss();
	}

	/**
	 * 将base64图片转换为Bitmap并将图片保存到本地
	 * 
	 * @param base64
	 *            图片的base64编码
	 */
	public static void saveBase64Image(String base64) {
		String[] colors = base64.split(",");
		// The segment after the first comma is taken as the Base64 payload, as in a data URI; with
		// no comma, colors[1] throws ArrayIndexOutOfBoundsException.
		byte[] bitmapArray = Base64.decode(colors[1], Base64.DEFAULT);
		// decodeByteArray returns null for bytes that are not an image, and saveBitmap turns that
		// into IllegalArgumentException.
		Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0,
				bitmapArray.length);
		saveBitmap(bitmap);
	}

	private static void saveBitmap(Bitmap bitmap) {
		if (bitmap == null)
			throw new IllegalArgumentException("not an image");

		try {

			// uuid
			UUID uuid = UUID.randomUUID();
			String name = uuid.toString();

			// 存储路径
			String path = Global.DirPicture + "/" + name + ".jpg";

			// 输出流
			OutputStream out = new FileOutputStream(path);

			// JPEG at quality 90. Write failures are only printed, not rethrown, so callers see no
			// error.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 分割字符串
	 * 
	 * @param s
	 * @param separator
	 *            分隔符
	 * @param removeEmptyString
	 *            是否删除空字符串
	 * @return 空字符串或null则返回长度为0的字符串数组
	 */
	public static String[] splitString(String s, String separator,
			boolean removeEmptyString) {
		// Null, empty and whitespace-only input give an empty array. Input without the separator
		// comes back whole as one element.
		if (s == null || s.trim().length() == 0)
			return new String[] {};
		if (s.length() == 0 || !s.contains(separator))
			return new String[] { s };
		StringBuilder b = new StringBuilder(s);
		int i = -1;
		List<String> sp = new LinkedList<String>();
		String c = null;
		// Cuts off the text before each separator, then deletes it together with the separator.
		// "a,,b" split on "," gives [a, , b], or [a, b] when empties are removed.
		while ((i = b.indexOf(separator)) != -1) {
			c = b.substring(0, i);
			if (!removeEmptyString || !c.isEmpty())
				sp.add(c);
			b.delete(0, i + separator.length());
		}
		// A trailing separator leaves nothing here, so "a," gives [a] even when empties are kept.
		if (b.length() > 0)
			sp.add(b.toString());
		return sp.toArray(new String[sp.size()]);
	}

}
