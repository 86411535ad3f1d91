/*
 * Supplies libGDX's Net service for an Android application. The constructor builds a NetJavaImpl,
 * and newClientSocket opens a NetJavaSocketImpl from the given protocol, host, port and hints.
 */
package app.platform;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;

public class AndroidNet implements com.badlogic.gdx.Net {
    final AndroidApplication owner;
    com.badlogic.gdx.net.NetJavaImpl netJavaImpl;

    public AndroidNet(AndroidApplication owner, AndroidApplicationConfiguration config) {
        this.owner = owner;
        // The thread count comes from the configuration once, at construction.
        this.netJavaImpl = new com.badlogic.gdx.net.NetJavaImpl(config.maxNetThreads);
    }

    @Override
    public com.badlogic.gdx.net.Socket newClientSocket(com.badlogic.gdx.Net.Protocol protocol, String host, int port, com.badlogic.gdx.net.SocketHints hints) {
        // Each call returns a new socket with its arguments passed straight through.
        return new com.badlogic.gdx.net.NetJavaSocketImpl(protocol,host,port,hints);
    }
}
