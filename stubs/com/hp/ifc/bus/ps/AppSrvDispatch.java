// Stand-in for the application server's dispatcher: it runs the named public static method in
// this process by reflection.
package com.hp.ifc.bus.ps;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class AppSrvDispatch implements IAppSrvDispatch {

        public Object invokeStatic(String className, String methodName, Object[] args) {
                try {
                        Method[] methods = Class.forName(className).getMethods();
                        for (int i = 0; i < methods.length; i++) {
                                if (methods[i].getName().equals(methodName) && methods[i].getParameterTypes().length == args.length)
                                        return methods[i].invoke(null, args);
                        }
                        throw new NoSuchMethodException(className + "." + methodName);
                } catch (InvocationTargetException e) {
                        if (e.getCause() instanceof RuntimeException)
                                throw (RuntimeException) e.getCause();
                        throw new RuntimeException(e.getCause());
                } catch (ReflectiveOperationException e) {
                        throw new RuntimeException(e);
                }
        }
}
