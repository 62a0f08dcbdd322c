package ks.app.smartDic;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import webstub.DictionaryServer;

/**
 * Not a test: the README's start command. Opens the launcher activity named in the manifest, with
 * the web stand-in running, and prints the views on its screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		DictionaryServer web = AppTestSupport.startWeb();
		Activity screen = AppTestSupport.launch();
		System.out.println("started " + screen.getClass().getName() + ": " + screen.getTitle());
		print(screen.getWindow().getDecorView().findViewById(android.R.id.content), "");
		web.stop();
	}

	static void print(View v, String indent) {
		String id = v.getId() > 0 ? " #" + v.getResources().getResourceEntryName(v.getId()) : "";
		String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
		System.out.println(indent + v.getClass().getSimpleName() + id + text);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i), indent + "  ");
	}
}
