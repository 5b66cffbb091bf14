/*
 * Builds its screen in code from the launch intent, then binds the UPnP and system services. Once
 * the UPnP service connects, qualifying devices are listed and kept in step with the registry.
 * Tapping one sets the URL on it, starts play, then subscribes to its state and progress, which
 * come back as broadcasts that update the text and the progress bar. Cling callbacks run off the
 * main thread, so every view change is posted with runOnUiThread. onDestroy undoes the receiver,
 * the listener, the progress subscription and both bindings.
 */
package dorralin.pro.Widget.Dlna.ui;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.model.types.UDAServiceType;
import org.fourthline.cling.registry.DefaultRegistryListener;
import org.fourthline.cling.registry.Registry;
import org.fourthline.cling.support.avtransport.callback.Play;
import org.fourthline.cling.support.avtransport.callback.SetAVTransportURI;

import dorralin.pro.Activity.BaseActivity;
import dorralin.pro.Strings;
import dorralin.pro.Widget.Dlna.service.ClingUpnpService;
import dorralin.pro.Widget.Dlna.service.SystemService;
import dorralin.pro.Widget.Dlna.service.subscription.PlayerSubscription;
import dorralin.pro.Widget.Dlna.service.subscription.ProgressSubscription;

// DLNA cast: lists the renderers the UPnP control point finds, sends the player's URL to the one picked and
// follows its state through the broadcasts of PlayerSubscription and ProgressSubscription.
public class UpnPActivity extends BaseActivity {
    private String url;
    private TextView stateText;
    private ProgressBar progressBar;
    private LinearLayout deviceList;
    private ClingUpnpService upnpService;
    private SystemService.LocalBinder systemBinder;
    private ProgressSubscription progressSubscription;

    /**
     * Registry events arrive on Cling's threads, so view changes are posted to the UI thread; a
     * removed device's row is found by the Device object that addRenderer stored as its tag.
     */
    private final DefaultRegistryListener registryListener = new DefaultRegistryListener() {
        @Override
        public void deviceAdded(Registry registry, Device device) {
            runOnUiThread(() -> addRenderer(device));
        }

        @Override
        public void deviceRemoved(Registry registry, Device device) {
            runOnUiThread(() -> deviceList.removeView(deviceList.findViewWithTag(device)));
        }
    };

