// Stand-in for the application server's client library: the proxy of the server's dispatcher
// runs in this process.
package com.hp.ifc.sys;

import com.hp.ifc.bus.ps.AppSrvDispatch;

public class AppORB {

        public static Object proxyOf(Class type) {
                return new AppSrvDispatch();
        }
}
