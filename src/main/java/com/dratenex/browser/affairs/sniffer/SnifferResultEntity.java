/*
 * Turns a sniffed media resource, with an optional list of alternative resolutions, into a byte
 * array through IPCTool.Writer, and rebuilds it with IPCTool.Reader. AssembleEntity writes the
 * scalar fields in a fixed order, and ParseEntity reads them back in that same order. The
 * resolution list is written as a count, then its entries, then multiIndex. Write or read failures
 * are logged through CL.CLOGE, and the call returns null.
 */
package com.dratenex.browser.affairs.sniffer;

import java.io.IOException;
import java.util.ArrayList;

import belderio.CL;
import belderio.clipc.IPCTool;

/**
 * A sniffed resource entity, serializable through IPCTool.
 */
public class SnifferResultEntity {

	/**
	 * The url for playing. 
	 */
	public String realUrl;
	/**
	 * The original url. 
	 */
	public String originUrl;
	/**
	 * The resource type.
	 */
	public int	type;
	/**
	 * The resource category.
	 */
	public int	category;
	/**
	 * The resource format.
	 */
	public int	format;
	
	/**
	 * The RAW length with type <b>Long</b>. 
	 */
	public long	length;
	/**
	 * The length as a readable <b>String</b>, used for DISPLAY.  
	 */
	public String lengthString;
	/**
	 * The title of this VR. 
	 */
	public String title;
	/**
	 * The thumbnail url for this VR.  
	 */
	public String thumb;

	/**
	 * The http referer for this VR. 
	 */
	public String referer;
	/**
	 * The stringMap of headers 
	 */
	public String expMapString = null;
	
	public String ident;
	
	/**
	 * This list is stored with a count in front; a null list and an empty list both become a count
	 * of 0.
	 */
	public ArrayList<MultiResolution> multiResolutions;
	/**
	 * This value is written and read only when multiResolutions has entries, so otherwise a parsed
	 * entity keeps the default 0.
	 */
	public int multiIndex;
	
	@Override
	public String toString() {
		return " oUrl:" + originUrl + " rUrl:" + realUrl + " length:" + length + " type:" + type + " category:" + category 
				+ " title:" + title;
	}
	
	/**
	 * Returns null for null input or when the writer throws an IOException. The order of the
	 * writes below is the byte layout that ParseEntity expects.
	 */
	public static byte[] AssembleEntity(SnifferResultEntity inst) {
		if(inst != null) {
	        try {
				IPCTool.Writer out = new IPCTool.Writer();
				out.write(inst.title);
				out.write(inst.originUrl);
				out.write(inst.type);
				out.write(inst.category);
				out.write(inst.format);
				out.write(inst.realUrl);
				out.write(inst.thumb);
				out.write(inst.length);
				out.write(inst.lengthString);
				out.write(inst.ident);
				out.write(inst.referer);
				
				// Both the null and the empty case write just the 0 count, so a parsed entity ends
				// up with multiResolutions null either way.
				if(inst.multiResolutions == null || inst.multiResolutions.isEmpty()) {
					out.write(0);
				}
				else {
					out.write(inst.multiResolutions.size());
					for(int i = 0; i< inst.multiResolutions.size(); i++) {
						byte b[] = MultiResolution.Assemble(inst.multiResolutions.get(i));
						out.write(b);
					}
					
					// multiIndex follows the entries only in this branch, which matches the reader
					// reading it only when len > 0.
					out.write(inst.multiIndex);
				}
				
				return out.finish();
				
			} catch (IOException e) {
				CL.CLOGE("SnifferEntity.AssembleEntity() error:" + e.toString(), e);
			}
		}
		
		return null;
	}
	
	/**
	 * Any exception while reading, such as from short data, is logged and gives null; the reader
	 * is finished in every case.
	 */
	public static SnifferResultEntity ParseEntity(byte[] dat) {
		if(dat != null) {
			IPCTool.Reader in = new IPCTool.Reader(dat);
			try {
				SnifferResultEntity entity = new SnifferResultEntity();
				entity.title = in.readString();
				entity.originUrl = in.readString();
				entity.type = in.readInt();
				entity.category = in.readInt();
				entity.format = in.readInt();
				entity.realUrl = in.readString();
				entity.thumb = in.readString();
				entity.length = in.readLong();
				entity.lengthString = in.readString();
				entity.ident = in.readString();
				entity.referer = in.readString();
				
				int len = in.readInt();
				// A count of 0 or less leaves multiResolutions null and multiIndex at 0.
				if(len > 0) {
					entity.multiResolutions = new ArrayList<>();
					for(int i=0; i<len; i++) {
						MultiResolution e = MultiResolution.ParseEntity(in);
						if(e != null) entity.multiResolutions.add(e);
					}
					
					entity.multiIndex = in.readInt();
				}
				
				return entity;
				
			} catch (Exception e) {
				CL.CLOGE("SnifferEntity.ParseEntity() error:" + e.toString(), e);
			} finally {
				in.finish();
			}
		}
		return null;
	}
	
	public static class MultiResolution {
		public String quality;
		public String url;
		public long length;
		public String resolution;
		
		public MultiResolution() {
		}
		
		public MultiResolution(String url, String quality, long length) {
			this.url = url;
			this.quality = quality;
			this.length = length;
		}
		
		/**
		 * Encodes one resolution as quality, url, length, resolution, which is the same order both
		 * ParseEntity overloads read.
		 */
		public static byte[] Assemble(MultiResolution inst) {
			if(inst != null) {
				try{
					IPCTool.Writer out = new IPCTool.Writer();
					out.write(inst.quality);
					out.write(inst.url);
					out.write(inst.length);
					out.write(inst.resolution);
					
					return out.finish();
					
				} catch (IOException e) {
					CL.CLOGE("MultiResolution.Assemble() error:" + e.toString(), e);
				}
			}
			return null;
		}
		
		public static MultiResolution ParseEntity(byte[] dat) {
			if(dat != null) {
				IPCTool.Reader in = new IPCTool.Reader(dat);
				try {
					MultiResolution entity = new MultiResolution();
					entity.quality = in.readString();
					entity.url = in.readString();
					entity.length = in.readLong();
					entity.resolution = in.readString();
					
					return entity;
					
				} catch (Exception e) {
					CL.CLOGE("MultiResolution.ParseEntity() error:" + e.toString(), e);
				} finally {
					in.finish();
				}
			}
			return null;
		}
		
		/**
		 * Reads the four fields from a shared reader, leaving it just past them, and passes
		 * IOException up to the caller. Returns null only when in is null.
		 */
		public static MultiResolution ParseEntity(IPCTool.Reader in) throws IOException {
			if(in != null){
				MultiResolution entity = new MultiResolution();
				entity.quality = in.readString();
				entity.url = in.readString();
				entity.length = in.readLong();
				entity.resolution = in.readString();
				
				return entity;
			}
			return null;
		}
		
	}
	
}
