// Stand-in for the app's backend (test code, not shipped): the paths of suggestions and vehicle reports (areas G and I of server.md).
package com.tq.stub.server;

final class SuggestionPaths {

    private SuggestionPaths() {
    }

    static void register(StubServer server) {
    }
}
