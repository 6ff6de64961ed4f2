// Stand-in for the GPU (OpenGL ES 1.0 through GL10); plain: hands out texture ids, draws nothing,
// keeps which ids live and which one each draw used.
// GL10 has no buffer objects, so there are no buffer ids to hand out. The start host passes one to
// GameActivity.onSurfaceCreated and onDrawFrame; a new GL surface gets a new instance, as a new EGL
// context gives a new GL.
package jp.cysara.host;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.microedition.khronos.opengles.GL10;

public class GL10StandIn implements GL10 {
    /** Texture ids start at 1, as 0 is the default texture. */
    int nextTextureId = 1;
    /** The ids handed out and not deleted, the bound one, and the one bound at each draw. */
    public final Set<Integer> textures = new HashSet<>();
    public int boundTexture;
    public final List<Integer> drawnTextures = new ArrayList<>();

    @Override
    public void glActiveTexture(int a0) { }

    @Override
    public void glAlphaFunc(int a0, float a1) { }

    @Override
    public void glAlphaFuncx(int a0, int a1) { }

    /**
     * Only one binding is kept, whatever the target and whatever unit glActiveTexture picked (that
     * call is ignored here), whereas OpenGL ES keeps a binding per target for each texture unit.
     */
    @Override
    public void glBindTexture(int target, int texture) { boundTexture = texture; }

    @Override
    public void glBlendFunc(int a0, int a1) { }

    @Override
    public void glClear(int a0) { }

    @Override
    public void glClearColor(float a0, float a1, float a2, float a3) { }

    @Override
    public void glClearColorx(int a0, int a1, int a2, int a3) { }

    @Override
    public void glClearDepthf(float a0) { }

    @Override
    public void glClearDepthx(int a0) { }

    @Override
    public void glClearStencil(int a0) { }

    @Override
    public void glClientActiveTexture(int a0) { }

    @Override
    public void glColor4f(float a0, float a1, float a2, float a3) { }

    @Override
    public void glColor4x(int a0, int a1, int a2, int a3) { }

    @Override
    public void glColorMask(boolean a0, boolean a1, boolean a2, boolean a3) { }

    @Override
    public void glColorPointer(int a0, int a1, int a2, Buffer a3) { }

    @Override
    public void glCompressedTexImage2D(int a0, int a1, int a2, int a3, int a4, int a5, int a6, Buffer a7) { }

    @Override
    public void glCompressedTexSubImage2D(int a0, int a1, int a2, int a3, int a4, int a5, int a6, int a7, Buffer a8) { }

    @Override
    public void glCopyTexImage2D(int a0, int a1, int a2, int a3, int a4, int a5, int a6, int a7) { }

    @Override
    public void glCopyTexSubImage2D(int a0, int a1, int a2, int a3, int a4, int a5, int a6, int a7) { }

    @Override
    public void glCullFace(int a0) { }

    /**
     * Unlike OpenGL ES, deleting the bound texture leaves boundTexture unchanged, where GL reverts
     * that binding to 0; the IntBuffer overload below does the same.
     */
    @Override
    public void glDeleteTextures(int n, int[] ids, int offset) {
        for (int i = 0; i < n; i++) {
            textures.remove(ids[offset + i]);
        }
    }

    @Override
    public void glDeleteTextures(int n, IntBuffer ids) {
        for (int i = 0; i < n; i++) {
            textures.remove(ids.get(ids.position() + i));
        }
    }

    @Override
    public void glDepthFunc(int a0) { }

    @Override
    public void glDepthMask(boolean a0) { }

    @Override
    public void glDepthRangef(float a0, float a1) { }

    @Override
    public void glDepthRangex(int a0, int a1) { }

    @Override
    public void glDisable(int a0) { }

    @Override
    public void glDisableClientState(int a0) { }

    /**
     * The bound id is recorded even when texturing is disabled or the count is zero, because
     * glEnable is ignored here; GL would then sample no texture or draw nothing at all.
     */
    @Override
    public void glDrawArrays(int a0, int a1, int a2) { drawnTextures.add(boundTexture); }

