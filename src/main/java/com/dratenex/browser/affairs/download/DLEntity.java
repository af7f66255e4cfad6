/*
 * Converts download entities to and from byte arrays with IPCTool, one at a time or as a counted
 * list. Assemble and Parse write and read the same eighteen fields in one fixed order.
 * AssembleArrayList and ParseArrayList put an entry count first and add the downloader's running
 * flag after each entity's fields. Any failure logs through CL and yields null rather than a
 * partial result.
 */
package com.dratenex.browser.affairs.download;

import java.io.IOException;
import java.util.ArrayList;

import belderio.CL;
import belderio.clipc.IPCTool;

public class DLEntity {
	/**
	 * Live worker for this entity; it is never serialized, so entities rebuilt by Parse or
	 * ParseArrayList have it null.
	 */
	public IDownloader downloader;

    public int id;
    public int type;
    public int category;
    public int format;
    public String name;
    public String path;
    public long length;
    public String url;
    public String ident;
    public int state;
    public boolean complete;
    public String thumb;
	public float progress;
	public String speed;
	public int self_value;
public int threadType;
public String referer;
public String originUrl;
public boolean isPacking;

	public boolean uiSelected;
public long date;
	/**
	 * Only ParseArrayList fills this, from the isRun() value that AssembleArrayList writes per
	 * entry; the single-entity form does not carry it.
	 */
	public boolean isThreadRun;

	public boolean needRestart;

	/* 序列化 */
	public static byte[] Assemble(DLEntity entity) {
		if(entity == null)
			return null;
		IPCTool.Writer w;
		w = new IPCTool.Writer();
		try {
			// Each write picks its overload from the field's Java type, so Parse must read the
			// same types in exactly this order. Adding, removing or reordering a field here
			// without the same change in Parse and both list methods shifts every field after it.
			// downloader, self_value, date, uiSelected, needRestart and isThreadRun are not sent.
			w.write(entity.id).write(entity.type).write(entity.category).write(entity.format).write(entity.name)
					.write(entity.path).write(entity.length).write(entity.url).write(entity.ident)
					.write(entity.complete).write(entity.state).write(entity.thumb).write(entity.progress).write(entity.speed)
					.write(entity.threadType).write(entity.referer).write(entity.originUrl).write(entity.isPacking);
			return w.finish();
		} catch(IOException e) {
			CL.CLOGE("DLEntity.Assemble() error:" + e.toString(), e);
		}
		return null;
	}
	/* 反序列化 */
	public static DLEntity Parse(byte[] bytes) {
		if(bytes == null)
			return null;
		IPCTool.Reader r;
		DLEntity data = null;
		r = new IPCTool.Reader(bytes);
		try {
			data = new DLEntity();
			data.id = r.readInt();
			data.type = r.readInt();
			data.category = r.readInt();
			data.format = r.readInt();
			data.name = r.readString();
			data.path = r.readString();
			data.length = r.readLong();
			data.url = r.readString();
			data.ident = r.readString();
			data.complete = r.readBool();
			data.state = r.readInt();
			data.thumb = r.readString();
			data.progress = r.readFloat();
			data.speed = r.readString();
			data.threadType = r.readInt();
			data.referer = r.readString();
			data.originUrl = r.readString();
			data.isPacking = r.readBool();
		} catch(IOException e) {
			// Discards the half-filled entity so callers never get fields read before the failure
			// point.
			data = null;
			CL.CLOGE("DLEntity.Parse() error:" + e.toString(), e);
		} finally {
			// Runs on both success and failure, so the reader is finished on every path.
			r.finish();
		}
		return data;
	}

	/* 列表序列化 */
	public static byte[] AssembleArrayList(ArrayList<DLEntity> list) {
		if(list == null)
			return null;
		IPCTool.Writer w;
		w = new IPCTool.Writer();
		try {
			// The count goes first so ParseArrayList knows how many entries to read; for two
			// entities the stream is 2 followed by 19 values for each.
			w.write(list.size());
			for(int i = 0; i < list.size(); i++) {
				DLEntity entity = list.get(i);
				// Same field order as Assemble plus a trailing isRun() value, so list bytes and
				// single-entity bytes are not interchangeable.
				w.write(entity.id).write(entity.type).write(entity.category).write(entity.format)
						.write(entity.name).write(entity.path).write(entity.length).write(entity.url)
						.write(entity.ident).write(entity.complete).write(entity.state).write(entity.thumb)
						.write(entity.progress).write(entity.speed).write(entity.threadType).write(entity.referer)
						.write(entity.originUrl).write(entity.isPacking).write(entity.downloader.isRun());
			}
			return w.finish();
		} catch(IOException e) {
			CL.CLOGE("DLEntity.AssembleArrayList() error:" + e.toString(), e);
		}
		return null;
	}
	/* 列表反序列化 */
	public static ArrayList<DLEntity> ParseArrayList(byte[] bytes) {
		if(bytes == null)
			return null;
		IPCTool.Reader r;
		ArrayList<DLEntity> resultList = null;
		r = new IPCTool.Reader(bytes);
		try {
			resultList = new ArrayList<DLEntity>();
			// num comes from the stream; a count of zero gives an empty list, not null.
			int num = r.readInt();
			for(int i = 0; i < num; i++) {
				DLEntity data = new DLEntity();
				data.id = r.readInt();
				data.type = r.readInt();
				data.category = r.readInt();
				data.format = r.readInt();
				data.name = r.readString();
				data.path = r.readString();
				data.length = r.readLong();
				data.url = r.readString();
				data.ident = r.readString();
				data.complete = r.readBool();
				data.state = r.readInt();
				data.thumb = r.readString();
				data.progress = r.readFloat();
				data.speed = r.readString();
				data.threadType = r.readInt();
				data.referer = r.readString();
				data.originUrl = r.readString();
				data.isPacking = r.readBool();
				data.isThreadRun = r.readBool();
				resultList.add(data);
			}
		} catch(IOException e) {
			// A read error drops every entry read so far and returns null.
			resultList = null;
			CL.CLOGE("DLEntity.ParseArrayList() error:" + e.toString(), e);
		} finally {
			r.finish();
		}
		return resultList;
	}
}
