/*
 * Registers one connectivity broadcast receiver while the page listens, and turns each
 * connectivity change into a networkChange event carrying the current network type. The page's
 * start and stop calls arrive off the main thread, and the view's detach also calls stop. Both are
 * therefore synchronized around the receiver field, which is null whenever nothing is registered.
 */
package unnamed;

import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.webkit.JavascriptInterface;

import com.mad.view.OrmmaNetworkBroadcastReceiver;
import com.mad.view.OrmmaView;

/**
 * The "ormmaNetwork" JavaScript interface of one {@link OrmmaView}: networkChange events, fired
 * with the network type of {@link DeviceUtil#getNetworkType}, while the page listens.
 */
public final class OrmmaNetworkController {

    private final OrmmaView view;
    private OrmmaNetworkBroadcastReceiver receiver;

    public OrmmaNetworkController(OrmmaView view) {
        this.view = view;
    }

    @JavascriptInterface
    public synchronized void startListening() {
        // A repeated start keeps the existing receiver, so one stop always suffices.
        if (receiver == null) {
            receiver = new OrmmaNetworkBroadcastReceiver(this);
            view.getContext().registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    @JavascriptInterface
    public synchronized void stopListening() {
        if (receiver != null) {
            view.getContext().unregisterReceiver(receiver);
            receiver = null;
        }
    }

    public void onConnectionChanged() {
        // The type is wrapped in single quotes because fireEvent writes arguments raw. For
        // example, a type T becomes ormma.fireEvent('networkChange','T').
        view.fireEvent("networkChange", "'" + DeviceUtil.getNetworkType(view.getContext()) + "'");
    }
}
