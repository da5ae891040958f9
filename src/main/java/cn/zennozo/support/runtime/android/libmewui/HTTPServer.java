/*
 * Wraps a native HTTP server whose library is loaded once when the class initializes. Each
 * instance first allocates a native filesystem handle, then a static factory builds a server on
 * it, either from a UI file (UIFS) or from a root directory (VFS). Both handles are kept as longs,
 * and 0 marks a server that never started. suspend and resume forward the server handle to native
 * code, and finalization releases both handles.
 */
package cn.zennozo.support.runtime.android.libmewui;

public class HTTPServer {
    /**
     * Set by the constructor and shared by both factory kinds; destroyHTTPFS needs it even when no
     * server was built.
     */
    private long httpFSPointer;
    /**
     * Stays 0 until an initialize call succeeds; a factory returns an instance only when this is
     * non-zero.
     */
    private long serverPointer;

    static {
        System.loadLibrary("mewui");
    }

    /**
     * Private, so instances come only from uifs or vfs, which pair the filesystem handle with a
     * server.
     */
    private HTTPServer() {
        httpFSPointer = createHTTPFS();
    }
    @Override
    protected void finalize() throws Throwable {
        // The server is destroyed before the FS it was built on; serverPointer is still 0 here
        // when UIFS or VFS initialization failed.
        destroy(httpFSPointer, serverPointer);
        destroyHTTPFS(httpFSPointer);
        super.finalize();
    }

    public void suspend() {
        suspend(serverPointer);
    }
    public void resume() {
        resume(serverPointer);
    }

    public static HTTPServer uifs(String uiFilePath, int port)
            throws HTTPServerException {
        // Uses a maxWaiting of 32 and starts the server unsuspended.
        return uifs(uiFilePath, port, 32, false);
    }
    public static HTTPServer uifs(
            String uiFilePath, int port, int maxWaiting, boolean suspended)
            throws HTTPServerException {
        HTTPServer httpServer = new HTTPServer();
        httpServer.serverPointer = initializeForUIFS(
                httpServer.httpFSPointer,
                uiFilePath, port, maxWaiting, suspended);
        // On failure the half-built instance is dropped, but finalization still runs destroy and
        // destroyHTTPFS on it.
        if (httpServer.serverPointer == 0) {
            throw new HTTPServerException("Failed to start UIFS server");
        }
        return httpServer;
    }

    public static HTTPServer vfs(String rootPath, int port)
            throws HTTPServerException {
        return vfs(rootPath, port, 32, false);
    }
    public static HTTPServer vfs(
            String rootPath, int port, int maxWaiting, boolean suspended)
            throws HTTPServerException {
        HTTPServer httpServer = new HTTPServer();
        httpServer.serverPointer = initializeForVFS(
                httpServer.httpFSPointer,
                rootPath, port, maxWaiting, suspended);
        if (httpServer.serverPointer == 0) {
            throw new HTTPServerException("Failed to start VFS server");
        }
        return httpServer;
    }

    private static native long createHTTPFS();
    private static native long initializeForUIFS(
            long instance, String uiFilePath,
            int port, int maxWaiting, boolean suspended);
    private static native long initializeForVFS(
            long instance, String rootPath,
            int port, int maxWaiting, boolean suspended);
    private static native void suspend(long server);
    private static native void resume(long server);
    private static native void destroy(long instance, long server);
    private static native void destroyHTTPFS(long instance);

    public static class HTTPServerException extends Exception {
        public HTTPServerException(String message) {
            super(message);
        }
    }
}
