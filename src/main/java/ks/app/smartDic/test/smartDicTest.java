/*
 * Instrumentation test that launches the main activity and checks that its English-to-Korean
 * button exists in the inflated layout.
 */
package ks.app.smartDic.test;

import android.content.Intent;
import android.test.ActivityInstrumentationTestCase2;
import android.widget.ImageView;

import ks.app.smartDic.R;
import ks.app.smartDic.SearchView;
import ks.app.smartDic.smartDic;

//UI 버튼이 제대로 눌려지는지. 그럴려면 UI가 제대로 출력되야하고 intent 메세징이 제대로 가야할 것이다. 
public class smartDicTest extends
		ActivityInstrumentationTestCase2<smartDic> {
	
	private smartDic mActivity;
	ImageView btnEngToKorean;
	
	Intent intentToSearchView;

	/**
	 * Passes the package name and activity class so that getActivity in setUp can start smartDic.
	 */
	public smartDicTest() {
		super("ks.app.smartDic",smartDic.class);
	}

	@Override
	protected void setUp() throws Exception {
		super.setUp();
		mActivity = (smartDic) getActivity();
		 intentToSearchView = new Intent(mActivity
                 , SearchView.class);   
	}
	
	public void testButtonEngToKorean() {
		// Passes only if setContentView in onCreate inflated a layout containing this id.
		btnEngToKorean = (ImageView) mActivity.findViewById(R.id.btnEngToKorean);
		assertNotNull(btnEngToKorean);
	}
	
	public void testButtonKorToEng() {
		
	}
}
