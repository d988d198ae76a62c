/*
 * Shared helpers for the Robolectric tests. startApi starts the local transit API server as a
 * separate Java process on a free port, then points the JVM's http.proxyHost and http.proxyPort at
 * it so the app's requests go there. prepare registers Robospice's service binder and grants
 * permissions, and launch then builds MainActivity. locate, await and run drive the main looper,
 * because Robospice replies and location callbacks only take effect when that looper runs.
 */
package com.dc.busvancity;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest.permission;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.octo.android.robospice.GsonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.SpiceRequest;
import com.octo.android.robospice.request.listener.RequestListener;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The host's part of a run: the real-time API stand-in reached through the JVM's proxy settings,
 * the Robospice service binding, the granted permissions, location fixes and the main looper.
 */
final class Host {

	/** Starts the API stand-in once per JVM; a clock (HH:MM) makes its countdowns repeatable. */
	static void startApi(String... clock) throws Exception {
		// If the proxy port is already set, a server was started earlier in this JVM. The clock
		// passed to that first call stays in force for the rest of the run.
		if (System.getProperty("http.proxyPort") != null) {
			return;
		}
		int port;
		// Port 0 asks the system for a free port. The socket is closed at once so the server
		// process can bind that port.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		// Runs the server's single-file source with this JVM's own java binary. The arguments are
		// the port, then the optional clock.
		List<String> command = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
				"stubs/api/TransitApiServer.java", String.valueOf(port)));
		command.addAll(Arrays.asList(clock));
		final Process server = new ProcessBuilder(command).redirectErrorStream(true)
				.redirectOutput(new File("target/api-stand-in.log")).start();
		// The shutdown hook kills the server when the JVM exits, so no process outlives the run.
		Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
		// Tries a connection every 100 ms. After 301 failed tries, about 30 seconds, the last
		// IOException is rethrown.
		for (int i = 0; ; i++) {
			try (Socket socket = new Socket("127.0.0.1", port)) {
				break;
			} catch (IOException e) {
				if (i == 300) throw e;
				Thread.sleep(100);
			}
		}
		// The properties are set only once the server answers, so a failed start leaves them unset
		// and the next call tries again.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	/** Binds Robospice's service and grants the manifest's permissions, as the device does. */
	static Application prepare() {
		Application app = RuntimeEnvironment.getApplication();
		// Robolectric does not start services on bindService by itself. The binder of a service
		// set up here is registered for that component, so SpiceManager.start can bind to it.
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, GsonSpringAndroidSpiceService.class),
				Robolectric.setupService(GsonSpringAndroidSpiceService.class).onBind(null));
		shadowOf(app).grantPermissions(permission.ACCESS_FINE_LOCATION, permission.INTERNET,
				permission.ACCESS_NETWORK_STATE);
		return app;
	}

	/** Launches the main screen as the launcher does. */
	static ActivityController<MainActivity> launch() {
		prepare();
		// setup() takes the activity through create, start, resume and visible, so onResume's
		// starred loads are already queued.
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	static void locate(double latitude, double longitude) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		// The fix carries the current time.
		fix.setTime(System.currentTimeMillis());
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).simulateLocation(fix);
		// Idling the main looper delivers the fix, so onLocationChanged has run and its request is
		// queued before this method returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds. */
	static void await(BooleanSupplier done) throws InterruptedException {
		// Each round runs the looper's pending work and then sleeps 20 ms so background requests
		// can finish. After 1000 rounds, about 20 seconds, the wait fails.
		for (int i = 0; !done.getAsBoolean(); i++) {
			if (i == 1000) throw new AssertionError("timed out");
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// One more idle runs any work posted by the step that made the condition true.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs one request through Robospice, as the app does, and returns its result. */
	static <T> T run(SpiceManager spiceManager, SpiceRequest<T> request) throws InterruptedException {
		// Holds either the answer or the SpiceException, whichever arrives first.
		final List<Object> result = new ArrayList<Object>();
		spiceManager.execute(request, new RequestListener<T>() {
			@Override
			public void onRequestSuccess(T answer) {
				result.add(answer);
			}

			@Override
			public void onRequestFailure(SpiceException e) {
				result.add(e);
			}
		});
		await(() -> !result.isEmpty());
		// A failure is rethrown as an AssertionError with the SpiceException as its cause.
		if (result.get(0) instanceof SpiceException) throw new AssertionError((SpiceException) result.get(0));
		@SuppressWarnings("unchecked") T answer = (T) result.get(0);
		return answer;
	}

	/** The text of the TextView with the given id inside a row. */
	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
