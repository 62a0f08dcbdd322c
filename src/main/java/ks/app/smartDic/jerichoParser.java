/*
 * Turns dictionary result pages into HTML snippets for display. Each parse method reads a stream
 * into a Jericho Source and stores it in the shared source field. It then pulls text from elements
 * found by class or id and appends it as encoded lines under a heading. When nothing could be
 * extracted, a method falls back to a "no result" message built from a suggestion element on the
 * same page, either through getEngAutoCorrection or an inline block. Most methods finish by
 * highlighting every occurrence of the query. The private helpers read the source field, so they
 * only work after a parse method has assigned it.
 */
package ks.app.smartDic;

import java.io.InputStream;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.htmlparser.jericho.CharacterReference;
import net.htmlparser.jericho.Element;
import net.htmlparser.jericho.Source;

/*
 *	Parses dictionary result pages by their element ids and class names.
 *	The fallback branches report a "no result" message with a suggested word.
 */

public class jerichoParser {
	
	public String header;
	public String pronunciation;
	/**
	 * Parsed page of the latest parse call; each parse method replaces it, and addMeaning,
	 * getEngAutoCorrection and the fallback blocks read it afterwards.
	 */
	Source source;
	/**
	 * Search text, shown in the fallback messages and highlighted in the output; it is set only by
	 * the one-argument constructor.
	 */
	String query;
	/** Follows a match that stands in the text, not inside a tag's markup. */
	private static final String OUTSIDE_TAG = "(?![^<]*>)";
	
	/**
	 * Leaves query null; the methods that highlight pass encode(query) to Pattern.quote, so they
	 * need the one-argument constructor.
	 */
	jerichoParser()
	{
	}
	
	jerichoParser(String pQuery)
	{
		query = pQuery;
	}
	
