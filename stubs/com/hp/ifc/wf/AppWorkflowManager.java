// Stand-in for the application server's sign-in: every account signs in.
package com.hp.ifc.wf;

import com.hp.ifc.rep.AppApplAccount;

public class AppWorkflowManager {

        public static AppSession begin(boolean client, AppApplAccount account, int options) {
                return new AppSession(account);
        }
}