    @Override
    public void glDrawElements(int a0, int a1, int a2, Buffer a3) { drawnTextures.add(boundTexture); }

    @Override
    public void glEnable(int a0) { }

    @Override
    public void glEnableClientState(int a0) { }

    @Override
    public void glFinish() { }

    @Override
    public void glFlush() { }

    @Override
    public void glFogf(int a0, float a1) { }

    @Override
    public void glFogfv(int a0, float[] a1, int a2) { }

    @Override
    public void glFogfv(int a0, FloatBuffer a1) { }

    @Override
    public void glFogx(int a0, int a1) { }

    @Override
    public void glFogxv(int a0, int[] a1, int a2) { }

    @Override
    public void glFogxv(int a0, IntBuffer a1) { }

    @Override
    public void glFrontFace(int a0) { }

    @Override
    public void glFrustumf(float a0, float a1, float a2, float a3, float a4, float a5) { }

    @Override
    public void glFrustumx(int a0, int a1, int a2, int a3, int a4, int a5) { }

    /**
     * Ids run on upward and deleted ones are never reused, while GL only promises names not in
     * use, in no set order.
     */
    @Override
    public void glGenTextures(int n, int[] ids, int offset) {
        for (int i = 0; i < n; i++) {
            textures.add(nextTextureId);
            ids[offset + i] = nextTextureId++;
        }
    }

    @Override
    public void glGenTextures(int n, IntBuffer ids) {
        for (int i = 0; i < n; i++) {
            textures.add(nextTextureId);
            ids.put(ids.position() + i, nextTextureId++);
        }
    }

    /**
     * This is always GL_NO_ERROR, even after calls GL would reject, such as glPopMatrix on an
     * empty stack or a negative count.
     */
    @Override
    public int glGetError() { return GL_NO_ERROR; }

    /**
     * The array is left unwritten, where GL would store the queried state in it.
     */
    @Override
    public void glGetIntegerv(int a0, int[] a1, int a2) { }

    @Override
    public void glGetIntegerv(int a0, IntBuffer a1) { }

    /**
     * This gives null for every name, where GL returns the vendor, renderer, version or extension
     * string.
     */
    @Override
    public String glGetString(int a0) { return null; }

    @Override
    public void glHint(int a0, int a1) { }

    @Override
    public void glLightModelf(int a0, float a1) { }

    @Override
    public void glLightModelfv(int a0, float[] a1, int a2) { }

    @Override
    public void glLightModelfv(int a0, FloatBuffer a1) { }

    @Override
    public void glLightModelx(int a0, int a1) { }

    @Override
    public void glLightModelxv(int a0, int[] a1, int a2) { }

    @Override
    public void glLightModelxv(int a0, IntBuffer a1) { }

    @Override
    public void glLightf(int a0, int a1, float a2) { }

    @Override
    public void glLightfv(int a0, int a1, float[] a2, int a3) { }

    @Override
    public void glLightfv(int a0, int a1, FloatBuffer a2) { }

    @Override
    public void glLightx(int a0, int a1, int a2) { }

    @Override
    public void glLightxv(int a0, int a1, int[] a2, int a3) { }

    @Override
    public void glLightxv(int a0, int a1, IntBuffer a2) { }

    @Override
    public void glLineWidth(float a0) { }

    @Override
    public void glLineWidthx(int a0) { }

    @Override
    public void glLoadIdentity() { }

    @Override
    public void glLoadMatrixf(float[] a0, int a1) { }

    @Override
    public void glLoadMatrixf(FloatBuffer a0) { }

    @Override
    public void glLoadMatrixx(int[] a0, int a1) { }

    @Override
    public void glLoadMatrixx(IntBuffer a0) { }

    @Override
    public void glLogicOp(int a0) { }

    @Override
    public void glMaterialf(int a0, int a1, float a2) { }

    @Override
    public void glMaterialfv(int a0, int a1, float[] a2, int a3) { }

    @Override
    public void glMaterialfv(int a0, int a1, FloatBuffer a2) { }

    @Override
    public void glMaterialx(int a0, int a1, int a2) { }

