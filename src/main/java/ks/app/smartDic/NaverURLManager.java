/*
 * Builds the dictionary search URL for a query from static state. Callers set the dictionary kind
 * and the query first, then call getUrl with one of the five modes. getUrl picks an address by
 * mode and kind and appends the UTF-8 encoded query from getQuery. All state is static, so every
 * caller shares one kind and one query.
 */
package ks.app.smartDic;

import java.net.URLEncoder;

public class NaverURLManager {
	/**
	 * Held raw. getQuery encodes it on each read.
	 */
	private static String query;
	private static String sortOfDictionary;

	final private static int MODE_DEFINITION = 1;
	final private static int MODE_WORD = 2;
	final private static int MODE_ARTICLE = 3;
	final private static int MODE_EXAMPLE = 4;
	final private static int MODE_SYNONYM = 5;
	
	/**
	 * Plain string tags that getSortOfDictionary is compared against. setSortOfDictionary must be
	 * given one of them for getUrl to find a match.
	 */
	static String ENG_TO_KOREAN="ENG_TO_KOREAN";
	static String KOREAN_TO_ENG="KOREAN_TO_ENG";
	static String KOREAN_TO_KOREAN="KOREAN_TO_KOREAN";
	static String ENG_TO_ENG="ENG_TO_ENG";
	
	NaverURLManager(){
		
	}
		
	
	/**
	 * Returns null when no branch matches the mode and kind. For example, MODE_ARTICLE and
	 * MODE_EXAMPLE have no ENG_TO_ENG address, and MODE_SYNONYM covers only ENG_TO_KOREAN and
	 * KOREAN_TO_KOREAN. A null kind makes compareTo throw.
	 */
	public static String getUrl(int mode) {
		String RequestedUrl=null;
		
		if (mode == MODE_DEFINITION) {
			// ENG_TO_KOREAN and KOREAN_TO_ENG share the mobile English-dictionary address, and the
			// modes differ only by searchOption. For example, MODE_WORD with query "run" gives the
			// entryIdiom search ending in query=run.
			if ((getSortOfDictionary().compareTo(ENG_TO_KOREAN)==0) ||(getSortOfDictionary().compareTo(KOREAN_TO_ENG)==0) ){
				RequestedUrl = "http://m.endic.naver.com/search.nhn?query="
						+ getQuery();
			}
			else if(getSortOfDictionary().compareTo(KOREAN_TO_KOREAN )==0){
				RequestedUrl = "http://krdic.naver.com/search.nhn?kind=all&query="
							+ getQuery();
			}
			else if(getSortOfDictionary().compareTo(ENG_TO_ENG )==0){
				RequestedUrl = "http://endic.naver.com/search.nhn?isOnlyViewEE=Y&query="
							+ getQuery();
			}
		}
		else if (mode == MODE_WORD) {
			if ((getSortOfDictionary().compareTo(ENG_TO_KOREAN)==0) ||(getSortOfDictionary().compareTo(KOREAN_TO_ENG)==0) ){
				RequestedUrl = "http://m.endic.naver.com/search.nhn?searchOption=entryIdiom&query="
						+ getQuery();
			}
			else if(getSortOfDictionary().compareTo(KOREAN_TO_KOREAN )==0){
				// As in every mode, KOREAN_TO_KOREAN uses the same all-kinds Korean-dictionary
				// search.
				RequestedUrl = "http://krdic.naver.com/search.nhn?kind=all&query="
							+ getQuery();
			}
			else if(getSortOfDictionary().compareTo(ENG_TO_ENG )==0){
				RequestedUrl = "http://endic.naver.com/search.nhn?isOnlyViewEE=Y&query="
							+ getQuery();
			}
		}
		else if (mode == MODE_ARTICLE) {
			if ((getSortOfDictionary().compareTo(ENG_TO_KOREAN)==0) ||(getSortOfDictionary().compareTo(KOREAN_TO_ENG)==0) ){
				RequestedUrl = "http://m.endic.naver.com/search.nhn?searchOption=mean&query="
						+ getQuery();
			}
			else if(getSortOfDictionary().compareTo(KOREAN_TO_KOREAN )==0){
				RequestedUrl = "http://krdic.naver.com/search.nhn?kind=all&query="
							+ getQuery();
			}
		}
		else if (mode == MODE_EXAMPLE) {
			if ((getSortOfDictionary().compareTo(ENG_TO_KOREAN)==0) ||(getSortOfDictionary().compareTo(KOREAN_TO_ENG)==0)) {
				RequestedUrl = "http://m.endic.naver.com/search.nhn?searchOption=example&query="
						+ getQuery();
			}
			else if(getSortOfDictionary().compareTo(KOREAN_TO_KOREAN )==0){
				RequestedUrl = "http://krdic.naver.com/search.nhn?kind=all&query="
							+ getQuery();
			}
		}
		else if (mode == MODE_SYNONYM) {
			if (getSortOfDictionary().compareTo(ENG_TO_KOREAN)==0){
				RequestedUrl = "http://m.endic.naver.com/search.nhn?searchOption=thesaurus&query="
						+ getQuery();
			}
			else if(getSortOfDictionary().compareTo(KOREAN_TO_KOREAN )==0){
				RequestedUrl = "http://krdic.naver.com/search.nhn?kind=all&query="
							+ getQuery();
			}
		}
		return RequestedUrl;
	}
	
	
	public static void setSortOfDictionary(String pSortOfDictionary) {
		sortOfDictionary=pSortOfDictionary;
	}
	public static String getSortOfDictionary() {
		return sortOfDictionary;
	}

	public static void setQuery( String pQuery){
		query=pQuery;
	}
	/**
	 * Encodes with URLEncoder on each call, so spaces become + and non-ASCII text becomes
	 * percent-escaped UTF-8 bytes. If encoding throws, as it does for a null query, the error is
	 * logged and null is returned.
	 */
	public static String getQuery(){
		String encodedStr =null; 
		try {
			encodedStr = URLEncoder.encode(query, "UTF-8");
	
		} catch (Exception e) {
			ksLog.d("e",e.getMessage());
		}
		return encodedStr;
	}
}
