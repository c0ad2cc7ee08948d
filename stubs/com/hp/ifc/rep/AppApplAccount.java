// Stand-in for the application server's client library: the default account is named by the
// setting ifc.account, and there is none when it is unset.
package com.hp.ifc.rep;

public class AppApplAccount {

        private String name;

        private AppApplAccount(String name) {
                this.name = name;
        }

        public static AppApplAccount getDefaultApplAccount() {
                String name = System.getProperty("ifc.account");
                return name == null ? null : new AppApplAccount(name);
        }

        public String getApplAccountName() {
                return name;
        }
}