    private final ServiceConnection upnpConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The listener is added before existing devices are read and the search starts, so
            // devices that the search finds are reported through deviceAdded.
            upnpService = ((ClingUpnpService.LocalBinder) service).getService();
            Registry registry = upnpService.getControlPoint().getRegistry();
            registry.addListener(registryListener);
            // Devices already in the registry from earlier searches would not trigger deviceAdded,
            // so they are listed directly here; service connection callbacks run on the main
            // thread.
            for (Device device : registry.getDevices()) addRenderer(device);
            upnpService.getControlPoint().search();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            upnpService = null;
        }
    };

    private final ServiceConnection systemConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Kept for follow, which hands the new player subscription to this binder; null until
            // the service is bound.
            systemBinder = (SystemService.LocalBinder) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            systemBinder = null;
        }
    };

    /**
     * Maps each of the six registered actions to a view update: four set a state message, one sets
     * the progress maximum and one sets the progress, with 0 when the extra is missing.
     */
    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Strings.decode(""))) {
                stateText.setText(Strings.decode(""));
            } else if (action.equals(Strings.decode(""))) {
                stateText.setText(Strings.decode(""));
            } else if (action.equals(Strings.decode(""))) {
                stateText.setText(Strings.decode(""));
            } else if (action.equals(Strings.decode(""))) {
                stateText.setText(Strings.decode(""));
            } else if (action.equals(Strings.decode(""))) {
                progressBar.setMax(intent.getIntExtra(Strings.decode(""), 0));
            } else if (action.equals(Strings.decode(""))) {
                progressBar.setProgress(intent.getIntExtra(Strings.decode(""), 0));
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // url is read once here and is what castTo sends to the chosen renderer.
        url = intent.getStringExtra(Strings.decode(""));

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView titleText = new TextView(this);
        titleText.setText(intent.getStringExtra(Strings.decode("")));
        root.addView(titleText);
        stateText = new TextView(this);
        root.addView(stateText);
        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        // The initial maximum is the long extra divided by 1000, e.g. 5400000 gives 5400; a later
        // maximum broadcast replaces it.
        progressBar.setMax((int) (intent.getLongExtra(Strings.decode(""), 0) / 1000));
        root.addView(progressBar);
        deviceList = new LinearLayout(this);
        deviceList.setOrientation(LinearLayout.VERTICAL);
        root.addView(deviceList);
        setContentView(root);

        IntentFilter filter = new IntentFilter();
        filter.addAction(Strings.decode(""));
        filter.addAction(Strings.decode(""));
        filter.addAction(Strings.decode(""));
        filter.addAction(Strings.decode(""));
        filter.addAction(Strings.decode(""));
        filter.addAction(Strings.decode(""));
        // Not exported, so broadcasts from other apps are not delivered to this receiver.
        ContextCompat.registerReceiver(this, stateReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        // Both bindings are asynchronous; the device list fills only after upnpConnection reports
        // the service.
        bindService(new Intent(this, ClingUpnpService.class), upnpConnection, BIND_AUTO_CREATE);
        bindService(new Intent(this, SystemService.class), systemConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        // The receiver is unregistered first, so no broadcast updates views during teardown. The
        // registry listener is removed only if the UPnP service connected, and unbinding comes
        // last.
        unregisterReceiver(stateReceiver);
        if (upnpService != null) upnpService.getControlPoint().getRegistry().removeListener(registryListener);
        if (progressSubscription != null) progressSubscription.end();
        unbindService(upnpConnection);
        unbindService(systemConnection);
        super.onDestroy();
    }

    // a renderer is a device with an AVTransport service
    private void addRenderer(Device device) {
        // Devices lacking this service type are not shown, so they can never be cast to; castTo
        // looks up the same type.
        if (device.findService(new UDAServiceType(Strings.decode(""))) == null) return;
        TextView item = new TextView(this);
        item.setText(device.getDisplayString());
        item.setTag(device);
        item.setOnClickListener(v -> castTo(device));
        deviceList.addView(item);
    }

    private void castTo(Device device) {
        Service avTransport = device.findService(new UDAServiceType(Strings.decode("")));
        // Two chained actions: Play is sent only after the URI is accepted, and either failure
        // shows the same toast. Both callbacks run off the main thread.
        upnpService.getControlPoint().execute(new SetAVTransportURI(avTransport, url) {
            @Override
            public void success(ActionInvocation invocation) {
                upnpService.getControlPoint().execute(new Play(avTransport) {
                    @Override
                    public void success(ActionInvocation invocation) {
                        runOnUiThread(() -> follow(device, avTransport));
                    }

                    @Override
                    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                        showFailure();
                    }
                });
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                showFailure();
            }
        });
    }

    /**
     * Runs on the UI thread after Play succeeds. The player subscription is handed to the system
     * service binder. Any previous progress subscription is ended before the new one starts, so
     * only the latest device's progress reaches the bar.
     */
    private void follow(Device device, Service avTransport) {
        stateText.setText(device.getDisplayString());
        PlayerSubscription playerSubscription = new PlayerSubscription(avTransport, this);
        upnpService.getControlPoint().execute(playerSubscription);
        systemBinder.setDlnaService(playerSubscription);
        if (progressSubscription != null) progressSubscription.end();
        // Progress comes from a second service on the same device, looked up by its own type.
        progressSubscription = new ProgressSubscription(device.findService(new UDAServiceType(Strings.decode(""))), this);
        upnpService.getControlPoint().execute(progressSubscription);
    }

    private void showFailure() {
        // Failure callbacks run on Cling's threads, so the toast is posted to the UI thread.
        runOnUiThread(() -> Toast.makeText(this, Strings.decode(""), Toast.LENGTH_SHORT).show());
    }
}
