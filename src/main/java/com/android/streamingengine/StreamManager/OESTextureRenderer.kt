/*
 * initialize builds a recordable RGBA8888 ES 2 config and a context that shares objects with
 * sharedContext. It then creates a window surface on the given Surface, makes it current and links
 * the external-texture program. Each drawFrame call renders one texture as a full-viewport quad,
 * stamps it with timestampNs and swaps it into the Surface. A failed step logs the EGL error and
 * calls release, which destroys whatever was made and resets every handle. A failed or released
 * renderer therefore leaves program at 0, and drawFrame does nothing.
 */
package com.android.streamingengine.StreamManager

import android.opengl.EGL14
import android.opengl.EGLConfig
import android.opengl.EGLContext
import android.opengl.EGLDisplay
import android.opengl.EGLExt
import android.opengl.EGLSurface
import android.opengl.GLES11Ext
import android.opengl.GLES20
import android.opengl.Matrix
import android.view.Surface
import com.android.cloudgame.utils.log.ALogUtil
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer

/**
 * Draws OES textures onto an encoder's input Surface, in an EGL context shared with the one that
 * owns the textures.
 */
class OESTextureRenderer {
  companion object {
    private const val TAG = "OESTextureRenderer"
    /**
     * The EGL_ANDROID_recordable attribute, written as its value. Set to 1, it asks for a config
     * whose window surfaces a video encoder's input Surface can take.
     */
    private const val EGL_RECORDABLE_ANDROID = 0x3142

    /**
     * Texture coordinates pass through uTexMatrix, the matrix given to drawFrame or identity, so
     * its crop and flip apply per vertex.
     */
    private const val VERTEX_SHADER = """
      uniform mat4 uTexMatrix;
      attribute vec4 aPosition;
      attribute vec4 aTextureCoord;
      varying vec2 vTextureCoord;
      void main() {
        gl_Position = aPosition;
        vTextureCoord = (uTexMatrix * aTextureCoord).xy;
      }
    """

    /**
     * samplerExternalOES needs this extension; a plain sampler2D can't read a
     * GL_TEXTURE_EXTERNAL_OES texture.
     */
    private const val FRAGMENT_SHADER = """
      #extension GL_OES_EGL_image_external : require
      precision mediump float;
      varying vec2 vTextureCoord;
      uniform samplerExternalOES sTexture;
      void main() {
        gl_FragColor = texture2D(sTexture, vTextureCoord);
      }
    """

    // A full-screen quad as a triangle strip, with its texture coordinates.
    private val VERTICES = floatArrayOf(-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f)
    /**
     * Same vertex order as VERTICES: bottom-left, bottom-right, top-left, top-right. Before the
     * matrix, the whole texture maps to the whole viewport.
     */
    private val TEXTURE_COORDS = floatArrayOf(0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f)
  }

  // Nullable because the EGL_NO_* constants are null where EGL has no native side.
  private var eglDisplay: EGLDisplay? = EGL14.EGL_NO_DISPLAY
  private var eglContext: EGLContext? = EGL14.EGL_NO_CONTEXT
  private var eglSurface: EGLSurface? = EGL14.EGL_NO_SURFACE
  /**
   * 0 means not ready. drawFrame checks only this, so every failure path and release set it back
   * to 0.
   */
  private var program = 0
  /**
   * Looked up once after linking and reused for every frame.
   */
  private var positionLocation = 0
  private var textureCoordLocation = 0
  private var texMatrixLocation = 0
  /**
   * Output size given to initialize; the viewport always covers it, whatever size the source frame
   * has.
   */
  private var mp4Width = 0
  private var mp4Height = 0
  /**
   * Used when drawFrame gets no transform, so the texture is drawn as stored.
   */
  private val identityMatrix = FloatArray(16).also { Matrix.setIdentityM(it, 0) }
  private val vertexBuffer = floatBuffer(VERTICES)
  private val textureCoordBuffer = floatBuffer(TEXTURE_COORDS)

