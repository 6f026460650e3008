/*
 * Draws a texture letterboxed into the viewport with a pass-through shader. init compiles the
 * program and looks up its handles, so it must run first, on the GL thread. setTextureSize and
 * setViewSize each recompute the quad corners. render needs setViewSize to have run, because that
 * call supplies the viewport and also builds posVertices. Each render clears to black, binds the
 * texture to unit 0 and draws the quad as a four-vertex triangle strip.
 */
package com.calvanix.mmirror.gl;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws a 2D texture on a quad that fills the view, keeping the texture's aspect ratio.
 */
public class GlProcessor {

	private static final String VERTEX_SHADER =
			"attribute vec4 a_position;\n" +
			"attribute vec2 a_texcoord;\n" +
			"varying vec2 v_texcoord;\n" +
			"void main() {\n" +
			"  gl_Position = a_position;\n" +
			"  v_texcoord = a_texcoord;\n" +
			"}\n";

	private static final String FRAGMENT_SHADER =
			"precision mediump float;\n" +
			"uniform sampler2D tex_sampler;\n" +
			"varying vec2 v_texcoord;\n" +
			"void main() {\n" +
			"  gl_FragColor = texture2D(tex_sampler, v_texcoord);\n" +
			"}\n";

	// Texture rows run top down, so v is flipped against the quad's y.
	private static final float[] TEX_VERTICES = { 0.0f, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f };

	private int program;
	private int texSamplerHandle;
	private int texCoordHandle;
	private int posCoordHandle;
	private FloatBuffer texVertices;
	private FloatBuffer posVertices;
	private int viewWidth;
	private int viewHeight;
	private int texWidth;
	private int texHeight;

	public void init() {
		program = GlUtils.createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
		texSamplerHandle = GLES20.glGetUniformLocation(program, "tex_sampler");
		texCoordHandle = GLES20.glGetAttribLocation(program, "a_texcoord");
		posCoordHandle = GLES20.glGetAttribLocation(program, "a_position");
		texVertices = floatBuffer(TEX_VERTICES);
	}

	public void setTextureSize(int texWidth, int texHeight) {
		this.texWidth = texWidth;
		this.texHeight = texHeight;
		computeOutputVertices();
	}

	public void setViewSize(int viewWidth, int viewHeight) {
		this.viewWidth = viewWidth;
		this.viewHeight = viewHeight;
		computeOutputVertices();
	}

	public void render(int texId) {
		GLES20.glUseProgram(program);
		GlUtils.checkGlError("glUseProgram");
		GLES20.glViewport(0, 0, viewWidth, viewHeight);
		// With blending off, the texture's alpha does not mix with the black clear color.
		GLES20.glDisable(GLES20.GL_BLEND);

		// A stride of 0 means tightly packed float pairs. Texture and position pairs must keep the
		// same corner order (bottom-left, bottom-right, top-left, top-right), or the image comes
		// out skewed or mirrored.
		GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 0, texVertices);
		GLES20.glEnableVertexAttribArray(texCoordHandle);
		GLES20.glVertexAttribPointer(posCoordHandle, 2, GLES20.GL_FLOAT, false, 0, posVertices);
		GLES20.glEnableVertexAttribArray(posCoordHandle);
		GlUtils.checkGlError("vertex attribute setup");

		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texId);
		// The sampler reads unit 0, matching the glActiveTexture call above.
		GLES20.glUniform1i(texSamplerHandle, 0);

		GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		// Four vertices in strip order form the two triangles of the quad.
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
	}

	/**
	 * Shrinks the quad on one axis so that the texture keeps its aspect ratio inside the view.
	 */
	private void computeOutputVertices() {
		float x = 1.0f;
		float y = 1.0f;
		// While any size is still zero, the quad fills the whole view, from -1 to 1 on both axes.
		if (texWidth > 0 && texHeight > 0 && viewWidth > 0 && viewHeight > 0) {
			// This ratio compares the texture's shape with the view's. A 1920x1080 texture in a
			// 1080x1920 view gives 1.778 / 0.5625 ≈ 3.16, so y becomes about 0.316 and the image
			// spans the full width with black bars above and below. A ratio of 1 or less narrows x
			// instead.
			float relativeAspectRatio = ((float) texWidth / texHeight) / ((float) viewWidth / viewHeight);
			if (relativeAspectRatio > 1.0f) {
				y = 1.0f / relativeAspectRatio;
			} else {
				x = relativeAspectRatio;
			}
		}
		posVertices = floatBuffer(new float[] { -x, -y, x, -y, -x, y, x, y });
	}

	private static FloatBuffer floatBuffer(float[] values) {
		// GL vertex pointers need a direct buffer in native byte order, 4 bytes per float.
		// Position is reset to 0 so GL reads from the first value.
		FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		buffer.put(values).position(0);
		return buffer;
	}
}
