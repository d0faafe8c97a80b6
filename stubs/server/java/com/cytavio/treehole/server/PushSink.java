// Stand-in for the app's server: where its pushes go (tests hand them to the push service stand-in).
package com.cytavio.treehole.server;

/** Receives each push the server sends: the account's client id and the JSON payload. */
public interface PushSink {
    void push(String clientId, String payload);
}
