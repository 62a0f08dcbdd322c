/*
 * Shows dictionary results for one query in one of four dictionary kinds, where the kind and the
 * query come from the launching intent. onCreate picks a layout by kind and reads two preferences,
 * then goSearch passes the query and kind to NaverURLManager's static setters and starts a
 * background task in definition mode. The toolbar buttons start the same tasks in other modes.
 * Each task reads the shared fields query and sortOfDictionary. With super caching on, it checks a
 * local SmartDatabase cache keyed by kind, mode and URL-encoded query; otherwise it fetches and
 * parses the page, caches non-empty results and reports empty ones, then renders the HTML on the
 * main thread.
 */
package ks.app.smartDic;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class tabView  extends Activity implements View.OnClickListener, GestureDetector.OnGestureListener {

	Context context;
	/**
	 * Current search text. Tasks read it on their worker thread, and goTab and the menu read it
	 * too. It is replaced when Enter is pressed in the search box.
	 */
	String query;
	TextView contentList;
	TextView debugText;
	AutoCompleteTextForNaverDic editSearchForTab;
	ImageButton btnVoice ,btnMemo, btnListenNAVER, btnDefiniton, btnWord, btnArticle, btnExample, btnSynonum;
	/**
	 * Dictionary kind. It is matched with compareTo against four string resources and decides the
	 * layout, which task runs, which buttons work and which menu shortcuts appear.
	 */
	String sortOfDictionary;
	ListView lv;
	/**
	 * Boxed Boolean that is unboxed in onCreate, so setDefaultValuesFromPreference must assign it
	 * before that check.
	 */
	Boolean prefAutoComplete;
	SharedPreferences sp ;
	GoogleTracker tracker;
	/**
	 * When true, each search task opens the database, looks up a cached result first and stores
	 * fresh non-empty results.
	 */
	Boolean PrefSuperCacheing;
	/**
	 * Built at the end of onCreate and used by onCreateOptionsMenu for the first, kind-switching
	 * menu item.
	 */
	ActivityViewSwitcher searchViewSwitcher;
	
	/**
	 * Id passed to showDialog and removeDialog by every search task; onCreateDialog builds the
	 * dialog for it.
	 */
	private static final int DIALOG_WORD = 1;
	
	/**
	 * The MODE_ values are passed as the single AsyncTask argument. That value selects the URL
	 * from the URL manager, selects the parser, forms part of the cache key and is sent in failure
	 * reports.
	 */
	private static final int MODE_DEFINITION =1;

	private static final int MODE_WORD =2;

	private static final int MODE_ARTICLE =3;
	
	private static final int MODE_EXAMPLE =4 ;
	
	private static final int MODE_SYNONYM =5 ;

	/**
	 * Receives the activity's touch events through onTouchEvent and calls back into the gesture
	 * methods below.
	 */
	private GestureDetector gestureScanner 	;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
		// This constructor registers the activity itself as the gesture listener.
		gestureScanner = new GestureDetector(this);
		
		context =this;
		
		// Reads the dictionary kind and the initial query from the intent that started the
		// activity.
		IntentManager intentManager = new IntentManager(this,getIntent());

		sortOfDictionary = intentManager.getSortOfDictionary();
		
		query = intentManager.getQuery();
		
		// Must run before any findViewById call, because it sets the content view; the
		// Korean-to-Korean kind gets its own layout.
		selectView(sortOfDictionary);
		
		contentList = (TextView) findViewById(R.id.contentList);
		contentList.setTextColor(Color.BLACK);
		
		// Preferences must be loaded before goSearch, because the task reads PrefSuperCacheing.
		setDefaultValuesFromPreference() ;
		
		//구글통계 테스트		
		tracker = new GoogleTracker(this,"/tabview");
		tracker.trackPageView();
		
		// The task's onPostExecute uses editSearchForTab and debugText, which are assigned further
		// down. onPostExecute runs on the main thread only after onCreate returns, so both fields
		// are set by then.
		goSearch();
		
		editSearchForTab =(AutoCompleteTextForNaverDic)findViewById(R.id.editSearchForTab);
		// The suggestion URL is set only when the auto-complete preference is on.
		if (prefAutoComplete) editSearchForTab.setURL(getString(R.string.AUTO_COMPLETE_SOURCE_URL));
		
		editSearchForTab.setOnKeyListener(new View.OnKeyListener(){
		    @Override
		    public boolean onKey(View view, int keyCode, KeyEvent event){
		        // Only a key-down Enter starts a search. Returning false lets the text view handle
		        // the key as well.
		        if (event.getAction()== KeyEvent.ACTION_DOWN)
		          if (keyCode==KeyEvent.KEYCODE_ENTER){
		        	  if (editSearchForTab.getText().length()==0)
		        		  Toast.makeText(getApplicationContext(), getString(R.string.MESSAGE_EMPTY_INPUT), Toast.LENGTH_SHORT).show();
		        	  else {
		        		  // The cleaned text becomes the new query and the box is cleared. The
		        		  // task's onPostExecute later puts the query back into the box.
		        		  query =TextBoxValidator.removeReturn(editSearchForTab.getText().toString()) ;
		        		  editSearchForTab.setText(null);
		        		  goSearch();
		        	  }
		          }
		        return false;
		        }
		    });    
		
		editSearchForTab.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
			      // Restores the drop-down height that each task's onPostExecute sets to 0, so
			      // suggestions can show again once the box is touched. Returning false keeps the
			      // normal touch handling.
			      editSearchForTab.setDropDownHeight(LayoutParams.WRAP_CONTENT); 
			      return false;
			}
		});
		
        btnVoice = (ImageButton) findViewById(R.id.btnVoice);
        btnVoice.setOnClickListener(this);

        btnListenNAVER = (ImageButton) findViewById(R.id.btn_ttsNAVER);
        btnListenNAVER.setOnClickListener(this);
        
        btnMemo = (ImageButton) findViewById(R.id.btnMemo);
        btnMemo.setOnClickListener(this);
        
        btnDefiniton = (ImageButton) findViewById(R.id.btnDefiniton);
        btnDefiniton.setOnClickListener(this);
        
        btnWord = (ImageButton) findViewById(R.id.btnWord);
        btnWord.setOnClickListener(this);

        btnArticle = (ImageButton) findViewById(R.id.btnArticle);
        btnArticle.setOnClickListener(this);
        
        btnExample = (ImageButton) findViewById(R.id.btnExample);
        btnExample.setOnClickListener(this);
        
        btnSynonum = (ImageButton) findViewById(R.id.btnSynonum);
        btnSynonum.setOnClickListener(this);        
        
		debugText = (TextView)findViewById(R.id.debugText);
		searchViewSwitcher = new ActivityViewSwitcher (tabView.this, tabView.class);
	}

	private void setDefaultValuesFromPreference() {
		// Both preferences default to true when they have never been saved.
		sp = getSharedPreferences(getString(R.string.SMARTDIC_PREF_ID), Activity.MODE_PRIVATE) ;
		PrefSuperCacheing = sp.getBoolean(getString(R.string.PREF_SUPER_CACHING) , true);
		prefAutoComplete = sp.getBoolean(getString(R.string.PREF_AUTO_COMPLETE) , true);
	}

	@Override
    public void onClick(View v) {
		// Dispatches first on the dictionary kind, then on which button was pressed, compared by
		// reference. A fresh task object is created per click because an AsyncTask instance can be
		// executed only once. If the kind matches none of the four strings, a click does nothing.
		if (sortOfDictionary.compareTo(getString(R.string.ENG_TO_KOREAN))==0) {
            backgroundEngKor dbWord = new backgroundEngKor();
			 if (v==btnVoice) {
				Toast.makeText(getApplicationContext(), getString(R.string.MESSAGE_NEXT_VERSION), Toast.LENGTH_SHORT).show();
			}
			else if (v==btnListenNAVER) goTab();

			else if (v==btnMemo) {
				// Saves the current query in the word list; of the four kinds, only
				// English-to-Korean has this button do anything beyond a toast.
				new DBHandler().execute();
			}

			else if (v==btnDefiniton)  goSearch();

			else if (v==btnWord) {
				// Word, article, example and synonym views reuse the same task as the definition
				// view, with a different mode.
				dbWord.execute(MODE_WORD);
			}

			else if (v==btnArticle) {
				dbWord.execute(MODE_ARTICLE);
			}

			else if (v==btnExample) {
				dbWord.execute(MODE_EXAMPLE);
			}

			else if (v==btnSynonum) {	
				dbWord.execute(MODE_SYNONYM);
			}

		 }
		 else if (sortOfDictionary.compareTo(getString(R.string.KOREAN_TO_ENG))==0) {
            // Korean-to-English shares the task class with English-to-Korean; the kind is told
            // apart later through the URL manager and the cache key.
            backgroundEngKor dbWord = new backgroundEngKor();
			if (v==btnVoice) {
				Toast.makeText(getApplicationContext(), getString(R.string.MESSAGE_NEXT_VERSION), Toast.LENGTH_SHORT).show();
			}
			else if (v==btnListenNAVER) goTab();

			else if (v==btnMemo) {
				Toast.makeText(getApplicationContext(), getString(R.string.MESSAGE_NEXT_VERSION), Toast.LENGTH_SHORT).show();
			}

			else if (v==btnDefiniton) goSearch();

			else if (v==btnWord) {
				dbWord.execute(MODE_WORD);
			}

			else if (v==btnArticle) {
				dbWord.execute(MODE_ARTICLE);
			}

			else if (v==btnExample) {
				dbWord.execute(MODE_EXAMPLE);
			}

			else if (v==btnSynonum) {	
				// A toast states that this dictionary has no synonyms or antonyms, so no task is
				// started.
				Toast.makeText(getApplicationContext(), "한영사전에는 유의어/반의어가 없습니다.", Toast.LENGTH_SHORT).show();
			}

		 }
		 else if (sortOfDictionary.compareTo(getString(R.string.ENG_TO_ENG))==0) {

			 if (v==btnVoice) {
				Toast.makeText(getApplicationContext(), getString(R.string.MESSAGE_NEXT_VERSION), Toast.LENGTH_SHORT).show();
			}

			else if (v==btnListenNAVER) 
				goTab();

			else if (v==btnMemo) {
				Toast.makeText(getApplicationContext(), getString(R.string.MESSAGE_NEXT_VERSION), Toast.LENGTH_SHORT).show();
			}

			else if (v==btnDefiniton)  goSearch();

			else if (v==btnWord) {
                // English-to-English supports only the word view besides the definition; the
                // article, example and synonym buttons only show a toast.
                backgroundOnlyEng db = new backgroundOnlyEng();
                db.execute(MODE_WORD);

			}

			else if (v==btnArticle) {
				Toast.makeText(getApplicationContext(), "영영사전에서 지원하지 않습니다.", Toast.LENGTH_SHORT).show();
			}

			else if (v==btnExample) {
				Toast.makeText(getApplicationContext(), "영영사전에서 지원하지 않습니다.", Toast.LENGTH_SHORT).show();
			}

			else if (v==btnSynonum) {	
				Toast.makeText(getApplicationContext(), "영영사전에서 지원하지 않습니다.", Toast.LENGTH_SHORT).show();
			}

		 }
		 else if (sortOfDictionary.compareTo(getString(R.string.KOREAN_TO_KOREAN))==0) {
             // Korean-to-Korean runs all five modes, but pronunciation is refused with a toast.
             backgroundOnlyKor dbKor = new backgroundOnlyKor();
			if (v==btnVoice) {
                Toast.makeText(getApplicationContext(), getString(R.string.MESSAGE_NEXT_VERSION), Toast.LENGTH_SHORT).show();
            }

			else if (v==btnListenNAVER) 
				Toast.makeText(getApplicationContext(), "국어 사전은 발음듣기가 \n지원되지 않습니다.", Toast.LENGTH_SHORT).show();

			else if (v==btnMemo) {
				Toast.makeText(getApplicationContext(), getString(R.string.MESSAGE_NEXT_VERSION), Toast.LENGTH_SHORT).show();
			}

			else if (v==btnDefiniton)  goSearch();

			else if (v==btnWord) {
				dbKor.execute(MODE_WORD);
			}

			else if (v==btnArticle) {
				dbKor.execute(MODE_ARTICLE);
			}

			else if (v==btnExample) {
				dbKor.execute(MODE_EXAMPLE);
			}

			else if (v==btnSynonum) {	
				dbKor.execute(MODE_SYNONYM);
			}

		 }

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void goSearch(){

		// These static setters must come before execute, because doInBackground later calls
		// getUrl(mode), which depends on them. An unknown kind sets them but starts no task.
		NaverURLManager.setQuery(query);
		NaverURLManager.setSortOfDictionary(sortOfDictionary);

		if (sortOfDictionary.compareTo(getString(R.string.ENG_TO_KOREAN))==0) {
            backgroundEngKor goSearch = new backgroundEngKor();
            goSearch.execute(MODE_DEFINITION);
		}
		else if (sortOfDictionary.compareTo(getString(R.string.KOREAN_TO_ENG))==0) {
             backgroundEngKor goSearch = new backgroundEngKor();
            goSearch.execute(MODE_DEFINITION);
		}
		else if (sortOfDictionary.compareTo(getString(R.string.ENG_TO_ENG))==0) {
            backgroundOnlyEng db = new backgroundOnlyEng();
            db.execute(MODE_DEFINITION);
		}
		else if (sortOfDictionary.compareTo(getString(R.string.KOREAN_TO_KOREAN))==0) {
            backgroundOnlyKor db = new backgroundOnlyKor();
            db.execute(MODE_DEFINITION);
		}


	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Returns null for any id other than DIALOG_WORD. The dialog is cancelable, so the back
		// key can dismiss it while the task keeps running.
		ProgressDialog dialog = null;
		switch (id) {

		case DIALOG_WORD:
			dialog = new ProgressDialog(this);
			dialog.setMessage("단어 검색 중...");
			dialog.setIndeterminate(true);
			dialog.setCancelable(true);
			break;

		}
		return dialog;

	}

	void goTab() {
		// Opens the pronunciation screen with the current query under the literal key "query" and
		// the kind under a key taken from resources.
		Intent goTabIntent = new Intent (getApplicationContext(),TTS.class);
		goTabIntent.putExtra("query", query);
		goTabIntent.putExtra(getString(R.string.SORT_OF_DICTIONARY), sortOfDictionary);
		startActivity(goTabIntent);
	}
	
	/**
	 * Returns -1 when the package lookup throws; the value is sent with empty-result reports.
	 */
	int getVersionCode(){
		int versionCode =-1;
		try {
			versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (Exception e) {
			ksLog.d("versionException", e.getMessage());
		} 
		
		return versionCode;
	}
	
	Boolean isNetworkAvailable(){
		ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// No active network gives false, as does one that is not currently available.
		return netInfo != null && netInfo.isAvailable();
	}
	
	private void selectView(String sortOfDictionary) {
		if (sortOfDictionary.compareTo(getString(R.string.KOREAN_TO_KOREAN))==0){
           setContentView(R.layout.tabforkoreandic);
		}
		else {
           setContentView(R.layout.tab);
		}
		
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // One switcher per shortcut, each targeting SearchView; getIntent(kind) builds the intent
        // for that kind.
        ActivityViewSwitcher searchViewSwitcherKorToKor = new ActivityViewSwitcher(this,SearchView.class);
        ActivityViewSwitcher searchViewSwitcherKorToEng = new ActivityViewSwitcher(this,SearchView.class);
        ActivityViewSwitcher searchViewSwitcherEngToKor = new ActivityViewSwitcher(this,SearchView.class);
        ActivityViewSwitcher searchViewSwitcherEngToEng = new ActivityViewSwitcher(this,SearchView.class);

        // The first item switches away from the current kind and carries the query along. Each
        // shortcut below is added only for a kind other than the current one, so one of the four
        // kinds yields 1 + 3 = 4 items, and any other kind yields 5.
        menu.add(searchViewSwitcher.getSwitchMenuString(sortOfDictionary)).setIcon(searchViewSwitcher.getIcon(sortOfDictionary))
                .setIntent(searchViewSwitcher.getSwitchIntent(sortOfDictionary,query));

        if (sortOfDictionary.compareTo(getString(R.string.KOREAN_TO_KOREAN))!=0) {
            menu.add( "국어사전 검색 바로가기").setIcon(R.drawable.go_kor_to_kor)
                    .setIntent(searchViewSwitcherKorToKor.getIntent(getString(R.string.KOREAN_TO_KOREAN)));
        }

        if (sortOfDictionary.compareTo(getString(R.string.KOREAN_TO_ENG))!=0) {
            menu.add("한영사전 검색 바로가기").setIcon(R.drawable.go_kor_to_eng)
                    .setIntent(searchViewSwitcherKorToEng.getIntent(getString(R.string.KOREAN_TO_ENG)));
        }

        if (sortOfDictionary.compareTo(getString(R.string.ENG_TO_KOREAN))!=0) {
            menu.add( "영한사전 검색 바로가기").setIcon(R.drawable.go_eng_to_kor)
                    .setIntent(searchViewSwitcherEngToKor.getIntent(getString(R.string.ENG_TO_KOREAN)));
        }

        if (sortOfDictionary.compareTo(getString(R.string.ENG_TO_ENG))!=0) {
            menu.add("영영사전 검색 바로가기").setIcon(R.drawable.go_eng_to_eng)
                    .setIntent(searchViewSwitcherEngToEng.getIntent(getString(R.string.ENG_TO_ENG)));
        }

		return true;
    }
	
	@Override
	public void onBackPressed() {
        // Back starts the search screen for the current kind. super is not called, so this
        // activity is not finished by the back key.
        ActivityViewSwitcher activityViewSwitcher = new ActivityViewSwitcher(getApplicationContext(),SearchView.class);
        startActivity(activityViewSwitcher.getIntent(sortOfDictionary)); 
	}	
	
	@Override
	public boolean onTouchEvent(MotionEvent me) {
	    return gestureScanner.onTouchEvent(me);
	}
	
	@Override
	public boolean onDown(MotionEvent e) {
		// Returning false from this and the other unused gesture callbacks leaves those events
		// unconsumed.
		return false;
	}
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		try {
			// A fling that drifts vertically more than SWIPE_MAX_OFF_PATH is not consumed. The
			// thresholds are parsed from string resources on every fling. A parse failure is
			// caught, and the method then returns true like any fling within the path.
			if (Math.abs(e1.getY() - e2.getY()) > Integer.parseInt(getString(R.string.SWIPE_MAX_OFF_PATH)))
				return false;
			// swipe directions are recognised but no action is taken
			if(e1.getX() - e2.getX() > Integer.parseInt(getString(R.string.SWIPE_MIN_DISTANCE)) && Math.abs(velocityX) > Integer.parseInt(getString(R.string.SWIPE_THRESHOLD_VELOCITY)) ) {

			} else if (e2.getX() - e1.getX() > Integer.parseInt(getString(R.string.SWIPE_MIN_DISTANCE)) && Math.abs(velocityX) > Integer.parseInt(getString(R.string.SWIPE_THRESHOLD_VELOCITY)) ) {

			}
		} catch (Exception e) {
			e.getMessage() ;
		}
		return true;
	}
	@Override
	public void onLongPress(MotionEvent e) {}
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}
	@Override
	public void onShowPress(MotionEvent e) {}
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

    /**
     * Search task for the English-Korean and Korean-English kinds. The result is kept in the field
     * sb rather than returned, because doInBackground returns null and onPostExecute reads sb
     * directly.
     */
    private class backgroundEngKor extends AsyncTask<Integer , String, String> {

        String sb = "";
        /**
         * Set when the text came from the local cache, so onPostExecute can show the cache toast.
         */
        Boolean superCached = false;

        @Override
        protected String doInBackground(Integer... param) {

            ksLog.d("param",param[0]);

            SmartDatabase sDB = new SmartDatabase(getApplicationContext());

            String encodedQuery = "";

            // The cache key uses the UTF-8 URL-encoded query; for example, "ice cream" becomes
            // "ice+cream". If encoding throws, the key stays empty.
            if (PrefSuperCacheing) {
                sDB.open();
                try {
                    encodedQuery = URLEncoder.encode(query, "UTF-8");
                } catch (Exception e) {
                    ksLog.d("encoding exception");
                }
                try {
                    ksLog.d("1", sortOfDictionary);
                    ksLog.d("2", param[0]);
                    ksLog.d("3", encodedQuery);
                    Cursor result = sDB.selectWord(sortOfDictionary, param[0], encodedQuery);
                    // A hit needs a first row whose column 0 is not null. A cached empty string
                    // still leaves sb empty, so the network fetch below runs anyway.
                    if (result.moveToFirst() && !result.isNull(0)) {
                        sb =result.getString(0);
                        superCached = true;
                    }
                    result.close();
                } catch (Exception e) {
                    ksLog.d("record exception", e.getMessage());
                }
            }

            // Reached on a cache miss, or always when caching is off, since sb is still empty.
            if (sb.length()==0) {

                httpClient hp = new httpClient();
                jerichoParser jp= new jerichoParser(query);

                InputStream http_data = hp.post(NaverURLManager.getUrl(param[0]));

                // MODE_WORD and MODE_ARTICLE use the same parser and differ only in the URL the
                // mode selects. Any other mode leaves sb empty.
                if (param[0]==MODE_DEFINITION) sb = jp.parseDefinition(http_data);

				else if (param[0]==MODE_WORD || param[0]==MODE_ARTICLE) sb = jp.parseWord(http_data);

				else if (param[0]==MODE_EXAMPLE) sb = jp.parseExample(http_data);

				else if (param[0]==MODE_SYNONYM) sb = jp.parseSynonum(http_data);

                // An empty parse is reported to the server with the query, kind, mode and app
                // version, and logged to the tracker as "<kind_query_mode>", for example
                // "<K_apple_2>" for kind K, query apple and MODE_WORD. Empty results are never
                // cached, so the next search tries the network again.
                if (sb.length()==0) {
                    List<NameValuePair> myList = new ArrayList<NameValuePair>();
                    myList.add(new BasicNameValuePair("query",query));
                    myList.add(new BasicNameValuePair("sort",sortOfDictionary));
                    myList.add(new BasicNameValuePair("mode",String.valueOf(param[0])));
                    myList.add(new BasicNameValuePair("versionCode",String.valueOf(getVersionCode())));
                    hp.postEUCKR("http://dictionary-reports.example/cloud/insert.php", myList);
                    tracker.log("WORD FAIL", "<" + sortOfDictionary + "_"
                            + TextBoxValidator.removeReturn(query) + "_" + param[0] + ">");
                }
                else if (PrefSuperCacheing){
                    ksLog.d("insert");
                    sDB.insertWord(sortOfDictionary, param[0], encodedQuery,sb);
                }
            }

            // The database is closed only when it was opened, under the same preference check.
            if (PrefSuperCacheing) sDB.close();
            return null;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the background work, so the progress dialog is up
            // while the fetch runs.
            showDialog(DIALOG_WORD);
        }

        @Override
        protected void onProgressUpdate(final String... values) {
        }


        @Override
        protected void onPostExecute(String result) {

            // HTML hint appended after results in this task only; the other two tasks render sb
            // alone.
            String infoMessage = "<br /> <font color=\"#0068b1\">"
                    + getString(R.string.MESSAGE_NOTIFY_MENU_BUTTON);
            String debugMessage = null;

            try {

                // removeDialog, unlike dismissDialog, discards the dialog so the next showDialog
                // rebuilds it through onCreateDialog.
                removeDialog(DIALOG_WORD);
                if (sb.length()==0) {
                    // With no result, plain text naming the cleaned query is shown instead of
                    // HTML.
                    contentList.setText(TextBoxValidator.removeReturn(query) + "에 해당하는 검색 결과가 없습니다.");


                }
                else {
                    debugMessage = sb;
                    contentList.setText(Html.fromHtml(sb + infoMessage));

                    if (superCached) Toast.makeText(getApplicationContext(), "슈퍼 캐싱 사용", Toast.LENGTH_SHORT).show();
                }		


            } catch (Exception e) {

                // Rendering failures are sent to the tracker, and the steps below still run.
                tracker.log("EXCEPTION_KOR_TO_ENG_ON_POST", e.getMessage());


            }
            ksLog.d("wow",debugMessage);
            // Shows the raw HTML source of the result, or clears the field to null when nothing
            // was found.
            debugText.setText(debugMessage);

            try {
                editSearchForTab.setText(query); 
            }
            catch (Exception e) {
                e.getMessage();
            }
            // A height of 0 keeps the suggestion list hidden after the query is put back; the
            // touch listener in onCreate restores it.
            editSearchForTab.setDropDownHeight(0);
        }

    }
	

	
	/**
	 * Same cache, fetch, report and render flow as backgroundEngKor, but with English-only parsers
	 * and no hint appended. Its tracker label is WORD_FAIL with an underscore, where
	 * backgroundEngKor uses a space.
	 */
	private class backgroundOnlyEng extends AsyncTask<Integer , String, String> {
	
		String sb = "";
		Boolean superCached = false;

        @Override
        protected String doInBackground(Integer... param) {

            SmartDatabase sDB = new SmartDatabase(getApplicationContext());

            String encodedQuery = "";
            if (PrefSuperCacheing) {
                sDB.open();
                try {
                    encodedQuery = URLEncoder.encode(query, "UTF-8");
                } catch (Exception e) {
                    ksLog.d("encoding exception");
                }
                try {
                    Cursor result = sDB.selectWord(sortOfDictionary, param[0], encodedQuery);
                    if (result.moveToFirst() && !result.isNull(0)) {
                        sb =result.getString(0);
                        superCached = true;
                    }
                    result.close();
                } catch (Exception e) {
                    ksLog.d("record exception", e.getMessage());
                }
            }

			if (sb.length()==0) {

				 httpClient hp = new httpClient();
				 jerichoParser jp= new jerichoParser(query);

				InputStream http_data = hp.post(NaverURLManager.getUrl(param[0]));

				// Only the definition and word modes have parsers here; onClick sends no other
				// mode for this kind, and any other mode would leave sb empty and be reported.
				if (param[0]==MODE_DEFINITION)  sb = jp.parseOnlyEngDefinition(http_data);
				else if (param[0]==MODE_WORD)  sb = jp.parseOnlyEngWord(http_data);

				if (sb.length()==0) {
					List<NameValuePair> myList = new ArrayList<NameValuePair>();
					myList.add(new BasicNameValuePair("query",query));
					myList.add(new BasicNameValuePair("sort",sortOfDictionary));
					myList.add(new BasicNameValuePair("mode",String.valueOf(param[0])));
					myList.add(new BasicNameValuePair("versionCode",String.valueOf(getVersionCode())));
					hp.postEUCKR("http://dictionary-reports.example/cloud/insert.php", myList);
					tracker.log("WORD_FAIL", "<" + sortOfDictionary + "_"
							+ TextBoxValidator.removeReturn(query) + "_" + param[0] + ">");
				}
				else if (PrefSuperCacheing){
					ksLog.d("insert");
					sDB.insertWord(sortOfDictionary, param[0], encodedQuery,sb);
				}

			}

			if (PrefSuperCacheing) sDB.close();
			return null;
		}

		@Override
		protected void onPreExecute() {
			showDialog(DIALOG_WORD);
		}

		@Override
		protected void onProgressUpdate(final String... values) {
		}

		@Override
		protected void onPostExecute(String result) {

			String debugMessage = null;
			 try {
				 removeDialog(DIALOG_WORD);
				 if (sb.length()==0) {
					 contentList.setText(TextBoxValidator.removeReturn(query) + "에 해당하는 검색 결과가 없습니다.");

				 }
				 else {
					 debugMessage = sb;
					 contentList.setText(Html.fromHtml(sb));
					 if (superCached) Toast.makeText(getApplicationContext(), "슈퍼 캐싱 사용", Toast.LENGTH_SHORT).show();
				 }

			 } catch (Exception e) {

			 	tracker.log("EXCEPTION_ENG_TO_ENG_ON_POST", e.getMessage());
			 }

			 ksLog.d("wow",debugMessage);
			debugText.setText(debugMessage);

			try {
				editSearchForTab.setText(query);
			}
			catch (Exception e) {
				e.getMessage();
			}
			editSearchForTab.setDropDownHeight(0);
		}
	}
	
	/**
	 * Search task for the Korean-to-Korean kind. All modes use one parser, which differs only in
	 * the section label it extracts. Rendering errors go to ksLog, not the tracker.
	 */
	private class backgroundOnlyKor extends AsyncTask<Integer , String, String> {
	
		String sb = "";
		Boolean superCached = false;

        @Override
        protected String doInBackground(Integer... param) {

            SmartDatabase sDB = new SmartDatabase(getApplicationContext());

            String encodedQuery = "";

            if (PrefSuperCacheing) {
                sDB.open();

                try {
                    encodedQuery = URLEncoder.encode(query, "UTF-8");
                } catch (Exception e) {
                    ksLog.d("encoding exception");
                }
                try {
                    Cursor result = sDB.selectWord(sortOfDictionary, param[0], encodedQuery);
                    if (result.moveToFirst() && !result.isNull(0)) {
                        sb =result.getString(0);
                        superCached = true;
                    }
                    result.close();
                } catch (Exception e) {
                    ksLog.d("record exception", e.getMessage());
                }
            }

			if (sb.length()==0) {


				 httpClient hp = new httpClient();
				 jerichoParser jp= new jerichoParser(query);

				 // The URL again depends on the mode and on the kind set earlier through the URL
				 // manager's static setters.
				 InputStream http_data = hp.post(NaverURLManager.getUrl(param[0]));

				// Each mode maps to one fixed section label.
				if (param[0]==MODE_DEFINITION) sb = jp.parseKorDefinition(http_data,"단어");
				else if (param[0]==MODE_WORD) sb = jp.parseKorDefinition(http_data,"속담/관용구");
				else if (param[0]==MODE_ARTICLE) sb = jp.parseKorDefinition(http_data,"본문");
				else if (param[0]==MODE_EXAMPLE) sb = jp.parseKorDefinition(http_data,"예문");
				else if (param[0]==MODE_SYNONYM) sb = jp.parseKorDefinition(http_data,"맞춤법/표기법");

				// Empty sections are reported and left out of the cache, as in the other two
				// tasks.
				if (sb.length()==0) {
					List<NameValuePair> myList = new ArrayList<NameValuePair>();
					myList.add(new BasicNameValuePair("query",query));
					myList.add(new BasicNameValuePair("sort",sortOfDictionary));
					myList.add(new BasicNameValuePair("mode",String.valueOf(param[0])));
					myList.add(new BasicNameValuePair("versionCode",String.valueOf(getVersionCode())));
					hp.postEUCKR("http://dictionary-reports.example/cloud/insert.php", myList);
					tracker.log("WORD_FAIL", "<" + sortOfDictionary + "_"
							+ TextBoxValidator.removeReturn(query) + "_" + param[0] + ">");
				}
				else if (PrefSuperCacheing){
					ksLog.d("insert");
					sDB.insertWord(sortOfDictionary, param[0], encodedQuery,sb);
				}
			}

			if (PrefSuperCacheing) sDB.close();
			return null;
		}

		@Override
		protected void onPreExecute() {
			showDialog(DIALOG_WORD);
		}

		@Override
		protected void onProgressUpdate(final String... values) {
		}

		@Override
		protected void onPostExecute(String result) {

			String debugMessage = null;
			try {
					removeDialog(DIALOG_WORD);
					if (sb.length()==0) {
						 contentList.setText(TextBoxValidator.removeReturn(query)
								 + "에 해당하는 검색 결과가 없습니다.");
					}
					else {
						debugMessage = sb;
						contentList.setText(Html.fromHtml(sb));
						if (superCached) Toast.makeText(getApplicationContext(), "슈퍼 캐싱 사용", Toast.LENGTH_SHORT).show();
					}		


			 } catch (Exception e) {

				 	ksLog.d("kor exception",e.getMessage());
			 }


			ksLog.d("wow",debugMessage);
			debugText.setText(debugMessage);

			try {
				editSearchForTab.setText(query); 
			}
			catch (Exception e) {
				e.getMessage();
			}
			editSearchForTab.setDropDownHeight(0);
		}
	}

	/**
	 * Saves the current query to the word list on a worker thread. It takes no arguments and reads
	 * the query and sortOfDictionary fields when it runs.
	 */
	private class DBHandler extends AsyncTask<String , String, String> {



		@Override
		protected String doInBackground(String... arg0) {

			SmartDatabase sDB = new SmartDatabase(getApplicationContext());

			String encodedQuery = "";

			sDB.open();

			try {
				// Uses the same UTF-8 URL-encoded form as the cache key in the search tasks, so it
				// refers to the same stored word.
				encodedQuery = URLEncoder.encode(query, "UTF-8");
			} catch (Exception e) {
				ksLog.d("encoding exception");
			}

			try {
				// The database is closed inside the try, after the update; the update receives the
				// encoded query together with the current kind.
				sDB.updateWord(encodedQuery,sortOfDictionary);
				sDB.close();
			} catch (Exception e) {
				ksLog.d("record exception", e.getMessage());
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {

			// Runs on the main thread after the update returns, whether or not the update threw,
			// since doInBackground catches its exceptions.
			Toast.makeText(getApplicationContext(), "단어장에 저장되었습니다.", Toast.LENGTH_SHORT).show();

			super.onPostExecute(result);
		}

	}
	
}