    @Override
    public void glMaterialxv(int a0, int a1, int[] a2, int a3) { }

    @Override
    public void glMaterialxv(int a0, int a1, IntBuffer a2) { }

    @Override
    public void glMatrixMode(int a0) { }

    @Override
    public void glMultMatrixf(float[] a0, int a1) { }

    @Override
    public void glMultMatrixf(FloatBuffer a0) { }

    @Override
    public void glMultMatrixx(int[] a0, int a1) { }

    @Override
    public void glMultMatrixx(IntBuffer a0) { }

    @Override
    public void glMultiTexCoord4f(int a0, float a1, float a2, float a3, float a4) { }

    @Override
    public void glMultiTexCoord4x(int a0, int a1, int a2, int a3, int a4) { }

    @Override
    public void glNormal3f(float a0, float a1, float a2) { }

    @Override
    public void glNormal3x(int a0, int a1, int a2) { }

    @Override
    public void glNormalPointer(int a0, int a1, Buffer a2) { }

    @Override
    public void glOrthof(float a0, float a1, float a2, float a3, float a4, float a5) { }

    @Override
    public void glOrthox(int a0, int a1, int a2, int a3, int a4, int a5) { }

    @Override
    public void glPixelStorei(int a0, int a1) { }

    @Override
    public void glPointSize(float a0) { }

    @Override
    public void glPointSizex(int a0) { }

    @Override
    public void glPolygonOffset(float a0, float a1) { }

    @Override
    public void glPolygonOffsetx(int a0, int a1) { }

    @Override
    public void glPopMatrix() { }

    @Override
    public void glPushMatrix() { }

    /**
     * The buffer is left untouched, where GL would fill it with the pixels read.
     */
    @Override
    public void glReadPixels(int a0, int a1, int a2, int a3, int a4, int a5, Buffer a6) { }

    @Override
    public void glRotatef(float a0, float a1, float a2, float a3) { }

    @Override
    public void glRotatex(int a0, int a1, int a2, int a3) { }

    @Override
    public void glSampleCoverage(float a0, boolean a1) { }

    @Override
    public void glSampleCoveragex(int a0, boolean a1) { }

    @Override
    public void glScalef(float a0, float a1, float a2) { }

    @Override
    public void glScalex(int a0, int a1, int a2) { }

    @Override
    public void glScissor(int a0, int a1, int a2, int a3) { }

    @Override
    public void glShadeModel(int a0) { }

    @Override
    public void glStencilFunc(int a0, int a1, int a2) { }

    @Override
    public void glStencilMask(int a0) { }

    @Override
    public void glStencilOp(int a0, int a1, int a2) { }

    @Override
    public void glTexCoordPointer(int a0, int a1, int a2, Buffer a3) { }

    @Override
    public void glTexEnvf(int a0, int a1, float a2) { }

    @Override
    public void glTexEnvfv(int a0, int a1, float[] a2, int a3) { }

    @Override
    public void glTexEnvfv(int a0, int a1, FloatBuffer a2) { }

    @Override
    public void glTexEnvx(int a0, int a1, int a2) { }

    @Override
    public void glTexEnvxv(int a0, int a1, int[] a2, int a3) { }

    @Override
    public void glTexEnvxv(int a0, int a1, IntBuffer a2) { }

    @Override
    public void glTexImage2D(int a0, int a1, int a2, int a3, int a4, int a5, int a6, int a7, Buffer a8) { }

    @Override
    public void glTexParameterf(int a0, int a1, float a2) { }

    @Override
    public void glTexParameterx(int a0, int a1, int a2) { }

    @Override
    public void glTexSubImage2D(int a0, int a1, int a2, int a3, int a4, int a5, int a6, int a7, Buffer a8) { }

    @Override
    public void glTranslatef(float a0, float a1, float a2) { }

    @Override
    public void glTranslatex(int a0, int a1, int a2) { }

    @Override
    public void glVertexPointer(int a0, int a1, int a2, Buffer a3) { }

    @Override
    public void glViewport(int a0, int a1, int a2, int a3) { }
}
