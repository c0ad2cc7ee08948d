// Stand-in for the application server's role of the signed-in account: the setting
// ifc.admin=true makes it a system administrator.
package com.hp.ifc.wf;

public class AppRoleInfo {

        public boolean isSystemAdministrator() {
                return Boolean.getBoolean("ifc.admin");
        }
}
