/*
 * Holds one command number with optional packed parameters and converts it to and from the frame
 * format Client uses on the socket. A frame is three ints, total size, command and parameter
 * length, followed by the parameter bytes.
 */
package belderio.clipc;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class DataPackage {
    /**
     * Both internal commands are negative, so Client.send() refuses them from callers.
     */
    protected static final int CMD_EXIT = -10000;
    protected static final int CMD_SOCKET_ERROR = -10001;
    /**
     * 2 MiB, i.e. 2,097,152 bytes, the largest parameter block sent or accepted.
     */
    protected static final int MAX_LENGTH = 2 * 1024 * 1024;

    protected int cmd;
    protected byte[] params;

    private DataPackage() {
        this.cmd = 0;
        this.params = null;
    }

    public int getCommand() {
        return this.cmd;
    }

    public byte[] getParams() {
        return this.params;
    }

    protected static DataPackage CreateExitDataPackage() {
        DataPackage dp = new DataPackage();
        dp.cmd = CMD_EXIT;
        return dp;
    }

    public static DataPackage Create(int cmd, Object... objects) {
        DataPackage dp = new DataPackage();
        dp.cmd = cmd;
        if (objects != null && objects.length > 0) {
            dp.params = IPCParamsTool.AssembleParams(objects);
        }
        return dp;
    }

    /**
     * Reads what follows the size int; a length over MAX_LENGTH throws before any allocation, and
     * zero or negative leaves params null.
     */
    protected static DataPackage Parse(DataInputStream dis) throws Exception {
        DataPackage dp = new DataPackage();
        dp.cmd = dis.readInt();
        int len = dis.readInt();
        if (len > MAX_LENGTH) {
            throw new IOException("params length out of range:" + len);
        }
        if (len > 0) {
            dp.params = new byte[len];
            dis.readFully(dp.params);
        }
        return dp;
    }

    protected void send(DataOutputStream dos) throws Exception {
        // 12 counts the three ints; e.g. 5 parameter bytes give a size of 17, the whole frame's
        // byte count.
        int len = (this.params != null ? this.params.length : 0) + 12;
        dos.writeInt(len);
        dos.writeInt(this.cmd);
        if (this.params != null && this.params.length > 0) {
            dos.writeInt(this.params.length);
            dos.write(this.params);
        } else {
            dos.writeInt(0);
        }
    }

    public Object[] parseParams() {
        if (this.params == null || this.params.length == 0) {
            return null;
        }
        return IPCParamsTool.ParseParams(this.params);
    }

}
