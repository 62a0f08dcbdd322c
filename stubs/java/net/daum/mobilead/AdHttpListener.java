/*
 * Stand-in for the Daum ad SDK's download listener (an ad service that can't be had here). The
 * stand-in MobileAdView never downloads, so neither callback is called.
 */
package net.daum.mobilead;

public interface AdHttpListener {
	void didDownloadAd_AdListener();

	void failedDownloadAd_AdListener(int in_err, String in_errMsg);
}
