/*
 * Main screen of the dictionary app, showing six image buttons and an ad view and opening other
 * screens on tap. onCreate connects every button to this activity's onClick, then starts the ad,
 * an UpdateNotifier task and a page-view hit. onClick maps the tapped button to an Intent for
 * SearchView that carries the chosen dictionary type as an extra, or to PreferenceUI. The back key
 * is overridden to ask for confirmation before leaving.
 */
package ks.app.smartDic;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.ads.AdRequest;

import net.daum.mobilead.MobileAdView;

//Activity : smartDic main page
public class smartDic extends Activity implements View.OnClickListener {
	/**
	 * Compared by reference in onClick, so each field must hold the exact view found in onCreate.
	 */
	ImageView btnEngToKorean, btnKorean, btnKoreanToEng, btnEngToEng, btnWord,
			btnPreference;
	EditText editText;
	Button searchBtn;
	MobileAdView adViewAdam;
	AdRequest request;
	MultipleAd mAd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		btnEngToKorean = (ImageView) findViewById(R.id.btnEngToKorean);
		btnEngToKorean.setOnClickListener(this);

		btnKorean = (ImageView) findViewById(R.id.btnKorean);
		btnKorean.setOnClickListener(this);

		btnKoreanToEng = (ImageView) findViewById(R.id.btnKoreanToEng);
		btnKoreanToEng.setOnClickListener(this);

		btnEngToEng = (ImageView) findViewById(R.id.BtnEngToEng);
		btnEngToEng.setOnClickListener(this);

		btnWord = (ImageView) findViewById(R.id.btnWord);
		btnWord.setOnClickListener(this);

		btnPreference = (ImageView) findViewById(R.id.btnPreference);
		btnPreference.setOnClickListener(this);

		adViewAdam = (MobileAdView) findViewById(R.id.adviewAdam);
		// The application context is passed rather than the activity, and the same mAd is reused
		// in onResume.
		mAd = new MultipleAd(getApplicationContext(),adViewAdam);
		mAd.displayAd();

		// Runs on every onCreate, so a rotation or other recreation of the activity starts it
		// again.
		UpdateNotifier un = new UpdateNotifier(this);
		un.execute();

		GoogleTracker tracker = new GoogleTracker(this, "/main");
		tracker.trackPageView();
	}

	public void onClick(View v) {
		// Built before the branch so the four dictionary buttons only need to add the extra; a
		// view matching no branch still starts SearchView, just without that extra.
		Intent intentToSearchView = new Intent(getApplicationContext(),
				SearchView.class);

		if (v == btnEngToKorean) {
			// Activity 호출시 어느 사전을 구축할 지 지정.
			intentToSearchView.putExtra(getString(R.string.SORT_OF_DICTIONARY)
					, getString(R.string.ENG_TO_KOREAN));
		} else if (v == btnKorean) {
			intentToSearchView.putExtra(getString(R.string.SORT_OF_DICTIONARY)
					, getString(R.string.KOREAN_TO_KOREAN));
		} else if (v == btnKoreanToEng) {
			intentToSearchView.putExtra(getString(R.string.SORT_OF_DICTIONARY)
					, getString(R.string.KOREAN_TO_ENG));
		} else if (v == btnEngToEng) {
			intentToSearchView.putExtra(getString(R.string.SORT_OF_DICTIONARY)
					, getString(R.string.ENG_TO_ENG));
		} else if (v == btnWord) {
			// The word button has no screen yet: it only shows a toast and returns, so
			// startActivity below is skipped.
			Toast.makeText(getApplicationContext(),
					getString(R.string.MESSAGE_NEXT_VERSION), Toast.LENGTH_SHORT)
					.show();
			return;
		} else if (v == btnPreference) {
			// Replaces the SearchView intent entirely, so no dictionary extra reaches
			// PreferenceUI.
			intentToSearchView = new Intent(this, PreferenceUI.class);
		}
		startActivity(intentToSearchView);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the foreground; on first launch displayAd is called twice, once
		// in onCreate and once here.
		mAd.displayAd();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back does not call super, so the key never finishes the activity; confirming sends the
		// HOME intent, moving the app to the background, while the negative button does nothing
		// and the dialog just closes.
		Dialog dialog = new AlertDialog.Builder(smartDic.this).setIcon(
				R.drawable.smartdic_icon).setTitle("종료 알림").setMessage(
				"스마트 영어사전을 종료하시겠습니까? ^^").setPositiveButton("종료",
				new DialogInterface.OnClickListener() {// 창닫기 버튼
							public void onClick(DialogInterface dialog,
									int whichButton) {

								Intent intent = new Intent();

								intent.setAction(Intent.ACTION_MAIN);

								intent.addCategory(Intent.CATEGORY_HOME);

								startActivity(intent);
							}
						}).setNegativeButton("취소",
				new DialogInterface.OnClickListener() {// 취소 버튼
							public void onClick(DialogInterface dialog,
									int whichButton) {

							}

						}).create();
		dialog.show();
	}
}
