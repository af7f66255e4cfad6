/*
 * Guesses a media type string from a body's first 32 bytes by comparing fixed byte positions with
 * constant patterns. It returns "unknow" for null or shorter input and null when nothing matches.
 */
package com.dratenex.browser.affairs.sniffer;

public class SnifferUtils
{
	public static String ParseVideoAudioFormat(byte[] bytes)
	{
		if(bytes != null && bytes.length >= 32)
		{
			// The brand text in the 28 bytes after offset 4 is tested in order: m4a, then 3gp,
			// then mp4. That text always starts with "ftyp", so the last test rejects only the
			// "dash" and "iso5ds" brands.
			if(Byte2Int(bytes[4]) == 102 && Byte2Int(bytes[5]) == 116 && Byte2Int(bytes[6]) == 121 && Byte2Int(bytes[7]) == 112)// "ftyp"
			{
				String tmp = new String(bytes, 4, 28);
				tmp = tmp.toLowerCase();
				if(tmp.contains("m4a"))
					return "audio/m4a";

				if(tmp.contains("3gp"))
					return "video/3gpp";

				if(tmp.contains("ftyp") && tmp.contains("dash") == false && tmp.contains("iso5ds") == false)
					return "video/mp4";
			}
			else if(Byte2Int(bytes[0]) == 70 && Byte2Int(bytes[1]) == 76 && Byte2Int(bytes[2]) == 86)
			{
				return "video/flv";
			}
			else if(new String(bytes).contains("matroska"))
			{
				return "video/mkv";
			}
			else if(Byte2Int(bytes[0]) == 73 && Byte2Int(bytes[1]) == 68 && Byte2Int(bytes[2]) == 51)
			{
				return "audio/mp3";
			}
			else if(Byte2Int(bytes[0]) == 0XFF && (Byte2Int(bytes[1]) & 0XE0) == 0XE0)
			{
				return "audio/mp3";
			}
			else if(Byte2Int(bytes[0]) == 79 && Byte2Int(bytes[1]) == 103 && Byte2Int(bytes[2]) == 103 && Byte2Int(bytes[3]) == 83)
			{
				return "audio/ogg";
			}
			else if(Byte2Int(bytes[0]) == 102 && Byte2Int(bytes[1]) == 76 && Byte2Int(bytes[2]) == 97 && Byte2Int(bytes[3]) == 67)
			{
				return "audio/flac";
			}
			else if(Byte2Int(bytes[0]) == 82 && Byte2Int(bytes[1]) == 73 && Byte2Int(bytes[2]) == 70 && Byte2Int(bytes[3]) == 70)
			{
				String tmp = new String(bytes);
				if(tmp.contains("WAVEfmt"))
				{
					return "audio/wav";
				}
			}
			else if(Byte2Int(bytes[0]) == 26 && Byte2Int(bytes[1]) == 69 && Byte2Int(bytes[2]) == 223 && Byte2Int(bytes[3]) == 163)
			{
				return "video/webm";
			}
		}
		else
		{
			return "unknow";
		}

		return null;
	}

	/**
	 * Masks to 0..255 so that negative Java bytes compare equal to the positive constants:
	 * (byte)0xFF gives 255, not -1.
	 */
	private static int Byte2Int(byte b)
	{
		return (int) (b & 0xFF);
	}
}
