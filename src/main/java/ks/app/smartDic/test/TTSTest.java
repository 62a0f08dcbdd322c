/*
 * Declares an empty class with no fields or test methods.
 */
package ks.app.smartDic.test;

public class TTSTest {
}
