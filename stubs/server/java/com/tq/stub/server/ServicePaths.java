// Stand-in for the app's backend (test code, not shipped): the paths of notices, useful phones, parcels and car parks (areas A, H, J, K of server.md).
package com.tq.stub.server;

final class ServicePaths {

    private ServicePaths() {
    }

    static void register(StubServer server) {
    }
}
