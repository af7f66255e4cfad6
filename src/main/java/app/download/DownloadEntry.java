/*
 * Holds one download segment's fields and converts entries to and from byte arrays through
 * ByteAssembler and ByteParser. Single entries and lists share one field order. The list form,
 * however, starts with a count and adds one boolean per entry, written from state.isActive() and
 * read back into isHint, so bytes from one form cannot be read by the other. Null input and any
 * IOException yield null, with the error logged.
 */
package app.download;

import serial.ByteAssembler;
import serial.ByteParser;
import app.util.Logger;

import java.io.IOException;
import java.util.ArrayList;

public class DownloadEntry {

    /**
     * From here through complete are the persisted fields, written and read in this exact order;
     * adding or moving one means changing all four methods in step.
     */
    public int        sequence;
    public int        queueIndex;
    public int        playlistIndex;
    public int        status;
    public String     extinfLine;
    public String     remoteName;
    public long       fileSize;
    public String     uriPath;
    public String     localPath;
    public boolean    isPreload;
    public int        retryCount;
    public String     mapData;
    public float      duration;
    public String     tag;
    public int        bitrate;
    public String     programDate;
    public String     mediaSequence;
    public boolean    complete;
    
    /**
     * Fields from here down are not written by toBytes; listToBytes reads only state's active
     * flag, and listFromBytes sets isHint from it while leaving state null.
     */
    public DownloadTask state;
    public boolean selected;
    public boolean expanded;
    public int     rank;
    public boolean isHint;
    public long    lastModified;

    public DownloadEntry() {
    }
    
    /**
     * 将对象数据存入字节数组，依次按照格式写入
     * @param segment 下载分片对象
     * @return 序列化字节数组
     */
    public static byte[] toBytes(DownloadEntry segment) 
    {
        // A null entry returns null, the same result as a write failure.
        if (segment != null)
        {
            ByteAssembler tSegmentAssemble = new ByteAssembler();
            try
            {
                // Eighteen values: four ints, two strings, a long, two strings, a boolean, an int,
                // a string, a float, a string, an int, two strings and a boolean.
                tSegmentAssemble.writeInt(segment.sequence).writeInt(segment.queueIndex).writeInt(segment.playlistIndex)
                                .writeInt(segment.status).writeString(segment.extinfLine).writeString(segment.remoteName)
                                .writeLong(segment.fileSize).writeString(segment.uriPath).writeString(segment.localPath)
                                .writeBoolean(segment.isPreload).writeInt(segment.retryCount).writeString(segment.mapData)
                                .writeFloat(segment.duration).writeString(segment.tag).writeInt(segment.bitrate)
                                .writeString(segment.programDate).writeString(segment.mediaSequence).writeBoolean(segment.complete);
                // The assembler's bytes are returned only when every write succeeded.
                return tSegmentAssemble.toByteArray();
            }
            catch (IOException e)
            {
                // The error is logged and control falls through to return null.
                Logger.error("DLEntity.Assemble() error:" + e.toString(), e);
            }
        }
        return null;
    }
    
    /**
     * 将对象列表序列化为字节数组
     * @param segments 分片列表
     * @return 序列化字节数组
     */
    public static byte[] listToBytes(ArrayList segments) 
    {
        // A null list returns null; an empty list yields bytes holding only the count zero.
        if (segments != null)
        {
            ByteAssembler tArrayListAssemble = new ByteAssembler();
            try
            {
                // Written first so listFromBytes knows how many records to read.
                tArrayListAssemble.writeInt(segments.size());
                for (int i = 0; i < segments.size(); i++)
                {
                    // The raw list is cast per element, so every item must be a DownloadEntry.
                    DownloadEntry segment = (DownloadEntry)segments.get(i);
                    // The same eighteen values as toBytes plus a nineteenth boolean from
                    // state.isActive(), so state must be set on each entry before calling.
                    tArrayListAssemble.writeInt(segment.sequence).writeInt(segment.queueIndex).writeInt(segment.playlistIndex)
                                     .writeInt(segment.status).writeString(segment.extinfLine).writeString(segment.remoteName)
                                     .writeLong(segment.fileSize).writeString(segment.uriPath).writeString(segment.localPath)
                                     .writeBoolean(segment.isPreload).writeInt(segment.retryCount).writeString(segment.mapData)
                                     .writeFloat(segment.duration).writeString(segment.tag).writeInt(segment.bitrate)
                                     .writeString(segment.programDate).writeString(segment.mediaSequence).writeBoolean(segment.complete)
                                     .writeBoolean(segment.state.isActive());
                }
                return tArrayListAssemble.toByteArray();
            }
            catch (IOException e)
            {
                Logger.error("DLEntity.AssembleArrayList() error:" + e.toString(), e);
            }
        }
        return null;
    }
    
