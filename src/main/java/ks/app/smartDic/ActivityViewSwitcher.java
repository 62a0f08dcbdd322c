/*
 * Builds the Intent that moves between the four dictionary views and works out which view to open.
 * A caller passes the current dictionary kind as a string. The private order methods compare it
 * with the four kind strings from resources and return the kind to put in the SORT_OF_DICTIONARY
 * extra. goNext and goPrev also start the activity. Every method writes into the one Intent
 * created in the constructor, so extras set by an earlier call, such as the query, stay on it
 * until they are overwritten. getSwitchMenuString and getIcon use the same kind string to pick the
 * label and drawable for the switch action.
 */
package ks.app.smartDic;

import android.content.Context;
import android.content.Intent;

public class ActivityViewSwitcher {
	Context context;
	/**
	 * Created once per switcher and aimed at the class given to the constructor. The getIntent
	 * methods return this same shared object rather than a new one.
	 */
	Intent intentToSearchView;
	int theFirst=1;
	int theLast=4;
	 ActivityViewSwitcher(Context context,Class<?> cls){
		this.context=context;
		intentToSearchView = new Intent(this.context,cls);
	}
	/**
	 * Starts the target activity with the kind that follows the current one in the cycle
	 * KOREAN_TO_KOREAN, KOREAN_TO_ENG, ENG_TO_KOREAN, ENG_TO_ENG, then back to KOREAN_TO_KOREAN.
	 */
	public void goNext(String sortOfDictionary){
		intentToSearchView.putExtra(context.getString(R.string.SORT_OF_DICTIONARY), getNextOrder(sortOfDictionary));
		context.startActivity(intentToSearchView);
	}	
	public void goNext(String sortOfDictionary,String query){
		intentToSearchView.putExtra(context.getString(R.string.SORT_OF_DICTIONARY), getNextOrder(sortOfDictionary));
		intentToSearchView.putExtra("query", query);
		context.startActivity(intentToSearchView);
	}	
	/**
	 * Moves one step backwards through the same cycle, so KOREAN_TO_KOREAN wraps to ENG_TO_ENG.
	 */
	public void goPrev(String sortOfDictionary){
		intentToSearchView.putExtra(context.getString(R.string.SORT_OF_DICTIONARY), getPrevOrder(sortOfDictionary));
		context.startActivity(intentToSearchView);
	}
	public void goPrev(String sortOfDictionary,String query){
		intentToSearchView.putExtra(context.getString(R.string.SORT_OF_DICTIONARY), getPrevOrder(sortOfDictionary));
		intentToSearchView.putExtra("query", query);
		context.startActivity(intentToSearchView);
	}
	/**
	 * Puts the given kind on unchanged, without stepping, and leaves starting the activity to the
	 * caller.
	 */
	public Intent getIntent(String sortOfDictionary){
		intentToSearchView.putExtra(context.getString(R.string.SORT_OF_DICTIONARY), sortOfDictionary);
		return intentToSearchView;
	}
	public Intent getIntent(String sortOfDictionary,String query){
		intentToSearchView.putExtra(context.getString(R.string.SORT_OF_DICTIONARY), sortOfDictionary);
		intentToSearchView.putExtra("query", query);
		return intentToSearchView;
	}
	/**
	 * Uses the switch pairing rather than the cycle, so each kind swaps with its partner that has
	 * the same source language.
	 */
	public Intent getSwitchIntent(String sortOfDictionary,String query){
		intentToSearchView.putExtra(context.getString(R.string.SORT_OF_DICTIONARY), getSwitchOrder(sortOfDictionary));
		intentToSearchView.putExtra("query", query);
		return intentToSearchView;
	}
	/**
	 * Picks the menu label from the current kind. Any unmatched kind gets the same label as
	 * ENG_TO_ENG.
	 */
	public String getSwitchMenuString(String sortOfDictionary){
		String result=null;
		if (sortOfDictionary.compareTo(context.getString(R.string.KOREAN_TO_KOREAN))==0){
			result="\ud55c\uc601\uc0ac\uc804\uc5d0\uc11c \ub0b4\uc6a9\ubcf4\uae30";
		}
		else if(sortOfDictionary.compareTo(context.getString(R.string.KOREAN_TO_ENG))==0){
			result="\uad6d\uc5b4\uc0ac\uc804\uc5d0\uc11c \ub0b4\uc6a9\ubcf4\uae30";
		}
		else if(sortOfDictionary.compareTo(context.getString(R.string.ENG_TO_KOREAN))==0){
			result="\uc601\uc601\uc0ac\uc804\uc5d0\uc11c \ub0b4\uc6a9\ubcf4\uae30";
		}
		else if(sortOfDictionary.compareTo(context.getString(R.string.ENG_TO_ENG))==0){
			result="\uc601\ud55c\uc0ac\uc804\uc5d0\uc11c \ub0b4\uc6a9\ubcf4\uae30";
		}
		else{
			result="\uc601\ud55c\uc0ac\uc804\uc5d0\uc11c \ub0b4\uc6a9\ubcf4\uae30";
		}
		return result;
	}
	/**
	 * Each branch fetches the resource string again for the comparison. compareTo on a null kind
	 * throws, so callers must pass a non-null string. An unrecognised kind yields ENG_TO_ENG.
	 */
	private String getNextOrder(String sortOfDictionary){
		String result=null;
		if (sortOfDictionary.compareTo(context.getString(R.string.KOREAN_TO_KOREAN))==0){
			result=context.getString(R.string.KOREAN_TO_ENG);
		}
		else if(sortOfDictionary.compareTo(context.getString(R.string.KOREAN_TO_ENG))==0){
			result=context.getString(R.string.ENG_TO_KOREAN);
		}
		else if(sortOfDictionary.compareTo(context.getString(R.string.ENG_TO_KOREAN))==0){
			result=context.getString(R.string.ENG_TO_ENG);
		}
		else if(sortOfDictionary.compareTo(context.getString(R.string.ENG_TO_ENG))==0){
			result=context.getString(R.string.KOREAN_TO_KOREAN);
		}
		else{
			result=context.getString(R.string.ENG_TO_ENG);
		}
		return result;
	}
	private String getPrevOrder(String sortOfDictionary){
		String result=null;
		if (sortOfDictionary.compareTo(context.getString(R.string.KOREAN_TO_KOREAN))==0){
			result=context.getString(R.string.ENG_TO_ENG);
		}
		else if(sortOfDictionary.compareTo(context.getString(R.string.KOREAN_TO_ENG))==0){
			result=context.getString(R.string.KOREAN_TO_KOREAN);
		}
		else if(sortOfDictionary.compareTo(context.getString(R.string.ENG_TO_KOREAN))==0){
			result=context.getString(R.string.KOREAN_TO_ENG);
		}
		else if(sortOfDictionary.compareTo(context.getString(R.string.ENG_TO_ENG))==0){
			result=context.getString(R.string.ENG_TO_KOREAN);
		}
		else{
			result=context.getString(R.string.ENG_TO_ENG);
		}
		return result;
	}
	/**
	 * Pairs KOREAN_TO_KOREAN with KOREAN_TO_ENG and ENG_TO_KOREAN with ENG_TO_ENG. For example,
	 * ENG_TO_KOREAN maps to ENG_TO_ENG, and ENG_TO_ENG maps back to ENG_TO_KOREAN.
	 */
	private String getSwitchOrder(String sortOfDictionary){
		String result=null;
		if (sortOfDictionary.compareTo(context.getString(R.string.KOREAN_TO_KOREAN))==0){
			result=context.getString(R.string.KOREAN_TO_ENG);
		}
		else if(sortOfDictionary.compareTo(context.getString(R.string.KOREAN_TO_ENG))==0){
			result=context.getString(R.string.KOREAN_TO_KOREAN);
		}
		else if(sortOfDictionary.compareTo(context.getString(R.string.ENG_TO_KOREAN))==0){
			result=context.getString(R.string.ENG_TO_ENG);
		}
		else if(sortOfDictionary.compareTo(context.getString(R.string.ENG_TO_ENG))==0){
			result=context.getString(R.string.ENG_TO_KOREAN);
		}
		else{
			result=context.getString(R.string.ENG_TO_ENG);
		}
		return result;
	}
	
	/**
	 * Returns the drawable for the kind that getSwitchOrder would choose, so KOREAN_TO_KOREAN
	 * gives go_kor_to_eng. An unmatched kind keeps the initial go_eng_to_kor.
	 */
	public int getIcon(String sortOfDictionary){
		int drawable=R.drawable.go_eng_to_kor;
		
		if (sortOfDictionary.compareTo(context.getString(R.string.KOREAN_TO_KOREAN))==0){
			drawable=R.drawable.go_kor_to_eng;
		}
		else if(sortOfDictionary.compareTo(context.getString(R.string.KOREAN_TO_ENG))==0){
			drawable=R.drawable.go_kor_to_kor;
		}
		else if(sortOfDictionary.compareTo(context.getString(R.string.ENG_TO_KOREAN))==0){
			drawable=R.drawable.go_eng_to_eng;
		}
		else if(sortOfDictionary.compareTo(context.getString(R.string.ENG_TO_ENG))==0){
			drawable=R.drawable.go_eng_to_kor;
		}
		return drawable;
	}
	
	
}
