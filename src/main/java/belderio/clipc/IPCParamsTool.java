/*
 * Packs a list of mixed values into one self-describing byte array and unpacks it again, for
 * DataPackage parameters. The layout is an int count, then for each value an int type code
 * followed by that value in DataOutputStream's big-endian form; null is a type code alone.
 * ParseParams reads the same layout back and answers null instead of throwing when the data is
 * malformed or truncated.
 */
package belderio.clipc;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class IPCParamsTool {
    /**
     * Type codes written before each value; both methods must agree on them, so changing one
     * breaks data already packed by a peer.
     */
    public static final int PT_BYTE = 1001;
    public static final int PT_SHORT = 1002;
    public static final int PT_INT = 1003;
    public static final int PT_LONG = 1004;
    public static final int PT_FLOAT = 1005;
    public static final int PT_DOUBLE = 1006;
    public static final int PT_BOOLEAN = 1007;
    public static final int PT_STRING = 1008;
    public static final int PT_BYTES = 1009;
    public static final int PT_NULL = 1010;

    /**
     * Example: (7, "ab") gives 20 bytes: count 4, int code and value 8, string code 4, then
     * writeUTF's 2-byte length and 2 characters.
     */
    public static byte[] AssembleParams(Object... objects) {
        if (objects == null || objects.length == 0) {
            return null;
        }
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeInt(objects.length);
            if (objects != null) {
                for (int i = 0; i < objects.length; i++) {
                    Object objV = objects[i];
                    // Checks use the boxed type, so a Character or other unsupported object
                    // throws; null reaches its own branch because instanceof is false for null.
                    if (objV instanceof Byte) {
                        dos.writeInt(PT_BYTE);
                        dos.write(((Byte) objV).byteValue());
                    } else if (objV instanceof Short) {
                        dos.writeInt(PT_SHORT);
                        dos.writeShort(((Short) objV).shortValue());
                    } else if (objV instanceof Integer) {
                        dos.writeInt(PT_INT);
                        dos.writeInt(((Integer) objV).intValue());
                    } else if (objV instanceof Long) {
                        dos.writeInt(PT_LONG);
                        dos.writeLong(((Long) objV).longValue());
                    } else if (objV instanceof Float) {
                        dos.writeInt(PT_FLOAT);
                        dos.writeFloat(((Float) objV).floatValue());
                    } else if (objV instanceof Double) {
                        dos.writeInt(PT_DOUBLE);
                        dos.writeDouble(((Double) objV).doubleValue());
                    } else if (objV instanceof Boolean) {
                        dos.writeInt(PT_BOOLEAN);
                        dos.writeBoolean(((Boolean) objV).booleanValue());
                    } else if (objV instanceof String) {
                        dos.writeInt(PT_STRING);
                        // writeUTF holds at most 65535 encoded bytes; a longer string raises an
                        // IOException and the whole call returns null.
                        dos.writeUTF((String) objV);
                    } else if (objV instanceof byte[]) {
                        dos.writeInt(PT_BYTES);
                        // Byte arrays carry their own length so the reader knows where the next
                        // value begins.
                        dos.writeInt(((byte[]) objV).length);
                        dos.write((byte[]) objV);
                    } else if (objV == null) {
                        dos.writeInt(PT_NULL);
                    } else {
                        throw new RuntimeException("not support param format:" + objV.getClass().getName());
                    }
                }
            }
            baos.flush();
            byte[] bytes = baos.toByteArray();
            dos.close();
            baos.close();
            return bytes;
        } catch (IOException ex) {
            return null;
        } catch (RuntimeException ex) {
            throw ex;
        }
    }

    public static Object[] ParseParams(byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            int count = dis.readInt();
            // Each value needs at least its 4-byte type code, so a count above length/4 cannot be
            // genuine; e.g. 20 bytes allow at most 5 values. This bounds the array allocated next.
            if (count < 0 || count > data.length / 4) {
                return null;
            }
            Object[] objects = new Object[count];
            for (int i = 0; i < count; i++) {
                int type = dis.readInt();
                if (type == PT_BYTE) {
                    objects[i] = Byte.valueOf(dis.readByte());
                } else if (type == PT_SHORT) {
                    objects[i] = Short.valueOf(dis.readShort());
                } else if (type == PT_INT) {
                    objects[i] = Integer.valueOf(dis.readInt());
                } else if (type == PT_LONG) {
                    objects[i] = Long.valueOf(dis.readLong());
                } else if (type == PT_FLOAT) {
                    objects[i] = Float.valueOf(dis.readFloat());
                } else if (type == PT_DOUBLE) {
                    objects[i] = Double.valueOf(dis.readDouble());
                } else if (type == PT_BOOLEAN) {
                    objects[i] = Boolean.valueOf(dis.readBoolean());
                } else if (type == PT_STRING) {
                    objects[i] = dis.readUTF();
                } else if (type == PT_BYTES) {
                    int size = dis.readInt();
                    // available() on a byte array stream is the bytes left, so a size larger than
                    // the remaining data is rejected before allocating.
                    if (size < 0 || size > dis.available()) {
                        return null;
                    }
                    byte[] bytes = new byte[size];
                    dis.read(bytes);
                    objects[i] = bytes;
                } else if (type == PT_NULL) {
                    objects[i] = null;
                }
            }
            dis.close();
            bais.close();
            return objects;
        } catch (Exception ex) {
            return null;
        }
    }
}