    /**
     * 从字节数组中获得对象数据，依次按照格式读取
     * @param data 序列化字节数组
     * @return 下载分片对象
     */
    public static DownloadEntry fromBytes(byte[] data) 
    {
        // A null array returns null without creating a parser.
        if (data != null)
        {
            ByteParser tSegmentParse = new ByteParser(data);
            try
            {
                // Reads the eighteen values in the order toBytes writes them, so any change to one
                // method's order must be mirrored in the other.
                DownloadEntry segment = new DownloadEntry();
                segment.sequence = tSegmentParse.readInt();
                segment.queueIndex = tSegmentParse.readInt();
                segment.playlistIndex = tSegmentParse.readInt();
                segment.status = tSegmentParse.readInt();
                segment.extinfLine = tSegmentParse.readString();
                segment.remoteName = tSegmentParse.readString();
                segment.fileSize = tSegmentParse.readLong();
                segment.uriPath = tSegmentParse.readString();
                segment.localPath = tSegmentParse.readString();
                segment.isPreload = tSegmentParse.readBoolean();
                segment.retryCount = tSegmentParse.readInt();
                segment.mapData = tSegmentParse.readString();
                segment.duration = tSegmentParse.readFloat();
                segment.tag = tSegmentParse.readString();
                segment.bitrate = tSegmentParse.readInt();
                segment.programDate = tSegmentParse.readString();
                segment.mediaSequence = tSegmentParse.readString();
                segment.complete = tSegmentParse.readBoolean();
                return segment;
            }
            catch (IOException e)
            {
                // A read failure is logged and null returned, discarding fields already read.
                Logger.error("DLEntity.Parse() error:" + e.toString(), e);
            }
            finally
            {
                // The parser is closed whether parsing returned or threw.
                tSegmentParse.close();
            }
        }
        return null;
    }
    
    /**
     * 从字节数组中获得对象列表
     * @param data 序列化字节数组
     * @return 分片列表
     */
    public static ArrayList listFromBytes(byte[] data) 
    {
        if (data != null)
        {
            ArrayList segments = new ArrayList();
            ByteParser tArrayListParse = new ByteParser(data);
            try
            {
                // The leading count sets how many records follow; a count of 2 reads two records
                // of nineteen values each.
                int count = tArrayListParse.readInt();
                for (int i = 0; i < count; i++)
                {
                    DownloadEntry segment = new DownloadEntry();
                    segment.sequence = tArrayListParse.readInt();
                    segment.queueIndex = tArrayListParse.readInt();
                    segment.playlistIndex = tArrayListParse.readInt();
                    segment.status = tArrayListParse.readInt();
                    segment.extinfLine = tArrayListParse.readString();
                    segment.remoteName = tArrayListParse.readString();
                    segment.fileSize = tArrayListParse.readLong();
                    segment.uriPath = tArrayListParse.readString();
                    segment.localPath = tArrayListParse.readString();
                    segment.isPreload = tArrayListParse.readBoolean();
                    segment.retryCount = tArrayListParse.readInt();
                    segment.mapData = tArrayListParse.readString();
                    segment.duration = tArrayListParse.readFloat();
                    segment.tag = tArrayListParse.readString();
                    segment.bitrate = tArrayListParse.readInt();
                    segment.programDate = tArrayListParse.readString();
                    segment.mediaSequence = tArrayListParse.readString();
                    segment.complete = tArrayListParse.readBoolean();
                    // The nineteenth value, written from state.isActive(), lands in isHint.
                    segment.isHint = tArrayListParse.readBoolean();
                    segments.add(segment);
                }
                return segments;
            }
            catch (IOException e)
            {
                // Any read failure drops the partly built list and returns null.
                Logger.error("DLEntity.ParseArrayList() error:" + e.toString(), e);
            }
            finally
            {
                // Closed on every path, as in fromBytes.
                tArrayListParse.close();
            }
        }
        return null;
    }
}
