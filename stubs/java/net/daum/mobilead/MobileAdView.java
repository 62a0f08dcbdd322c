/*
 * Stand-in for the Daum ad SDK's banner view (an ad service that can't be had here). It is a plain,
 * empty View: it fetches and shows no ad, so hasAd() is always false.
 */
package net.daum.mobilead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MobileAdView extends View {
	public MobileAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdListener(AdHttpListener listener) {
	}

	public boolean hasAd() {
		return false;
	}
}
