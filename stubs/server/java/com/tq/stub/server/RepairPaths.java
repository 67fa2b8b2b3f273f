// Stand-in for the app's backend (test code, not shipped): the paths of repairs (area F of server.md).
package com.tq.stub.server;

final class RepairPaths {

    private RepairPaths() {
    }

    static void register(StubServer server) {
    }
}
