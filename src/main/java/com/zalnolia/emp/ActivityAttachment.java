package com.zalnolia.emp;

import android.app.Activity;

import com.zalnolia.emp.data.attachment.Attachment;
import com.zalnolia.emp.render.EMPRender;

public class ActivityAttachment implements Attachment {
	/**
	 * Both arguments are ignored, and the instance holds no state.
	 */
	public ActivityAttachment(Activity activity, EMPRender render) {
	}
}
