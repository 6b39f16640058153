// Stand-in for Samsung Knox's EnterpriseDeviceManager, a device API: the host registers it as the
// "enterprise_policy" system service.
package android.app.enterprise;

import android.content.Context;

public class EnterpriseDeviceManager {
    private final Context context;

    public EnterpriseDeviceManager(Context context) {
        this.context = context;
    }

    public ApplicationPolicy getApplicationPolicy() {
        return new ApplicationPolicy(context);
    }
}