	// 1. 전체 영어 사전 
	public String parseDefinition(InputStream data) {
		
		// Up to three layouts are tried in turn, and each later one runs only while the builder is
		// still empty; if the first stage throws after appending something, the fallbacks are
		// skipped and the partial text is returned.
		StringBuilder sb = new StringBuilder();

		try {
			source = new Source(data);
			
			//find top item 
			Element box = source.getElementById("ct");
			// Pronunciation and header are appended later through toString(), which gives their
			// source markup rather than encoded text, so their tags reach the output.
			Element pronunciation = box.getFirstElementByClass("fz11 tx3");
			Element header = box.getFirstElementByClass("dc1").getFirstElementByClass("dht1");
			Element li_tag = source.getFirstElementByClass("li2 ol_tag");
			List<Element> li_list = li_tag.getChildElements();
			// Starts at 1, so the first child both triggers the heading block and is numbered
			// "1.".
			int i=1;
			for(Element e : li_list ){
				if(i==1)
				{
					sb.append("<font><h1>" + "* " + "뜻" + "</h1></font>");
					sb.append("<br />");
					if(pronunciation != null )
					{
						sb.append("발음" + " : " + pronunciation.toString() + "<br />");
					}
					if(header != null )
					{
						sb.append(header.toString()); 
					}
				}
				
				// A child without a dt element throws here, ending the loop with the items so far
				// kept; the second child, for example, yields "2. text<br /> <br />".
				sb.append(i + ". " + encode(e.getFirstElement("dt").getTextExtractor())+"<br /> <br />");
				i++;
			}
			
		} catch (Exception e) {
			ksLog.d("goParseError", e.getMessage());
		}

		if (sb.length() == 0) {
			try {				
				// Second layout: the title is cut before its first "(", so "run (verb)" becomes
				// "run ". Without a "(", indexOf gives -1, substring throws, and the inner catch
				// skips only the heading.
				List<Element> titleList = source.getAllElementsByClass("dht4f");
				Element li_tag = source.getFirstElementByClass("li3");
				List<Element> li_list = li_tag.getChildElements();
				// Incremented only inside the heading branch, so the heading is written once and
				// the items here stay unnumbered.
				int i = 0;
				for(Element e : li_list ){
					if(i==0)
					{
						try {
							String title = titleList.get(i).getTextExtractor().toString();						
							title = title.substring(0, title.indexOf("("));
							sb.append("<font><h1>" + "* ");
							sb.append(encode(title));
							sb.append("</h1></font>");
							sb.append("<br />");
						} catch (Exception e1) {}
					
						Element pronunciation = source.getFirstElementByClass("fz12 tx8");
						if(pronunciation != null )
						{
							sb.append("<br /> " + "발음" + " : " + pronunciation.toString() + "<br /> <br />");
						}
						i++;
					}
					
					// Each part is optional and is appended only when present, with the tx6 part
					// in bold.
					if(e.getFirstElementByClass("tx6") != null )
					{
						sb.append("<b>"); 
						sb.append(encode(e.getFirstElementByClass("tx6").getTextExtractor()) + "<br />");
						sb.append("</b>"); 

					}
					
					if(e.getFirstElementByClass("tt1") != null )
					{
						sb.append(encode(e.getFirstElementByClass("tt1").getTextExtractor()) + "<br />");
					}
					
					if(e.getFirstElementByClass("te1") != null )
					{
						sb.append(encode(e.getFirstElementByClass("te1").getTextExtractor()) + "<br />");
					}
					
					if(e.getFirstElementByClass("tk1") != null )
					{
						sb.append(encode(e.getFirstElementByClass("tk1").getTextExtractor()));
					}
					
					sb.append("<br /><br />");
				}
				
			} catch (Exception e) {
				ksLog.d("error", e.getMessage());
			}
		}
		
		
		if (sb.length() == 0) {
			try {
				// getEngAutoCorrection throws when the page has no li4t element, so this catch is
				// what leaves the result empty in that case.
				sb.append(getEngAutoCorrection());
			} catch (Exception e) {
				ksLog.d("error", e.getMessage());
			}
		}
	
    	// The query is matched in its encoded form because the page text was encoded; every
    	// occurrence in the text, not inside a tag, is wrapped in bold.
    	return sb.toString().replaceAll(Pattern.quote(encode(query)) + OUTSIDE_TAG, Matcher.quoteReplacement("<b>"+encode(query)+"</b>"));
	}	
	
	
	/**
	 * Returns the first play3 element's playlist attribute, or else the first sbt3 element's href.
	 * It returns null when neither exists or parsing fails, because the exception is swallowed. It
	 * uses a local Source and leaves the source field unchanged.
	 */
	public String getMP3Url(InputStream data)
	{
		String s = null;
		try {
			Source source = new Source(data);
			Element mp3Element = source.getFirstElementByClass("play3");
			if( mp3Element == null )
			{
				s = source.getFirstElementByClass("sbt3").getAttributeValue("href");
			}else
			{
				s = mp3Element.getAttributeValue("playlist");
			}
		} catch (Exception e) {}
		return s;
	}
	
