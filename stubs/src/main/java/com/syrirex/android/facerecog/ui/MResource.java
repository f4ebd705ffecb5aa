// Stand-in for the face-recognition vendor's resource lookup (com.syrirex face SDK, served by no registry).
package com.syrirex.android.facerecog.ui;

import android.content.Context;

/**
 * Resource ids by type and name in the app's package, so the SDK works with the app's R.
 */
public class MResource {

	public static int getIdByName(Context context, String type, String name) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
