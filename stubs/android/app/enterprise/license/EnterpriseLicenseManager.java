// Stand-in for Samsung Knox's EnterpriseLicenseManager. The licence server can't be had: every
// activation is refused with the status broadcast and error code 201, sent later on the main
// thread, as a server's answer comes after a round trip. A device without the
// "enterprise_policy" service has no Knox, and getInstance throws there.
package android.app.enterprise.license;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class EnterpriseLicenseManager {
    private final Context context;

    private EnterpriseLicenseManager(Context context) {
        this.context = context;
    }

    public static EnterpriseLicenseManager getInstance(Context context) {
        if (context.getSystemService("enterprise_policy") == null) {
            throw new UnsupportedOperationException("Knox is not available on this device");
        }
        return new EnterpriseLicenseManager(context);
    }

    public void activateLicense(String licenseKey) {
        final Intent intent = new Intent("edm.intent.action.license.status");
        intent.putExtra("edm.intent.extra.license.status", "fail");
        intent.putExtra("edm.intent.extra.license.errorcode", 201);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                context.sendBroadcast(intent);
            }
        });
    }
}
