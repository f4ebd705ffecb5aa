// Stand-in for the face-recognition vendor's recognition screen (com.syrirex face SDK, served by no
// registry). The camera preview and the liveness/recognition engine are not rebuilt: the screen shows
// the recognition countdown and the return button, and ends a run by timeout or return.
package com.syrirex.android.facerecog.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.syrirex.android.facerecog.AERecogInterface;
import com.syrirex.android.facerecog.AERecogManager;

/**
 * Started by AERecogManager.beginRecog. A run that ends here is reported to the finish listener
 * with onRecogFinish(RECOG_CANCEL or RECOG_TIMEOUT, null).
 */
public class RecognizeActivity extends Activity {

	public static final int RECOG_CANCEL = -1;
	public static final int RECOG_TIMEOUT = -2;

	private Handler mHandler = new Handler();
	private TextView mCountdown;
	private long mLeft;

	private Runnable mTick = new Runnable() {
		@Override
		public void run() {
			if (mLeft == 0) {
				end(RECOG_TIMEOUT);
			} else {
				mCountdown.setText(String.valueOf(mLeft--));
				mHandler.postDelayed(this, 1000);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AERecogManager manager = AERecogManager.getAERecogManager();
		setContentView(MResource.getIdByName(this, "layout", "activity_recognize"));
		findViewById(MResource.getIdByName(this, "id", "bottombk")).setBackgroundColor(manager.getBottomColor());
		View back = findViewById(MResource.getIdByName(this, "id", "ivReturn"));
		back.setVisibility(manager.isOpenReturnButton() ? View.VISIBLE : View.GONE);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				end(RECOG_CANCEL);
			}
		});
		mCountdown = (TextView) findViewById(MResource.getIdByName(this, "id", "tvRecogTimeCountdown"));
		mLeft = manager.getRecogTime();
		mTick.run();
	}

	@Override
	public void onBackPressed() {
		end(RECOG_CANCEL);
	}

	@Override
	protected void onDestroy() {
		mHandler.removeCallbacks(mTick);
		super.onDestroy();
	}

	private void end(int code) {
		mHandler.removeCallbacks(mTick);
		AERecogInterface listener = AERecogManager.getAERecogManager().getInterface();
		if (listener != null) {
			listener.onRecogFinish(code, null);
		}
		finish();
	}
}
