package com.teltario.ephoto.flip;

import android.graphics.Bitmap;
import android.opengl.GLU;

import com.teltario.ephoto.flip.utils.GLUtils;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * 磚的渲染 (Brick Renderer)
 *
 */
public class BrickTexture {
    private static final String TAG = BrickTexture.class.getSimpleName();
    private static final boolean DEBUG = false;
    private Bitmap mBitmap = null;

    // 紋理坐標 (texture coordinates)
    private float[] mTextureCoordinates;
    // 頂點坐標 (vertex positions)
    private float[] mComponentVertices;
    // 兩個三角形組成矩形的頂點索引 (indices of the two triangles forming the quad)
    private short[] mIndices = {0, 1, 2, 0, 2, 3};

    private ShortBuffer mIndexBuffer;
    private FloatBuffer mVertexBuffer;
    private FloatBuffer mTextureBuffer;

    private Texture mTexture;
    private boolean mDirty = false;

    private float mAngle = 0; // 角度(Angle of rotation)
    private int mCenterX = 0;
    private int mCenterY = 0;


    public BrickTexture(Bitmap bm) {
        mBitmap = bm;
        mDirty = true;
    }


    /**
     * 繪製方法(draw to opengl)
     *
     * @param gl GL10
     */
    public void draw(GL10 gl) {

        // 尚未建立紋理且沒有位圖時不繪製
        if (mDirty && mBitmap == null) {
            return;
        }

        // setDrawInfo must follow createTexture because it divides by the texture size. The
        // buffers need the arrays it fills. The bitmap is recycled after both and must not be used
        // again.
        if (mTexture == null) {
            mTexture = Texture.createTexture(mBitmap, gl);
            setDrawInfo(mBitmap);
            mBitmap.recycle();
            mDirty = false;

            mTextureBuffer = GLUtils.toFloatBuffer(mTextureCoordinates);
            mVertexBuffer = GLUtils.toFloatBuffer(mComponentVertices);
        }

        // Vertices 0-1-2 and 0-2-3 wind counter-clockwise, so with back faces culled the quad's
        // front faces the viewer.
        gl.glFrontFace(GL10.GL_CCW);
        // 逆时针 GL_CCW(counter-clockwise)
        gl.glEnable(GL10.GL_CULL_FACE);
        // 启用多边形剔除(Cull)
        gl.glCullFace(GL10.GL_BACK);
        // 设置剔除背面

        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

        // Alpha blending is on for this quad only and disabled at the end. A white color leaves
        // texture colors unchanged.
        gl.glEnable(gl.GL_BLEND);
        gl.glBlendFunc(gl.GL_SRC_ALPHA, gl.GL_ONE_MINUS_SRC_ALPHA);
        gl.glColor4f(1, 1, 1, 1);

        if (GLUtils.isValidTexture(mTexture)) {
            gl.glEnable(GL10.GL_TEXTURE_2D);

            gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            gl.glBindTexture(GL10.GL_TEXTURE_2D, mTexture.getId()[0]);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S,
                    33071f);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T,
                    33071f);
            gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mTextureBuffer);

        }

        gl.glDisable(GL10.GL_TEXTURE_2D);  // 禁用UV贴图(Disable UVT map)
        gl.glEnable(GL10.GL_TEXTURE_2D);

        checkError(gl);

        // Push/pop keeps this brick's translate and rotate from leaking into later draws.
        gl.glPushMatrix();
        // Translate first, then rotate, so the quad turns about its own center, which sits at
        // (mCenterX, mCenterY).
        gl.glTranslatef(mCenterX, mCenterY, 0);  // 对象平移(Object translation)

        gl.glRotatef(mAngle, 0, 0, 1);  // 绕 Z 轴旋转 (rotate around Z axis)

        // The index buffer is rebuilt on every draw.
        mIndexBuffer = GLUtils.toShortBuffer(mIndices);

        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mVertexBuffer);  // 将位置数据传入OpenGL ES系统中
        gl.glDrawElements(GL10.GL_TRIANGLES, mIndices.length, GL10.GL_UNSIGNED_SHORT, mIndexBuffer);

        checkError(gl);

        gl.glPopMatrix();
        gl.glDisable(GL10.GL_BLEND);
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glDisable(GL10.GL_CULL_FACE);

    }

    /**
     * 設置旋轉角度(Set Brick angle)
     *
     * @param angle change brick angle
     */
    public void setAngle(int angle) {
        mAngle = angle;
    }


    /**
     * 设置旋转gl中心处的坐标(Set the center coordinate of gl rotate)
     *
     * @param vC center coordinate
     */
    public void setCenterCoordinate(RotatePair.ViewCenter vC) {
        mCenterX = vC.X;
        mCenterY = vC.Y;
    }

    /**
     * to destroy the brick texture(GL thread safe)
     *
     * @param gl GL10
     */
    public void toDestroy(GL10 gl) {

        // Only a live texture is released; otherwise the buffers are left as they are.
        if (mTexture != null && !mTexture.isDestroyed()) {
            mTexture.destroy(gl);

            mIndexBuffer.clear();
            mVertexBuffer.clear();
            mTextureBuffer.clear();

        }
    }

    /**
     * to destroy the brick texture(Non-GL thread safe)
     */
    public void toDestroy() {
        // Only drops the reference; no GL call is made, so the texture name is not deleted here.
        mTexture = null;
        if (mIndexBuffer != null) {
            mIndexBuffer.clear();
        }
        if (mVertexBuffer != null) {
            mVertexBuffer.clear();
        }
        if (mTextureBuffer != null) {
            mTextureBuffer.clear();
        }

    }

    /**
     * 確認 OpenGL 錯誤的方法(OpenGL debug)
     *
     * @param gl GL10
     */
    public static void checkError(GL10 gl) {
        int error;

        // The first GL error throws with its readable message, so the loop never runs twice.
        while ((error = gl.glGetError()) != 0) {
            throw new RuntimeException(GLU.gluErrorString(error));
        }
    }

    /**
     * 設置繪圖的所需的變量信息(relative draw parameters)
     *
     * @param b Bitmap
     */
    private void setDrawInfo(Bitmap b) {

        // A quad centered on the origin, using integer halves: a 101x50 bitmap gives x of ±50 and
        // y of ±25.
        mComponentVertices = new float[] {-b.getWidth() / 2, b.getHeight() / 2, 0,  // 0, Top Left
                -b.getWidth() / 2, -b.getHeight() / 2, 0, // 1, Bottom Left
                b.getWidth() / 2, -b.getHeight() / 2, 0,  // 2, Bottom Right
                b.getWidth() / 2, b.getHeight() / 2, 0}; // 3, Top Right

        // 纹理坐标 (texture coordinates)
        mTextureCoordinates = new float[] {0, 0, 0,
                ((float) b.getHeight()) / mTexture.getHeight(),
                ((float) b.getWidth()) / mTexture.getWidth(),
                ((float) b.getHeight()) / mTexture.getHeight(),
                ((float) b.getWidth()) / mTexture.getWidth(), 0};
    }

}