	public String parseWord(InputStream data) {

		StringBuilder sb = new StringBuilder();
		try {
			source = new Source(data);
			// With no li3 list the loop is skipped and the empty builder leads to the suggestion
			// fallback.
			Element li_tag = source.getFirstElementByClass("li3");
			if( li_tag != null )
			{
				List<Element> li_list = li_tag.getChildElements();

				int i = 0;
				for (Element e : li_list) {
					// One-based number printed before each item; i itself stays zero-based for the
					// first-item check.
					int i2 = i + 1;
					if (i == 0) {
						sb.append("<font><h1>" + "* ");
						// The heading is taken from the "on" element inside the first nv1 element,
						// once per call; a missing nv1 throws to the outer catch before anything
						// is appended.
						sb.append(encode(source.getFirstElementByClass("nv1").getFirstElementByClass("on").getTextExtractor()));
						sb.append("</h1></font>");
						sb.append("<br />");
					}
					sb.append(i2 + ". ");
					sb.append("<b><font color=\"#0068b1\">"); 
					// tx6 is required: an item without it throws and ends parsing, keeping the
					// earlier items.
					sb.append(encode(e.getFirstElementByClass("tx6").getTextExtractor())
							+ "<br />");
					sb.append("</font></b>");
					if (e.getFirstElementByClass("tt1") != null) {
						sb.append(encode(e.getFirstElementByClass("tt1")
								.getTextExtractor()) + "<br />");
					}
					if (e.getFirstElementByClass("te1") != null) {
						sb.append(encode(e.getFirstElementByClass("te1")
								.getTextExtractor()) + "<br />");
					}
					if (e.getFirstElementByClass("tk1") != null) {
						sb.append(encode(e.getFirstElementByClass("tk1")
								.getTextExtractor()));
					}
					sb.append("<br /><br />");
					i++;
				}
						
			}
			
			// The fallback sits inside the outer try, but its own catch keeps its failure separate
			// from parse errors.
			if (sb.length() == 0) {
				try {
					sb.append(getEngAutoCorrection());
				} catch (Exception e) {
					ksLog.d("error", e.getMessage());
				}
			}
		} catch (Exception e) {
			ksLog.d("parseWordErr", e.getMessage());
		}

		return sb.toString().replaceAll(Pattern.quote(encode(query)) + OUTSIDE_TAG, Matcher.quoteReplacement("<b>"+encode(query)+"</b>"));
	}
	
	/**
	 * Same li3 walk as parseWord, but with a fixed heading label, and each numbered item keeps
	 * only its te1 and tk1 lines.
	 */
	public String parseExample(InputStream data) {


		StringBuilder sb = new StringBuilder();
		try {
			source = new Source(data);
			Element li_tag = source.getFirstElementByClass("li3");
			if( li_tag != null )
			{
				List<Element> li_list = li_tag.getChildElements();

				int i = 0;
				for (Element e : li_list) {
					int i2 = i + 1;
					if (i == 0) {
						sb.append("<font><h1>" + "* ");
						sb.append("예문");
						sb.append("</h1></font>");
						sb.append("<br />");
					}
					sb.append(i2 + ". ");
					if (e.getFirstElementByClass("te1") != null) {
						sb.append(encode(e.getFirstElementByClass("te1")
								.getTextExtractor()) + "<br />");
					}
					if (e.getFirstElementByClass("tk1") != null) {
						sb.append(encode(e.getFirstElementByClass("tk1")
								.getTextExtractor()) + "<br />");
					}
					sb.append("<br />");
					i++;
				}
						
			}
			
			if (sb.length() == 0) {
				try {
					sb.append(getEngAutoCorrection());
				} catch (Exception e) {
					ksLog.d("error", e.getMessage());
				}
			}
		} catch (Exception e) {
			ksLog.d("exception", e.getMessage());
		}

		return sb.toString().replaceAll(Pattern.quote(encode(query)) + OUTSIDE_TAG, Matcher.quoteReplacement("<b>"+encode(query)+"</b>"));
	}
	
	public String parseSynonum(InputStream data)
	{
		
		StringBuilder sb = new StringBuilder();
		try {
			source = new Source(data);

			List<Element> header = source.getAllElementsByClass("dht3");
			if( header != null )
			{
				List<Element> content_li_list = source.getAllElementsByClass("li4");

				int i=0;
				// The i-th dht3 heading is paired by index with the i-th li4 list; if there are
				// fewer li4 lists, get throws and the output so far is returned.
				for(Element e: header )
				{
					if(i == 0){
						sb.append("<font><h1>" + "* ");
						sb.append("유의어·반의어");
						sb.append("</h1></font>");
						sb.append("<br />");
					}
					sb.append(i+1 + ". ");
					sb.append("<font color=\"#0068b1\"><b>");
					sb.append(encode(e.getTextExtractor()) + "<br /> <br />");
					sb.append("</b></font>");
					 
					int j=1;
					int i2 = i+1;
					List<Element> liList = content_li_list.get(i).getChildElements();
					for(Element liElement : liList )
					{
						// Sub-items are numbered heading-then-position, so the third entry under
						// the second heading reads "2-3. ".
						sb.append(i2+"-" + j++ + ". ");
						sb.append("<b>"+ encode(liElement.getTextExtractor()) + "</b><br /> <br />");
					}
					i++;
				
				}
						
			}
			
			if (sb.length() == 0) {
				try {
					sb.append(getEngAutoCorrection());
				} catch (Exception e) {
					ksLog.d("error", e.getMessage());
				}
			}
		} catch (Exception e) {
			ksLog.d("synonum exception", e.getMessage());
		}

		// This result is returned without query highlighting.
		return sb.toString();
	}
	
