/*
 * Builds an exit confirmation dialog once, with the app icon, a title, a message and two buttons,
 * and shows it when show is called. Both button listeners take no action of their own, so either
 * button just closes the dialog.
 */
package ks.app.smartDic;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class ExitManager {
	Dialog dialog;
	Context context;
	
	ExitManager(Context context) {
		this.context = context;
		dialog=new AlertDialog.Builder(this.context)
        .setIcon(R.drawable.smartdic_icon)
        .setTitle("\uc885\ub8cc \uc54c\ub9bc")
        .setMessage("\uc2a4\ub9c8\ud2b8 \uc601\uc5b4\uc0ac\uc804\uc744 \uc885\ub8cc\ud558\uc2dc\uaca0\uc2b5\ub2c8\uae4c? ^^")
        .setPositiveButton("\uc885\ub8cc", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        })
        .setNegativeButton("\ucde8\uc18c", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        }).create();
		
	}

	public void show() {
		dialog.show();
	}
	
}
