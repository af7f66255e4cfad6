/*
 * Offers a sequential writer and reader for building and reading byte arrays by hand. Unlike
 * IPCParamsTool, values carry no type codes, so a Reader must call its read methods in the same
 * order and with the same types the Writer used; only strings get a tag. Both wrap
 * DataOutputStream and DataInputStream, so numbers are big-endian.
 */
package belderio.clipc;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class IPCTool {
    /**
     * Builds one byte array at a time; the stream is created on the first write and dropped by
     * finish(), so the same Writer can build another array afterwards.
     */
    public static class Writer {
        private ByteArrayOutputStream baos;
        private DataOutputStream dos;

        /**
         * Lazy creation means a Writer that is never written to allocates nothing, and finish()
         * can tell it was unused.
         */
        private void init() {
            if (baos == null) {
                baos = new ByteArrayOutputStream();
                dos = new DataOutputStream(baos);
            }
        }

        /**
         * Returns null if nothing was written since the last finish().
         */
        public byte[] finish() throws IOException {
            if (baos == null || dos == null) {
                return null;
            }
            byte[] bytes = baos.toByteArray();
            dos.close();
            baos.close();
            baos = null;
            dos = null;
            return bytes;
        }

        public Writer write(byte value) throws IOException {
            init();
            this.dos.write(value);
            return this;
        }

        public Writer write(short value) throws IOException {
            init();
            this.dos.writeShort(value);
            return this;
        }

        public Writer write(int value) throws IOException {
            init();
            this.dos.writeInt(value);
            return this;
        }

        public Writer write(long value) throws IOException {
            init();
            this.dos.writeLong(value);
            return this;
        }

        public Writer write(float value) throws IOException {
            init();
            this.dos.writeFloat(value);
            return this;
        }

        public Writer write(double value) throws IOException {
            init();
            this.dos.writeDouble(value);
            return this;
        }

        public Writer write(boolean value) throws IOException {
            init();
            this.dos.writeBoolean(value);
            return this;
        }

        /**
         * Strings get an int tag: -1 for null, 0 for empty with no bytes after it, 1 followed by
         * writeUTF's 2-byte length and the encoded bytes. E.g. "ab" takes 4 + 2 + 2 = 8 bytes, ""
         * takes 4.
         */
        public Writer write(String value) throws IOException {
            init();
            if (value == null) {
                this.dos.writeInt(-1);
            } else if (value.isEmpty()) {
                this.dos.writeInt(0);
            } else {
                this.dos.writeInt(1);
                this.dos.writeUTF(value);
            }
            return this;
        }

        /**
         * Writes the raw bytes with no length, so the reading side must already know how many to
         * read.
         */
        public Writer write(byte[] value) throws IOException {
            init();
            this.dos.write(value);
            return this;
        }

        public Writer write(byte[] buffer, int index, int length) throws IOException {
            init();
            this.dos.write(buffer, index, length);
            return this;
        }
    }

    /**
     * Reads values back in Writer order. Built from null, or after finish(), every read returns 0,
     * false or null without touching any stream.
     */
    public static class Reader {
        private ByteArrayInputStream baos;
        private DataInputStream dis;

        public Reader(byte[] data) {
            if (data != null) {
                this.baos = new ByteArrayInputStream(data);
                this.dis = new DataInputStream(baos);
            }
        }

        /**
         * Closing errors are ignored; afterwards reads return defaults.
         */
        public void finish() {
            try {
                if (this.dis != null) {
                    this.dis.close();
                    this.dis = null;
                }
                if (this.baos != null) {
                    this.baos.close();
                    this.baos = null;
                }
            } catch (Exception ex) {
            }
        }

        public byte readByte() throws IOException {
            if (this.dis != null) {
                return this.dis.readByte();
            }
            return 0;
        }

        public short readShort() throws IOException {
            if (this.dis != null) {
                return this.dis.readShort();
            }
            return 0;
        }

        public int readInt() throws IOException {
            if (this.dis != null) {
                return this.dis.readInt();
            }
            return 0;
        }

        public long readLong() throws IOException {
            if (this.dis != null) {
                return this.dis.readLong();
            }
            return 0;
        }

        public float readFloat() throws IOException {
            if (this.dis != null) {
                return this.dis.readFloat();
            }
            return 0f;
        }

        public double readDouble() throws IOException {
            if (this.dis != null) {
                return this.dis.readDouble();
            }
            return 0d;
        }

        public boolean readBool() throws IOException {
            if (this.dis != null) {
                return this.dis.readBoolean();
            }
            return false;
        }

        /**
         * Matches the Writer's tag: -1 gives null, 0 the empty string, 1 a writeUTF string; any
         * other tag gives null after only the tag is read.
         */
        public String readString() throws IOException {
            if (this.dis != null) {
                int nt = this.dis.readInt();
                if (nt == -1) {
                    return null;
                } else if (nt == 0) {
                    return "";
                } else if (nt == 1) {
                    return this.dis.readUTF();
                }
            }
            return null;
        }

        /**
         * Reads into the buffer with no length prefix, pairing with Writer.write(byte[]); the
         * buffer's size sets how many bytes are asked for.
         */
        public void readBytes(byte[] buffer) throws IOException {
            if (this.dis != null) {
                this.dis.read(buffer);
            }
        }

        public void readBytes(byte[] buffer, int index, int length) throws IOException {
            if (this.dis != null) {
                this.dis.read(buffer, index, length);
            }
        }
    }
}