	public String parseOnlyEngDefinition(InputStream data) {
		
		StringBuilder sb = new StringBuilder();
		
		try {
			source = new Source(data);
			
			//find top item 
			String meaningFirst = addMeaning("box_wrap1", "dic_tit6", "mean_on");
			// The two box classes are searched independently, and each yields at most one box's
			// text through addMeaning; the heading appears only if either found something.
			String meaningSecond = addMeaning("box_wrap20", "dic_tit6", "mean_on");
			
			if( meaningFirst != null || meaningSecond != null)
			{
				sb.append("<font><h1>" + "* " + "뜻 " + "</h1></font>");
				sb.append("<br />");
			}
			
			if( meaningFirst != null )
			{
				sb.append(meaningFirst);
			}
			if( meaningSecond != null)
			{
				sb.append(meaningSecond);
			}				
			
		} catch (Exception e) {
			ksLog.d("e", e.getMessage());
		}

		if (sb.length() == 0) {
			try {		
				// If Source construction failed, source is still the earlier page or null; a null
				// source throws here and is caught, leaving an empty result.
				Element resultContent = source.getFirstElementByClass("blue01");
				if( resultContent != null )
				{
					sb.append(encode(TextBoxValidator.removeReturn(query)) + "에 해당하는 검색 결과가 없습니다.");
					sb.append("<br /> <br />");
					sb.append("혹시 원하시는 단어가 ");
					sb.append("<font color=\"#0068b1\">");
					sb.append(encode(source.getFirstElementByClass("blue01").getTextExtractor()));
					sb.append("</font>");
					sb.append("입니까?");	
				}
				
				
			} catch (Exception e) {
				ksLog.d("recommand exception");
			}
		}
		
	
    	return sb.toString();
	}
	
	/**
	 * Walks the boxes in page order and returns the text of the first box that has a title or any
	 * meaning element, with the title line first and then each meaning. It returns null when no
	 * box qualifies. sb is still null at the start of each iteration, because any box that sets it
	 * returns at once.
	 */
	private String addMeaning( String boxClassName, String titleClasName, String meaningClassName)
	{
		List<Element> box = source.getAllElementsByClass(boxClassName);
		String sb = null;
		
		for( Element e : box )
		{
			Element titleList = e.getFirstElementByClass(titleClasName);
			List<Element> meaning = e.getAllElementsByClass(meaningClassName);
			
			if( titleList != null )
			{
				sb = encode(titleList.getTextExtractor()) + "<br /><br />";
			}
			
			for(Element meaningElement : meaning )
			{
				sb = (sb == null ? "" : sb) + encode(meaningElement.getTextExtractor()) + "<br /><br />";
			}
			
			if( sb != null )
				return sb;
		}
		
		return null;
	}
	

