// Stand-in for the device's GPU and for GLSurfaceView's GL thread (no GPU here). GL is a proxy of
// GL20 and GL10 that draws nothing; GLThread calls the Renderer callbacks of the activity's
// AndroidGraphics as a device would, so libGDX runs create(), resize(), render(), input, pause,
// resume and dispose.
package device

import android.opengl.GLSurfaceView
import android.os.SystemClock
import com.badlogic.gdx.backends.android.AndroidApplication
import com.badlogic.gdx.backends.android.AndroidGraphics
import com.badlogic.gdx.graphics.GL20
import java.lang.reflect.Proxy
import java.nio.IntBuffer
import java.util.concurrent.atomic.AtomicBoolean
import javax.microedition.khronos.opengles.GL10

object GL {
    private var lastId = 0

    val gl: GL20 = Proxy.newProxyInstance(GL::class.java.classLoader, arrayOf(GL20::class.java, GL10::class.java)) { _, method, args ->
        when {
            method.name.startsWith("glGen") || method.name.startsWith("glCreate") -> ++lastId
            method.name == "glGetString" -> if (args[0] == GL20.GL_VERSION) "OpenGL ES 2.0" else ""
            // Only compile and link status and the maximum texture size get real answers; every
            // other queried value reads 0, where a device reports its own.
            method.name == "glGetShaderiv" || method.name == "glGetProgramiv" || method.name == "glGetIntegerv" -> {
                val value = when (args[args.size - 2]) {
                    GL20.GL_COMPILE_STATUS, GL20.GL_LINK_STATUS -> 1
                    GL20.GL_MAX_TEXTURE_SIZE -> 4096
                    else -> 0
                }
                (args.last() as IntBuffer).put(0, value)
                null
            }
            method.returnType == String::class.java -> ""
            method.returnType == Boolean::class.javaPrimitiveType -> false
            // This also makes glCheckFramebufferStatus give 0, never GL_FRAMEBUFFER_COMPLETE as a
            // device would.
            method.returnType == Int::class.javaPrimitiveType -> 0
            method.returnType == Float::class.javaPrimitiveType -> 0f
            method.returnType == Long::class.javaPrimitiveType -> 0L
            else -> null
        }
    } as GL20

    val gl10 = gl as GL10
}

class GLThread(app: AndroidApplication) {
    private val graphics = app.graphics as AndroidGraphics

    /** The surface is created and sized 732x1136: libGDX runs create() and resize(). */
    fun start(): GLThread {
        // GLSurfaceView's own thread would run queued events (libGDX's pause) beside this one.
        val own = GLSurfaceView::class.java.getDeclaredField("mGLThread").apply { isAccessible = true }.get(graphics.view)
        own.javaClass.getDeclaredMethod("requestExitAndWait").apply { isAccessible = true }.invoke(own)
        graphics.setGL20(GL.gl)
        graphics.onSurfaceCreated(GL.gl10, null)
        resize(732, 1136)
        return this
    }

    /** The surface is resized, as by another screen size: libGDX runs resize(). */
    fun resize(width: Int, height: Int) = graphics.onSurfaceChanged(GL.gl10, width, height)

    /** One frame 16 ms after the last: queued runnables, input, render(), pause, resume. */
    fun frame() {
        SystemClock.sleep(16)
        graphics.onDrawFrame(GL.gl10)
    }

    fun frames(seconds: Float) = repeat((seconds / 0.016f).toInt() + 1) { frame() }

    /**
     * Runs a lifecycle step of the activity (pause, finish, destroy) while frames keep coming from
     * another thread, as libGDX's pause and destroy wait for the next frame.
     */
    fun <T> whileDrawing(step: () -> T): T {
        val running = AtomicBoolean(true)
        val thread = Thread {
            while (running.get()) {
                graphics.onDrawFrame(GL.gl10)
                Thread.sleep(2)
            }
        }
        thread.start()
        try {
            return step()
        } finally {
            running.set(false)
            thread.join()
        }
    }
}
