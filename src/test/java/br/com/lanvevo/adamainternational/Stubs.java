package br.com.lanvevo.adamainternational;

import adamastub.Server;

import java.io.File;
import java.net.BindException;

/** Starts the server replacement of stubs/server once per JVM, on the port the build's settings name. */
public final class Stubs {
    private static Server server;

    public static synchronized Server start() throws Exception {
        if (server == null) {
            try {
                server = Server.start(Integer.getInteger("stub.port"), new File("stubs/server/data"));
            } catch (BindException alreadyRunning) {
                // another sandbox of this JVM started it
            }
        }
        return server;
    }
}
