package ks.app.smartDic;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import webstub.DictionaryServer;

/**
 * What the job tests share: the web stand-in as this JVM's proxy, following the screens the app
 * starts, and waiting for its AsyncTasks.
 */
class AppTestSupport {

	static DictionaryServer startWeb() throws Exception {
		DictionaryServer web = new DictionaryServer("stubs/dictionary.txt");
		int port = web.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		return web;
	}

	/** The web stand-in for one test: started before it as this JVM's proxy, stopped after it. */
	static class Web extends ExternalResource {
		DictionaryServer server;

		@Override
		protected void before() throws Exception {
			server = startWeb();
		}

		@Override
		protected void after() {
			server.stop();
		}
	}

	/** Opens the launcher activity that the manifest names, as the launcher does. */
	static Activity launch() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("ks.app.smartDic");
		return Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class), launch).setup().visible().get();
	}

	/** Opens the screen that the activity started last, with the intent it sent. */
	static Activity follow(Activity from) throws Exception {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen started", next);
		return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
				.asSubclass(Activity.class), next).setup().get();
	}

	static Intent intentTo(Class<? extends Activity> screen, String sortOfDictionary, String query) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		intent.putExtra("sortOfDictionary", sortOfDictionary);
		intent.putExtra("query", query);
		return intent;
	}

	/** Runs the main looper until done, while background tasks finish on their own threads. */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				fail("timed out");
			Thread.sleep(20);
		}
	}
}
