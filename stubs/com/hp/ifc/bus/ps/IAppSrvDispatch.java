// Stand-in for the application server's dispatch interface: it runs a static server method.
package com.hp.ifc.bus.ps;

public interface IAppSrvDispatch {

        Object invokeStatic(String className, String methodName, Object[] args);
}