  fun initialize(surface: Surface, sharedContext: EGLContext, width: Int, height: Int): Boolean {
    mp4Width = width
    mp4Height = height
    try {
      eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY)
      val version = IntArray(2)
      // eglInitialize writes the major version into version[0] and the minor into version[1].
      if (eglDisplay == EGL14.EGL_NO_DISPLAY || !EGL14.eglInitialize(eglDisplay, version, 0, version, 1)) {
        return fail("eglInitialize")
      }
      val configAttribs = intArrayOf(
        EGL14.EGL_RED_SIZE, 8,
        EGL14.EGL_GREEN_SIZE, 8,
        EGL14.EGL_BLUE_SIZE, 8,
        EGL14.EGL_ALPHA_SIZE, 8,
        EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
        EGL_RECORDABLE_ANDROID, 1,
        EGL14.EGL_NONE)
      val configs = arrayOfNulls<EGLConfig>(1)
      val numConfigs = IntArray(1)
      // At most one config is asked for. eglChooseConfig can succeed with a count of 0 when
      // nothing matches, so the count is checked as well.
      if (!EGL14.eglChooseConfig(eglDisplay, configAttribs, 0, configs, 0, 1, numConfigs, 0) ||
        numConfigs[0] <= 0) {
        return fail("eglChooseConfig")
      }
      val contextAttribs = intArrayOf(EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE)
      // Sharing with sharedContext makes its texture names valid here, so a textureId made in that
      // context can be drawn.
      eglContext = EGL14.eglCreateContext(eglDisplay, configs[0], sharedContext, contextAttribs, 0)
      if (eglContext == EGL14.EGL_NO_CONTEXT) {
        return fail("eglCreateContext")
      }
      // Each eglSwapBuffers on this surface hands one frame to the Surface's consumer.
      eglSurface = EGL14.eglCreateWindowSurface(eglDisplay, configs[0], surface, intArrayOf(EGL14.EGL_NONE), 0)
      if (eglSurface == EGL14.EGL_NO_SURFACE) {
        return fail("eglCreateWindowSurface")
      }
      // Must be current before createProgram, because GL calls act on the current context.
      if (!EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)) {
        return fail("eglMakeCurrent")
      }
      program = createProgram()
      if (program == 0) {
        return fail("createProgram")
      }
      // A name the shaders don't use gives -1, and GL ignores -1 when drawing.
      positionLocation = GLES20.glGetAttribLocation(program, "aPosition")
      textureCoordLocation = GLES20.glGetAttribLocation(program, "aTextureCoord")
      texMatrixLocation = GLES20.glGetUniformLocation(program, "uTexMatrix")
      return true
    } catch (e: Exception) {
      ALogUtil.e(TAG, "initialize failed", e)
      release()
      return false
    }
  }

  fun drawFrame(textureId: Int, width: Int, height: Int, transformMatrix: FloatArray?, timestampNs: Long) {
    // A renderer that was never initialized, failed or was released drops frames without a log
    // line.
    if (program == 0) {
      return
    }
    // Made current on every call, so the draw lands on this renderer's surface even if another
    // context was made current on this thread in between.
    EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)
    // The viewport is the size given to initialize, so the texture is stretched to the output size
    // whatever size the frame has.
    GLES20.glViewport(0, 0, mp4Width, mp4Height)
    GLES20.glClearColor(0f, 0f, 0f, 1f)
    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
    GLES20.glUseProgram(program)
    GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
    // sTexture is never set, so it keeps its default of 0 and samples texture unit 0, the unit
    // bound here.
    GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId)
    GLES20.glUniformMatrix4fv(texMatrixLocation, 1, false, transformMatrix ?: identityMatrix, 0)
    GLES20.glEnableVertexAttribArray(positionLocation)
    // Two floats per vertex, 8 bytes apart, tightly packed. Four vertices drawn as a strip make
    // the quad's two triangles.
    GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 8, vertexBuffer)
    GLES20.glEnableVertexAttribArray(textureCoordLocation)
    GLES20.glVertexAttribPointer(textureCoordLocation, 2, GLES20.GL_FLOAT, false, 8, textureCoordBuffer)
    GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
    GLES20.glDisableVertexAttribArray(positionLocation)
    GLES20.glDisableVertexAttribArray(textureCoordLocation)
    GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0)
    GLES20.glUseProgram(0)
    // The presentation time applies to the next swap, so it must come before eglSwapBuffers; it is
    // in nanoseconds.
    EGLExt.eglPresentationTimeANDROID(eglDisplay, eglSurface, timestampNs)
    EGL14.eglSwapBuffers(eglDisplay, eglSurface)
  }

  fun release() {
    // Works on any state: after full setup, after a partial one cut short by fail, or after an
    // earlier release, since each handle is checked against its EGL_NO_* value.
    if (eglDisplay != EGL14.EGL_NO_DISPLAY) {
      // GL objects can only be deleted while a context of theirs is current, so the program is
      // deleted first, while this context can still be made current.
      if (program != 0 && eglSurface != EGL14.EGL_NO_SURFACE &&
        EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)) {
        GLES20.glDeleteProgram(program)
      }
      // Surface and context are unbound before they are destroyed, because EGL defers destroying
      // them while they are current.
      EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT)
      if (eglSurface != EGL14.EGL_NO_SURFACE) {
        EGL14.eglDestroySurface(eglDisplay, eglSurface)
      }
      if (eglContext != EGL14.EGL_NO_CONTEXT) {
        EGL14.eglDestroyContext(eglDisplay, eglContext)
      }
      // eglReleaseThread drops this thread's EGL state before the display is terminated.
      EGL14.eglReleaseThread()
      EGL14.eglTerminate(eglDisplay)
    }
    // Reset even when no display was set up, so a second release does nothing and drawFrame stays
    // off.
    program = 0
    eglSurface = EGL14.EGL_NO_SURFACE
    eglContext = EGL14.EGL_NO_CONTEXT
    eglDisplay = EGL14.EGL_NO_DISPLAY
  }

  private fun fail(step: String): Boolean {
    // eglGetError is read before release, whose own EGL calls would replace the error of the
    // failed step.
    ALogUtil.e(TAG, "initialize failed at $step, egl error ${EGL14.eglGetError()}")
    release()
    return false
  }

  private fun createProgram(): Int {
    val vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER)
    val fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER)
    // A program is made only when both shaders compiled; a 0 from loadShader skips linking.
    val program = if (vertexShader != 0 && fragmentShader != 0) GLES20.glCreateProgram() else 0
    if (program != 0) {
      GLES20.glAttachShader(program, vertexShader)
      GLES20.glAttachShader(program, fragmentShader)
      GLES20.glLinkProgram(program)
    }
    // A linked program keeps its shaders until it is deleted; glDeleteShader ignores 0.
    GLES20.glDeleteShader(vertexShader)
    GLES20.glDeleteShader(fragmentShader)
    if (program == 0) {
      return 0
    }
    val status = IntArray(1)
    GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0)
    // A failed link is logged with its info log and the program deleted, so the caller sees 0.
    if (status[0] != GLES20.GL_TRUE) {
      ALogUtil.e(TAG, "link failed: ${GLES20.glGetProgramInfoLog(program)}")
      GLES20.glDeleteProgram(program)
      return 0
    }
    return program
  }

  private fun loadShader(type: Int, source: String): Int {
    val shader = GLES20.glCreateShader(type)
    if (shader == 0) {
      return 0
    }
    GLES20.glShaderSource(shader, source)
    GLES20.glCompileShader(shader)
    val status = IntArray(1)
    GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0)
    // A failed compile is logged with its info log and the shader deleted, so createProgram sees
    // 0.
    if (status[0] != GLES20.GL_TRUE) {
      ALogUtil.e(TAG, "compile failed: ${GLES20.glGetShaderInfoLog(shader)}")
      GLES20.glDeleteShader(shader)
      return 0
    }
    return shader
  }

  /**
   * Direct and in native byte order, because glVertexAttribPointer reads the data as native
   * memory; position 0 makes GL read from the first value.
   */
  private fun floatBuffer(values: FloatArray): FloatBuffer =
    ByteBuffer.allocateDirect(values.size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer().apply {
      put(values)
      position(0)
    }
}
