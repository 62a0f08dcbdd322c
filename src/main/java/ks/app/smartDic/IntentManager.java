/*
 * Reads the dictionary kind, query and data list out of an Intent, using keys taken from string
 * resources. Each getter reads the extra again on every call and caches it in a field. A missing
 * extra yields null.
 */
package ks.app.smartDic;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

public class IntentManager {
	String sortOfDictionary;
	String query;
	Context context;
	Intent intent;
	ArrayList<String> data;
	IntentManager(Context context, Intent intent){
		this.context=context;
		this.intent=intent;
	}
	public String getSortOfDictionary(){
		sortOfDictionary=intent.getStringExtra(context.getString(R.string.SORT_OF_DICTIONARY));
		return sortOfDictionary;
	}
	public String getQuery(){
		query=intent.getStringExtra(context.getString(R.string.QUERY));
		return query;
	}
	public ArrayList<String> getData(){
		data=intent.getStringArrayListExtra(context.getString(R.string.DATA));
		return data;
	}

}