	public String parseOnlyEngWord(InputStream data) {
		
		String sb = "";
		
		try {
			source = new Source(data);
			Element list = source.getFirstElementByClass("list_e4");
			// Definitions (fnt_e01) and dd blocks are paired by index; the fnt_e07 fragments
			// inside the i-th dd are that definition's examples.
			List<Element> definitionList = list.getAllElementsByClass("fnt_e01");
			List<Element> exampleList = list.getAllElements("dd");
			int i=0;
			
			for(Element e : definitionList ){
				if(i == 0){
					sb += "<font><h1>" + "* ";
					sb += "단어·숙어";
					sb += "</h1></font>";
				}
				sb += (i + 1) + ". ";
				sb += encode(e.getTextExtractor()) + "<br /><br />";
				List<Element> smallExampleFragments = exampleList.get(i).getAllElementsByClass("fnt_e07");
				for(Element fragment : smallExampleFragments )
				{
					sb += encode(fragment.getTextExtractor()) + "<br /><br />";
				}
				i++;
			}
			
		} catch (Exception e) {
			ksLog.d("e", e.getMessage());
		}

		if (sb.length() == 0) {
			try {		
				Element resultContent = source.getFirstElementByClass("blue01");
				if( resultContent != null )
				{
					sb += encode(TextBoxValidator.removeReturn(query)) + "에 해당하는 검색 결과가 없습니다.";
					sb += "<br /> <br />";
					sb += "혹시 원하시는 단어가 ";
					sb += "<font color=\"#0068b1\">";
					sb += encode(source.getFirstElementByClass("blue01").getTextExtractor());
					sb += "</font>";
					sb += "입니까?";
				}
				
				
			} catch (Exception e) {
				ksLog.d("recommand exception");
			}
		}
		
    	return sb.replaceAll(Pattern.quote(encode(query)) + OUTSIDE_TAG, Matcher.quoteReplacement("<b>"+encode(query)+"</b>"));
	}
		
	public String parseKorDefinition(InputStream data, String word) {
		
		String bigClassName = null;
		String className = null;
		String sb = "";
	
		// Only these five labels set the class names; the label is also used as the printed
		// heading.
		if( word.compareTo("단어") == 0)
		{
			bigClassName = "section";
			className = "head_word";
		}else if( word.compareTo("속담/관용구") == 0)
		{
			bigClassName = "section";
			className = "head_adage";
		}else if( word.compareTo("본문") == 0)
		{
			bigClassName = "section4";
			className = "head_main";
		}else if( word.compareTo("예문") == 0)
		{
			bigClassName = "section";
			className = "head_ex";			
		}else if( word.compareTo("맞춤법/표기법") == 0)
		{
			bigClassName = "section4";
			className = "head_study";
		}
		
		try {
			source = new Source(data);
			List<Element> selectionList = source.getAllElementsByClass(bigClassName);

			if( word.compareTo("맞춤법/표기법") != 0 )
			{
				// only the first section whose head matches is rendered
				for(Element e : selectionList )
				{
					// A section without a "head" or "lst3" element throws here, ending the search
					// with the output built so far.
					if(e.getFirstElementByClass("head").getFirstElementByClass(className) != null )
					{
						if( e.getFirstElementByClass("lst3").getChildElements() != null )
						{
							List<Element> liList = e.getFirstElementByClass("lst3").getChildElements();
							int i= 0;
							for( Element item : liList )
							{
								int i2 = i+1;
								
								if( i == 0){
									sb += getHeader(word);
								}
								
								// Extraction depends on the label. Words and idioms take the first
								// link inside the item's first div plus all its paragraphs. Main
								// text takes the link plus the items of its first ul. Examples
								// take only the first paragraph.
								if( word.compareTo("단어") == 0 || word.compareTo("속담/관용구") == 0)
								{
									if( item.getFirstElement("div").getFirstElement("a") != null){
										sb += (i2) + ". ";
										sb += encode(item.getFirstElement("div").getFirstElement("a").getTextExtractor()) + "<br /><br />";
									}
									
									List<Element> pTagList = item.getAllElements("p");
									for( Element paragraph : pTagList )
									{
										sb += encode(paragraph.getTextExtractor());

									}
								}else if( word.compareTo("본문") == 0)
								{
									if( item.getFirstElement("div").getFirstElement("a") != null){
										sb += (i2) + ". ";
										sb += encode(item.getFirstElement("div").getFirstElement("a").getTextExtractor()) + "<br /><br />";
									}
									List<Element> liTagList = item.getFirstElement("ul").getChildElements();
									for( Element paragraph : liTagList )
									{
										sb += encode(paragraph.getTextExtractor()) + "<br />";
									}
									
								}else if( word.compareTo("예문") == 0)
								{
									if( item.getFirstElement("p") != null)
									{
										sb += (i2) + ". ";
										sb += encode(item.getFirstElement("p").getTextExtractor()) + "<br />";
									}
									
									
								}
								sb += "<br /> <br />";
								// Same as incrementing; i2 is the one-based number for this item.
								i=i2;
							}
							break;
						}
						
					}
					
					
				}
			}else
			{
				
				// The spelling layout pairs the i-th dt with the i-th dd of the list; the dd list
				// is fetched again on each pass.
				Element sign = source.getFirstElementByClass("lst_study lst_studysearch");
				List<Element> dtList = sign.getAllElements("dt");
				int i = 0;
				
				for (Element e : dtList ) {
					
					// Each entry reads as "1. link&nbsp;(span)" followed by its dd text on the
					// next line.
					sb += (i + 1) + ". ";
					sb += encode(e.getFirstElement("a").getTextExtractor());
					sb += "&nbsp;";
					sb += "(";
					sb += encode(e.getFirstElement("span").getTextExtractor());
					sb += ")";
					sb += "<br />";
					sb += encode(sign.getAllElements("dd").get(i).getTextExtractor());
					sb += "<br /><br />";
					i++;
				}
				
		
			}
			
			
		} catch (Exception e) {
			ksLog.d("kor exception", e.getMessage());
		}
		
		if (sb.length() == 0) {
			try {
				// The suggestion is the first link inside the first "result" element; if that
				// element is absent, the call on it throws and is caught.
				Element result = source.getFirstElementByClass("result");
				Element resultContent = result.getFirstElement("a");
				if( result != null &&  resultContent != null )
				{
					sb += encode(TextBoxValidator.removeReturn(query)) + "에 해당하는 검색 결과가 없습니다.";
					sb += "<br /> <br />";
					sb += "혹시 원하시는 단어가 ";
					sb += "<font color=\"#0068b1\">";
					sb += encode(resultContent.getTextExtractor());
					sb += "</font>";
					sb += "입니까?";
				}	
				
				
			} catch (Exception e) {
				ksLog.d("recommand exception");
			}
		}
		
		// Unlike the other methods, this one marks the query with a blue font instead of bold.
		return sb.replaceAll(Pattern.quote(encode(query)) + OUTSIDE_TAG, Matcher.quoteReplacement("<font color=\"#0068b1\">"+encode(query)+"</font>"));
	}

