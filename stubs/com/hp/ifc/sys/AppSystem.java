// Stand-in for the application server's client library: the client start has nothing to start here.
package com.hp.ifc.sys;

public class AppSystem {

        public static void runAsClient() {
        }
}
