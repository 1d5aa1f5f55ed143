// Stand-in for Android's native EGL context (no GPU here): it holds its handle and has no GL.
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

public class EGLContextImpl extends EGLContext {
	final long handle;

	public EGLContextImpl(long handle) {
		this.handle = handle;
	}

	/**
	 * getGL gives null here, where Android's returns the context's GL.
	 */
	@Override
	public GL getGL() {
		return null;
	}
}
