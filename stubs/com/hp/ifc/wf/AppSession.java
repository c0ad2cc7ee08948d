// Stand-in for the application server's session: it holds the signed-in account.
package com.hp.ifc.wf;

import com.hp.ifc.rep.AppApplAccount;

public class AppSession {

        private AppApplAccount account;

        AppSession(AppApplAccount account) {
                this.account = account;
        }

        public AppApplAccount getAccount() {
                return account;
        }

        public AppRoleInfo getRoleInfo() {
                return new AppRoleInfo();
        }

        public void disconnect() {
        }
}
