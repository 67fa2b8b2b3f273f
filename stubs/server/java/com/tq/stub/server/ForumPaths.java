// Stand-in for the app's backend (test code, not shipped): the paths of forum (area D of server.md).
package com.tq.stub.server;

final class ForumPaths {

    private ForumPaths() {
    }

    static void register(StubServer server) {
    }
}
