/*
 * Shows a fixed word-list page in a WebView, zoomed out to a 30 percent initial scale.
 */
package ks.app.smartDic;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class WordPad extends Activity {
	
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wordpad);

        WebView wv = (WebView)findViewById(R.id.web_holder);
        wv.loadUrl("http://wordpad.example/list");
        wv.setInitialScale(30);
	}
}
