/*
 * Removes every newline from a string, so "a", newline, "b" gives "ab".
 */
package ks.app.smartDic;

public class TextBoxValidator {
	static String removeReturn(String pStr) {
		return pStr.replace("\n", "");
	}
}
