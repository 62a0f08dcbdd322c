/*
 * A text field that fetches word suggestions from a remote dictionary as the user types and shows
 * them in its dropdown. Each filtering pass starts a new background task, which replaces the
 * shared result list and adapter and downloads JSON from the URL set by setURL with the encoded
 * input appended. When the task finishes, it moves the words into that list, installs the adapter
 * and opens the dropdown. Input may hold several terms joined by the separator. Only the last term
 * is filtered, and the earlier part is put back when a suggestion is chosen.
 */
package ks.app.smartDic;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AutoCompleteTextForNaverDic extends AutoCompleteTextView {
	/**
	 * Holds the most recent task. onPostExecute compares against it to drop results from older
	 * tasks.
	 */
	searchWordFromNaver sn;
	/**
	 * Holds the text up to and including the last separator. performFiltering saves it and
	 * replaceText puts it in front of the chosen suggestion.
	 */
	private String previous = "";
	private String seperator = ";";
	private Context context;
	private final String[] COUNTRIES;
	private String targetURL;
	private List<String> resultForAdaptor;
	ArrayAdapter<String> taskAdapter;
	ArrayAdapter<String> defaultAdapter;
	public AutoCompleteTextForNaverDic(Context context, AttributeSet attrs) {
		super(context, attrs);
		ksLog.d("start");
		this.context = context;
		COUNTRIES = new String[] { "Belgium" };

		// add the countries to the adapter

		defaultAdapter =new ArrayAdapter<String>(this.context,android.R.layout.simple_dropdown_item_1line, COUNTRIES);
				
		
		this.setAdapter(defaultAdapter);
		// Filtering, and so each download, starts only once at least two characters are typed.
		this.setThreshold(2);
	}
	public AutoCompleteTextForNaverDic(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		COUNTRIES = new String[] { "Belgium" };
		defaultAdapter =new ArrayAdapter<String>(this.context,android.R.layout.simple_dropdown_item_1line, COUNTRIES);		
		
		this.setAdapter(defaultAdapter);
		this.setThreshold(2);
	}
	public void setURL(String pURL){
		targetURL=pURL;
	}

	@Override
	protected void performFiltering(CharSequence text, int keyCode) {

		ksLog.d("wow",text.toString());
		// Runs on each filtering pass, so every keystroke past the threshold starts its own
		// request with the full untrimmed text.
		sn=new searchWordFromNaver(context,this);
		sn.execute(new String[]{text.toString(),targetURL});
			String filterText = text.toString().trim();

			// Splits at the last separator, so for "apple;ban" previous becomes "apple;" and
			// filterText becomes "ban". With no separator, lastIndexOf gives -1, so previous is
			// empty and the whole text is kept.
			previous = filterText.substring(0,
					filterText.lastIndexOf(this.getSeperator()) + 1);
			filterText = filterText.substring(filterText
					.lastIndexOf(this.getSeperator()) + 1);

			if (!TextUtils.isEmpty(filterText)) {
				super.performFiltering(filterText, keyCode);
			}

		
	}

	@Override
	protected void replaceText(CharSequence text) {
		ksLog.d("previous",previous);
		// Restores the earlier terms, so choosing "banana" in the example above yields
		// "apple;banana".
		super.replaceText(previous + text);
			
	}

	public String getSeperator() {
		return seperator;
	}

	

	public void setSeperator(String seperator) {
		this.seperator = seperator;
	}

	private class searchWordFromNaver extends AsyncTask<String, String, String> {

		private List<String> wordList = new ArrayList<String>();
		AutoCompleteTextForNaverDic mAutoCompleteTextForNaverDic;
		/**
		 * Built on the UI thread. It swaps the outer list and adapter for fresh empty ones, which
		 * is why only the newest task may later fill them.
		 */
		searchWordFromNaver(Context pContext, AutoCompleteTextForNaverDic pAutoCompleteTextForNaverDic) {
			resultForAdaptor=new ArrayList<String>();
			taskAdapter =new ArrayAdapter<String>(pContext,android.R.layout.simple_dropdown_item_1line, resultForAdaptor);
			
			mAutoCompleteTextForNaverDic=pAutoCompleteTextForNaverDic;
			}

		@Override
		protected String doInBackground(String... param) { // param[0]:input, param[1]=url
			ksLog.d("start");
			ksLog.d("param", param[0]);
			httpClient hc = new httpClient();
			

			try {
				// param[1] is the URL prefix and param[0] is the raw input, which is encoded as
				// UTF-8 before being appended.
				String targetUrl=param[1]+URLEncoder.encode(param[0],"UTF-8");
				hc.post(targetUrl);
				JSONObject jObj = new JSONObject(hc.generateString());
				// Expects items to be an array of arrays whose elements are themselves arrays. The
				// first string of each is taken, with the [" and "] character pairs removed.
				JSONArray jArray = jObj.getJSONArray("items");
					ksLog.d("length", jArray.length()); 
					for (int i=0;i<jArray.length(); i++)
					{
						for (int j=0;j<jArray.getJSONArray(i).length(); j++)
					{
						wordList.add(jArray.getJSONArray(i).getJSONArray(j).getString(0).replace("[\"", "").replace("\"]", ""));
						
					}
				}

				
			} catch (Exception e) {
				// Any failure is only logged. Words gathered before it stay in wordList and are
				// still shown.
				ksLog.d("e",e.getMessage());
			}
			// Results travel through wordList, not through the return value.
			return null;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onProgressUpdate(String... values) {
		
		}

		@Override
		protected void onPostExecute(String result) {
			try

			{	
				
				// An older fetch that ends after a newer one was started shows nothing: the list and
				// adapter now belong to the newest task.
				if (mAutoCompleteTextForNaverDic.sn != this) return;
				for (int i = 0; i < wordList.size(); i++) {
					resultForAdaptor.add(wordList.get(i));
				}
				mAutoCompleteTextForNaverDic.setAdapter(taskAdapter);
				mAutoCompleteTextForNaverDic.showDropDown();

			} catch (Exception e) {
				ksLog.d("e", e.getMessage());
			}

		}

	}

}
