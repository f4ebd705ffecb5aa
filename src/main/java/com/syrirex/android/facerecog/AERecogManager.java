/*
 * Holds the settings for a face recognition session in one lazily created instance. Callers
 * register a listener, pass a Bundle of options (out-of-range values are ignored), and start model
 * setup through InitService. They then call beginRecog, which checks that both model files exist,
 * resets the shared picture manager and launches RecognizeActivity with a chosen camera. Other
 * components read the settings back through the getters. So setParameters and setPictureNumber
 * must run before beginRecog for their values to apply to that session.
 */
package com.syrirex.android.facerecog;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;

import com.syrirex.android.facerecog.service.InitService;
import com.syrirex.android.facerecog.ui.RecognizeActivity;
import com.syrirex.android.facerecog.uitls.CommonUtils;
import com.syrirex.android.facerecog.uitls.PictureManagerUtils;

import java.io.File;

public class AERecogManager {

	private AERecogInterface m_finishListener = null;
	private Bundle m_Paras; // 接收调用方传入的参数
	private int m_PictureNum = 1; // 保存返回的照片数量
	private int m_AliveTime = 1;
	private int m_AliveMotions = 2;
	private int m_RecogTime = 30; // 识别超时时间
	private String m_Timemark = null;
	/**
	 * Starts true and only setInitControl changes it; nothing here sets it back to true.
	 */
	private boolean m_bInitAlive = true;
	private boolean m_OpenReturnBtn = false; // 非必需参数，作为int读取（0（默认）、1）
	private int m_TopColor = 0xFF00F000; // Top
	private int m_BottomColor = 0xFF00F000; // Bottom

	/**
	 * 初始为真，调用setInitControl后为假
	 * @return
	 */
	public boolean getInitControl() {
		return m_bInitAlive;
	}

	/**
	 * 获得接口函数
	 * 
	 * @return
	 */
	public AERecogInterface getInterface() {
		return m_finishListener;
	}

	/**
	 * 设置为假
	 */
	public void setInitControl() {
		this.m_bInitAlive = false;
	}

	private static AERecogManager instance = null;

	/**
	 * 这个类主要有private构造函数和静态方法getAERecogManager()来获取
	 */
	private AERecogManager() {
	}

	/**
	 * 获取单例的AERecogManager
	 * 
	 * @return 单例的AERecogManager
	 */
	public static AERecogManager getAERecogManager() {
		// The instance is created on the first call and reused afterwards. Values from earlier
		// setParameters calls therefore stay in effect until a later Bundle overrides them.
		if (instance == null) {
			instance = new AERecogManager();
		}
		return instance;
	}

	/**
	 * 设置回调函数，默认为null
	 * 
	 * @param listener
	 */
	public int setFinishListener(AERecogInterface listener) {
		this.m_finishListener = listener;
		return 0;
	}

	/**
	 * 初始化环境，启动模型初始化服务
	 * 
	 * @return 错误码 <table>
	 *         <tr>
	 *         <td>0</td>
	 *         <td>已启动初始化</td>
	 *         </tr>
	 *         <tr>
	 *         <td>1</td>
	 *         <td>context为空</td>
	 *         </tr>
	 *         </table>
	 */
	public int initRecog(Context context) {
		if (null == context) {
			return 1;
		}
		// 启动服务
		Intent service = new Intent(context, InitService.class);
		// The service does the model copying and initialization, so a return of 0 means only that
		// startService was called, not that the models are ready.
		context.startService(service);

		return 0;
	}

	/**
	 * 结束环境
	 * 
	 * @return 错误码
	 * 
	 * <table>
	 *         <tr>
	 *         <td>0</td>
	 *         <td>成功</td>
	 *         </tr>
	 *         <tr><td>1</td>
	 *         <td>context为空</td>
	 *         </tr>
	 *         </table>
	 */
	public int destoryRecog(Context context) {
		if (null == context) {
			return 1;
		}

		return 0;
	}

