package com.syrirex.android.facerecog;

/**
 * Set via AERecogManager.setFinishListener; both callbacks pass a numeric code and a string.
 */
public interface AERecogInterface {
	
	/**
	 * 取图片完成的回调函数
	 * @param iErrCode 错误码
	 * @param ptInfor 附加信息
	 */
	void onSnapFinish(int iErrCode, String ptInfor);
	
	/**
	 * 识别完成回调函数
	 * @param iResultCode 结果码
	 * @param sData 结果数据
	 */
	void onRecogFinish(int iResultCode, String sData);

}
