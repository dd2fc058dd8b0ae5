/*
 * install walks the services declared in the manifest and skips IntentServices and any whose
 * onBind gives null. For each remaining service it registers the one binder under every intent
 * form a caller may bind with. service() creates each service only once and caches it, so binding,
 * started intents and test code all reach the same instance. pump alternates three steps until
 * nothing changes: running the main looper, handing the next started intent to onStartCommand, and
 * draining IntentService worker loopers.
 */
package com.mivorio.dev220232.app214731;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.IBinder;
import android.os.Looper;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * Does the Android host's part that Robolectric leaves out: it creates the app's real services
 * from the manifest, hands their binders to bindService, and delivers started intents to them.
 */
public final class ServiceHost {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Keyed by class name. Insertion order is kept, so workers are drained in the order their
     * services were created.
     */
    private final Map<String, Service> services = new LinkedHashMap<String, Service>();
    /**
     * Incremented before each delivery, so start ids run 1, 2, 3 across the host's lifetime.
     */
    private int startId;

    /** Creates the bindable services and registers their binders for the intents that name them. */
    public static ServiceHost install() throws Exception {
        ServiceHost host = new ServiceHost();
        PackageManager pm = host.app.getPackageManager();
        String pkg = host.app.getPackageName();
        // The GET_SERVICES flag is what fills the services array of the package info.
        for (ServiceInfo info : pm.getPackageInfo(pkg, PackageManager.GET_SERVICES).services) {
            Class<?> type = Class.forName(info.name);
            // IntentServices get no binder here; pump creates them on demand when a started intent
            // names them.
            if (IntentService.class.isAssignableFrom(type)) {
                continue;
            }
            ComponentName name = new ComponentName(pkg, info.name);
            Service service = host.service(info.name);
            // onBind runs once per service, and the same binder is handed out for every matching
            // intent.
            IBinder binder = service.onBind(new Intent().setComponent(name));
            if (binder == null) {
                continue;
            }
            // Registered three ways: by explicit component, by action plus package, and by action
            // plus component. A bindService intent built in any of these forms then gets this
            // binder.
            host.register(new Intent().setComponent(name), name, binder);
            for (IntentFilter filter : shadowOf(pm).getIntentFiltersForService(name)) {
                for (Iterator<String> i = filter.actionsIterator(); i.hasNext(); ) {
                    String action = i.next();
                    host.register(new Intent(action).setPackage(pkg), name, binder);
                    host.register(new Intent(action).setComponent(name), name, binder);
                }
            }
        }
        return host;
    }

    private void register(Intent intent, ComponentName name, IBinder binder) {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, name, binder);
    }

    /** The running instance of a service class, created on first use. */
    @SuppressWarnings("unchecked")
    public <T extends Service> T service(String className) throws Exception {
        Service service = services.get(className);
        if (service == null) {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(className);
            // create() runs the service's onCreate before it is cached.
            service = Robolectric.buildService(type).create().get();
            services.put(className, service);
        }
        return (T) service;
    }

    public <T extends Service> T service(Class<T> type) throws Exception {
        return service(type.getName());
    }

    /** Delivers every started intent, lets the services' worker threads finish, runs the main looper. */
    public void pump() throws Exception {
        // The cap of 100 rounds ends a service chain that keeps starting itself. Reaching the cap
        // returns with no error.
        for (int round = 0; round < 100; round++) {
            // Posted main-thread work runs first, since it may start services or post broadcasts.
            ShadowLooper.idleMainLooper();
            Intent intent = shadowOf(app).getNextStartedService();
            if (intent != null) {
                // Maps the started intent to its manifest entry; the service is then created if it
                // does not exist yet.
                ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
                service(info.serviceInfo.name).onStartCommand(intent, 0, ++startId);
            } else if (!idleWorkers()) {
                return;
            }
        }
    }

    private boolean idleWorkers() throws Exception {
        boolean worked = false;
        for (Iterator<Service> i = services.values().iterator(); i.hasNext(); ) {
            Service service = i.next();
            if (service instanceof IntentService) {
                // IntentService keeps its worker looper in a private field. Idling it runs every
                // queued onHandleIntent.
                Looper looper = ReflectionHelpers.getField(service, "mServiceLooper");
                shadowOf(looper).idle();
                // Runs anything the worker posted back to the main thread.
                ShadowLooper.idleMainLooper();
                // Ends the service as the framework does after its work runs out. Removing it
                // through the iterator avoids a concurrent-modification failure, and a later
                // intent creates a fresh instance.
                service.onDestroy();
                i.remove();
                worked = true;
            }
        }
        return worked;
    }
}