	/**
	 * 传入可选参数
	 * 
	 * <table>
	 * <tr>
	 * <td>参数</td><td>取值</td>
	 * </tr>
	 * <tr>
	 * <td>alivetimes</td><td>活体检测动作数（默认2），取值范围（1-9）</td>
	 * </tr>
	 * <tr>
	 * <td>overtime</td><td>识别超时（单位:秒，默认30），取值范围（4-299）</td>
	 * </tr>
	 * <tr>
	 * <td>showbackbtn</td><td>返回按钮显示（默认0），0代表隐藏，1代表显示</td>
	 * </tr>
	 * <tr>
	 * <td>topbackgroundcolor</td><td>上背景色，int类型（默认为0xFF00F000）</td>
	 * </tr>
	 * <tr>
	 * <td>bottombackgroundcolor</td><td>下背景色，int类型（默认为0xFF00F000）</td>
	 * </tr>
	 * <tr>
	 * <td>timemark</td><td>请求ID，字符串类（默认为null），作为每次比对的唯一标识</td>
	 * </tr>
	 * </table> 
	 */
	public int setParameters(Bundle paras) {

		// The Bundle is kept as given and must not be null, because it is dereferenced right away.
		// Each recognized key overrides the current value only when it passes its check; absent
		// keys leave earlier values in place.
		this.m_Paras = paras;
		if (m_Paras.containsKey("alivetimes")) {
			int nAliveTimes = m_Paras.getInt("alivetimes");
			// Accepts 1 to 9. For example, 5 is stored, while 0 or 10 is ignored and the previous
			// value (default 2) stays.
			if (nAliveTimes > 0 && nAliveTimes < 10) {
				this.m_AliveMotions = nAliveTimes;
			}
		}
		if (m_Paras.containsKey("overtime")) {
			int nOverTime = m_Paras.getInt("overtime");
			// Accepts 4 to 299 seconds. For example, 3 is ignored and the previous value (default
			// 30) remains.
			if (nOverTime > 3 && nOverTime < 300) {
				this.m_RecogTime = nOverTime;
			}
		}
		if (m_Paras.containsKey("showbackbtn")) {
			int nShowBack = m_Paras.getInt("showbackbtn");
			// Values other than 0 and 1 leave the flag as it was.
			if (nShowBack == 1) {
				this.m_OpenReturnBtn = true;
			} else if (nShowBack == 0) {
				this.m_OpenReturnBtn = false;
			}
		}
		if (m_Paras.containsKey("topbackgroundcolor")) {
			this.m_TopColor = m_Paras.getInt("topbackgroundcolor");
		}
		if (m_Paras.containsKey("bottombackgroundcolor")) {
			this.m_BottomColor = m_Paras.getInt("bottombackgroundcolor");
		}
		if (m_Paras.containsKey("timemark")) {
			this.m_Timemark = m_Paras.getString("timemark");
		}
		return 0;
	}

	public Bundle getParameters() {
		return this.m_Paras;
	}

	public boolean isOpenReturnButton() {
		return this.m_OpenReturnBtn;
	}

	public int getBottomColor() {
		return this.m_BottomColor;
	}

	public int getTopColor() {
		return this.m_TopColor;
	}

	public int getAliveMotions() {
		return this.m_AliveMotions;
	}

	public String getTimeMark() {
		return this.m_Timemark;
	}

	/**
	 * 可设置保存图片数量
	 * 
	 * @param size
	 */
	public void setPictureNumber(int size) {
		// Negative counts fall back to 1, while zero passes through unchanged. For example, -3
		// gives 1 and 0 gives 0.
		if (size < 0) {
			m_PictureNum = 1;
		} else {
			this.m_PictureNum = size;
		}
	}

	/**
	 * 获取保存数量
	 * 
	 * @return
	 */
	public int getPictureNumber() {
		return m_PictureNum;
	}

	/**
	 * 提交识别请求
	 * 
	 * @return 0成功，1参数缺失，-6模型文件不存在
	 */
	public int beginRecog(Context context) {

		// A timemark is required. Without an earlier setParameters call that carries it, the
		// request is refused with 1.
		if (context == null || m_Timemark == null) {
			return 1;
		}

		File file_facepose = CommonUtils.getFile(CommonUtils.FACEPOSE_MODEL);
		File file_landmark = CommonUtils.getFile(CommonUtils.LANDMARK_MODEL);

		// Both model files must already exist; otherwise -6 is returned before any picture manager
		// state is touched.
		if (!file_facepose.exists() || !file_landmark.exists()) {
			return -6;
		}
				
		// The picture count is pushed to the shared picture manager before it is reset for the new
		// session.
		PictureManagerUtils.getPictureManager().setPicNum(m_PictureNum);
		
		int result = Camera.getNumberOfCameras();
		int mCameraDirection = 0;	//后置摄像头
		// With more than one camera the front one (1) is requested, otherwise the back one (0).
		// For example, a device reporting 2 cameras gets 1.
		if (result > 1) {
			mCameraDirection = 1;		//前置摄像头
		}		
		PictureManagerUtils.getPictureManager().resetPictureManager();
		
		Intent intent = new Intent(context, RecognizeActivity.class);
		// Starting an activity from a non-Activity context, such as an application context,
		// requires this flag.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("Camera_Direction", mCameraDirection);	//传入参数
		context.startActivity(intent);
		
		return 0;
	}

	/**
	 * 获得活体时间（单位：秒）
	 */
	public int getAliveTime() {
		return m_AliveTime;
	}

	/**
	 * 获得识别时间（单位：秒）
	 */
	public long getRecogTime() {
		return m_RecogTime;
	}

	/**
	 * 停止比对过程
	 * 
	 * @return 恒为0
	 */
	public int stopRecog() {
		return 0;
	}

}