	/**
	 * The label is inserted without encoding, so the caller's string goes into the markup as is.
	 */
	private String getHeader(String pString)
	{
		String sb = "";
		sb += "<font><h1>" + "* ";
		sb += pString;
		sb += "</h1></font>";
		
		return sb;
	}
	
	/**
	 * Null passes through as null. Otherwise Jericho escapes markup characters into references, so
	 * "a<b" becomes "a&lt;b" and page text cannot add tags.
	 */
	private static String encode(Object text)
	{
		if( text == null )
			return null;
		return CharacterReference.encode(text.toString());
	}
	
	private String getEngAutoCorrection() {

		final StringBuilder sb = new StringBuilder();
		
		Element recommandList = source.getFirstElementByClass("li4t");
		
		// The intro is written only when li4t exists; without it the loop below dereferences null
		// and throws to the caller's catch.
		if( recommandList != null )
		{
			sb.append(encode(TextBoxValidator.removeReturn(query)) + "에 해당하는 단어가 없습니다.");
			sb.append("<br /> <br /><br />");
			sb.append("단어의 <font color=\"#e51313\">철자를 자동으로 변환</font>한 결과입니다.");
			sb.append("<br /><br />");
		}
		
		// Each suggestion shows its link text in blue, followed by the text of its "fz12 tx7"
		// span.
		for( Element e : recommandList.getChildElements() )
		{	
			Element aLink = e.getFirstElement("a");
			sb.append("<font color=\"#0068b1\">");
			sb.append(encode(aLink.getTextExtractor()));
			sb.append("</font>" + " ");
			
			Element span = e.getFirstElementByClass("fz12 tx7");
			sb.append(encode(span.getTextExtractor()));
			sb.append("<br />");
		}
		
		
		
		return sb.toString();
	}
	
}
