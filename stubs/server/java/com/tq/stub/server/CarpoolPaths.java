// Stand-in for the app's backend (test code, not shipped): the paths of carpool (area E of server.md).
package com.tq.stub.server;

final class CarpoolPaths {

    private CarpoolPaths() {
    }

    static void register(StubServer server) {
    }
}
