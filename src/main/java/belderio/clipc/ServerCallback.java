package belderio.clipc;

public abstract interface ServerCallback
{
	public abstract void onRequest(DataPackage request);// Callback on request received

	/**
	 * Returning false makes the server reply 1 and close the connection.
	 */
	public abstract boolean onConnected(byte[] params);// Callback on client process connected

	public abstract void onDisconnected();// Callback on client process disconnected

	public abstract void onError(String error);// Server error
}
