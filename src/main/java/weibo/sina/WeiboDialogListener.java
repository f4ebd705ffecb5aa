/*
 * Callbacks for an authorization dialog: success values, dialog error, cancel, or Weibo exception.
 */
package weibo.sina;

import android.os.Bundle;

public interface WeiboDialogListener {

	public void onComplete(Bundle values);


	public void onError(DialogError e);


	public void onCancel();


	public void onWeiboException(WeiboException e);
}
