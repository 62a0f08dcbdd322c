/*
 * Background check that offers an app update. The constructor only builds the dialog.
 * doInBackground then reads the installed versionCode and, when a network is available, fetches a
 * number as text from a version endpoint. onPostExecute shows the dialog on the UI thread only
 * when that number is higher. Any failure leaves isUpdatable false, so nothing is shown.
 */
package ks.app.smartDic;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;

public class UpdateNotifier extends AsyncTask<String, String, String> {

	/**
	 * When true, IsUpdatable skips the request and always reports an update.
	 */
	private static Boolean DEBUG = false;
	private static final String url = "http://versions.example/cloud/getSmartDicVersionCode.php";
	Context context;
	int systemVersionCode;
	Boolean isUpdatable;
	AlertDialog dialog;

	UpdateNotifier(Context pContext) {
		context = pContext;
		isUpdatable = false;
		dialog = new AlertDialog.Builder(context)
		.setIcon(R.drawable.smartdic_icon)
		.setTitle("업데이트 알림")
		.setMessage("새로운 업데이트가 있습니다.\n업데이트 하시겠습니까? ^^")
		.setPositiveButton("업데이트", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int whichButton) {
				Intent goToMarket = new Intent(Intent.ACTION_VIEW
						, Uri.parse("market://details?id=" + context.getPackageName()));
				context.startActivity(goToMarket);
			}
		})
		.setNegativeButton("취소", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		})
		.create(); 
	}
	
	@Override
	protected String doInBackground(String... params) {

		try {
			systemVersionCode = getVersionCode();			
			if(isNetworkAvailable())
				isUpdatable = IsUpdatable();
		} catch (Exception e) {
			ksLog.d("update exception",e.getMessage());
		}
		
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		if (isUpdatable) {
			dialog.show();
		}

	}

	/**
	 * The response must parse as a plain integer; anything else, or a failed request, gives false.
	 * For example, with installed version 12, a response of 13 gives true, while 12 or 11 gives
	 * false.
	 */
	Boolean IsUpdatable() {
		
		
		if (DEBUG) {
			return true;
		} else {
			httpClient client = new httpClient();
			int versionNo = 0;

			try {
				versionNo = Integer.parseInt(client
						.postAndGetStr(url));
			} catch (Exception e) {
				ksLog.d("parse exception", e.getMessage());
				return false;
			}

			if (systemVersionCode < versionNo) {
				return true;
			} else {
				return false;
			}

		}
	}

	public int getVersionCode () {
		// Stays -1 when the package lookup fails, and any positive remote number counts as newer
		// than that.
		int versionCode = -1;
		try { 
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionCode = info.versionCode;
		} catch (Exception e) {
			ksLog.d("versionException", e.getMessage());
		}
		return versionCode;
	}
	
	private Boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo info = cm.getActiveNetworkInfo();
		return info.isAvailable();
	}

}
