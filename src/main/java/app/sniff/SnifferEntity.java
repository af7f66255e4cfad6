/*
 * Converts a sniffed media record to bytes and back, using ByteWriter and ByteReader. The record
 * holds request headers and an optional list of per-resolution variants. assemble and parse must
 * keep the same order: title, original URL, type, category, flags, redirect URL, MIME type,
 * length, cookie, referer and user agent. After these come the variant count, each variant, and
 * then resolutionCount. Both methods return null when the input is null or when serialization
 * fails, and log the error.
 */
package app.sniff;

import java.io.IOException;
import java.util.ArrayList;

import app.util.Logger;

import app.codec.ByteReader;
import app.codec.ByteWriter;

public class SnifferEntity {
	
	public String mimeType;
	public String redirectUrl;
	public String originalUrl;
	public String cookie;
	public String referer;
	public String userAgent;
	public String title;

	public long   length;
	public int    type;
	public int    category;
	public int    flags;
	/**
	 * Written only when resolutions is non-empty and read back only when the stored count is
	 * positive, so with no variants it comes back as 0.
	 */
	public int    resolutionCount;
	/**
	 * Not part of the serialized form, so it is null after parse.
	 */
	public String ext = null;

    /**
     * Expected to hold MultiResolution elements, since assemble casts each element to that type
     * and parse adds only that type.
     */
    public ArrayList resolutions;

	public static byte[] assemble(SnifferEntity entity) {
	    if(entity != null) {
	        try {
                ByteWriter encoder = new ByteWriter();
                encoder.writeString(entity.title)
                        .writeString(entity.originalUrl)
                        .writeInt(entity.type)
                        .writeInt(entity.category)
                        .writeInt(entity.flags)
                        .writeString(entity.redirectUrl)
                        .writeString(entity.mimeType)
                        .writeLong(entity.length)
                        .writeString(entity.cookie)
                        .writeString(entity.referer)
                        .writeString(entity.userAgent);

                // A null list and an empty list are both written as a single 0, so parse gives
                // null resolutions in either case.
                if (entity.resolutions != null && !entity.resolutions.isEmpty()) {
                    encoder.writeInt(entity.resolutions.size());
                    for (int i = 0; i < entity.resolutions.size(); i++) {
                        byte[] data = MultiResolution.assemble((MultiResolution) entity.resolutions.get(i));
                        encoder.writeBytes(data);
                    }
                    // Written after the variant data, matching the read that follows the loop in
                    // parse.
                    encoder.writeInt(entity.resolutionCount);
                } else {
                    encoder.writeInt(0);
                }

                return encoder.toByteArray();
            } catch (IOException e) {
                Logger.error("SnifferEntity.AssembleEntity() error:" + e.toString(), e);
                return null;
            }
        }
        return null;
	}

	public static SnifferEntity parse(byte[] data) {
		SnifferEntity entity = null;
		if(data != null) {
            ByteReader decoder = new ByteReader(data);
            try {
                entity = new SnifferEntity();
                entity.title = decoder.readString();
                entity.originalUrl = decoder.readString();
                entity.type = decoder.readInt();
                entity.category = decoder.readInt();
                entity.flags = decoder.readInt();
                entity.redirectUrl = decoder.readString();
                entity.mimeType = decoder.readString();
                entity.length = decoder.readLong();
                entity.cookie = decoder.readString();
                entity.referer = decoder.readString();
                entity.userAgent = decoder.readString();

                // A count of 0 or less leaves resolutions null and resolutionCount 0, and nothing
                // more is read.
                int count = decoder.readInt();
                if (count > 0) {
                    entity.resolutions = new ArrayList();
                    for (int i = 0; i < count; i++) {
                        MultiResolution value = MultiResolution.parse(decoder);
                        // MultiResolution.parse returns null only for a null reader, which cannot
                        // happen here, so every parsed variant is added.
                        if (value != null) {
                            entity.resolutions.add(value);
                        }
                    }
                    entity.resolutionCount = decoder.readInt();
                }
            } catch (Exception e) {
                Logger.error("SnifferEntity.ParseEntity() error:" + e.toString(), e);
                entity = null;
            } finally {
                // The reader is closed whether parsing succeeded or not.
                decoder.close();
            }
        }
		return entity;
	}

	public String toString(){
	    return " oUrl:" + originalUrl + " rUrl:" + redirectUrl + " length:" + length + " type:" + type + " category:" + category + " title:" + title;
	}

	/**
	 * One variant, serialized as URL, resolution label, size and tag, in that order.
	 */
	public static class MultiResolution {

        public static byte[] assemble(MultiResolution entity) {
            if(entity != null) {
                try {
                    ByteWriter encoder = new ByteWriter();
                    encoder.writeString(entity.url)
                            .writeString(entity.resolution)
                            .writeLong(entity.size)
                            .writeString(entity.tag);
                    return encoder.toByteArray();
                } catch (IOException e) {
                    Logger.error("MultiResolution.Assemble() error:" + e.toString(), e);
                    return null;
                }
            }
            return null;
        }

        /**
         * Reads from the reader shared with the enclosing parse and moves it past this variant's
         * four fields; read errors go up to that caller's catch.
         */
        public static MultiResolution parse(ByteReader decoder) throws IOException {
            if(decoder != null) {
                MultiResolution entity = new MultiResolution();
                entity.url = decoder.readString();
                entity.resolution = decoder.readString();
                entity.size = decoder.readLong();
                entity.tag = decoder.readString();
                return entity;
            }
            return null;
        }

        public long size;
        public String url;
        public String resolution;
        public String tag;

    }
}
