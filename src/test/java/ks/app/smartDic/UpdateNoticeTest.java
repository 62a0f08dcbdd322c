/*
 * Checks the update notice of the smartDic start activity. A version code from the version server
 * that is higher than the installed one brings up a dialog whose positive button opens the app's
 * market page. An equal code brings up no dialog. connect() runs before each test to provide a
 * connected network, and the Web rule serves the version request.
 */
package ks.app.smartDic;

import static ks.app.smartDic.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

// J2: 버전 서버의 버전이 더 높으면 업데이트 알림
@RunWith(RobolectricTestRunner.class)
public class UpdateNoticeTest {
	@Rule
	public AppTestSupport.Web web = new AppTestSupport.Web();

	@Before
	public void connect() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Sets a connected, available Wi-Fi network as the active one before each test.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	@Test
	public void newerVersionShowsTheNoticeWhoseButtonOpensTheMarket() throws Exception {
		Activity menu = Robolectric.buildActivity(smartDic.class).setup().get();
		// The version check answers in the background, so the dialog appears only after polling.
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs whatever the click posted before the started intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent market = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=ks.app.smartDic", market.getDataString());
	}

	@Test
	public void sameVersionShowsNoNotice() throws Exception {
		// Re-registers the installed package with version code 2 so that it equals the code the
		// version server answers here.
		PackageInfo installed = RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo("ks.app.smartDic", 0);
		installed.versionCode = 2;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
		Robolectric.buildActivity(smartDic.class).setup();
		// Once the version URL has been requested, the extra 500 ms wait gives a late dialog time
		// to appear before the null check.
		waitFor(() -> web.server.requests().contains("http://versions.example/cloud/getSmartDicVersionCode.php"));
		long end = System.currentTimeMillis() + 500;
		waitFor(() -> System.currentTimeMillis() > end);
		assertNull(ShadowDialog.getLatestDialog());
	}
}
