/*
 * Picks an EGL framebuffer configuration for a GLSurfaceView. The constructor packs the requested
 * channel sizes into an EGL_NONE-terminated attribute list. For version 2, it also inserts a
 * renderable-type entry before the terminator. chooseConfig asks EGL twice, first for the number
 * of matching configs and then for the configs themselves. findMatchingConfig then returns the
 * first config whose colour and alpha sizes equal the request exactly and whose depth and stencil
 * sizes are at least the request. Each failure throws IllegalArgumentException.
 */
package com.lordavia.videoformatconversion.egl;

import android.opengl.GLSurfaceView;
import android.os.Build;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

public class EglConfigChooser implements android.opengl.GLSurfaceView.EGLConfigChooser {
    /**
     * Computed once when the class loads. It selects the 8/8/8 or 5/6/5 colour defaults.
     */
    private static final boolean isApi17OrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    private final int[] configSpec; // 传给 eglChooseConfig 的属性列表
    /**
     * Serves as the default version and as the only version value that adds the ES 2.0
     * renderable-type entry.
     */
    private static final int GL_VERSION = 2; //OpenGL ES 2.0
    private static final int EGL_OPENGL_ES2_BIT = 4;
    /**
     * The requested sizes are kept so candidates can be compared after EGL returns them. EGL may
     * return configs with larger channels than asked.
     */
    private final int redBits;
    private final int greenBits;
    private final int blueBits;
    private final int alphaBits;
    private final int depthBits;
    private final int stencilBits;

    /**
     * 指定特定配置标准的 EGL 配置
     * 如果不指定则使用以下配置：
     * 4.2 以上 ：RedBits:8,GreenBits:8,BlueBits:8
     * 4.2 以下 ：RedBits:5,GreenBits:6,BlueBits:5
     * AlphaBits:0,DepthBits:0,StencilBits:0
     */
    public EglConfigChooser() {
        this(
                isApi17OrLater ? 8 : 5, isApi17OrLater ? 8 : 6, isApi17OrLater ? 8 : 5, //Red,Green,Blue
                0, //Alpha
                0, //DepthBits
                0, //StencilBits
                GL_VERSION // 默认 version 2.0
        );
    }

    /**
     * @param version 为 2 时要求配置支持 OpenGL ES 2.0
     */
    public EglConfigChooser(int red, int green, int blue, int alpha,
                            int depth, int stencil, int version) {
        // Attribute and value alternate in pairs, and EGL_NONE must stay last. addRenderableType
        // relies on that final slot.
        int[] desiredConfigSpec = {
                EGL10.EGL_RED_SIZE, red, // 红色成分所需的位数
                EGL10.EGL_GREEN_SIZE, green,// 绿成分，位数
                EGL10.EGL_BLUE_SIZE, blue,// 蓝成分的位数
                EGL10.EGL_ALPHA_SIZE, alpha,// Alpha 成分的位数
                //此值 > 0 以请求一个深度 buffer；
                //此值 = 0 则不需要 depth buffer
                EGL10.EGL_DEPTH_SIZE, depth, // 用于指定深度缓冲区的精度
                EGL10.EGL_STENCIL_SIZE, stencil,//模板位数
                EGL10.EGL_NONE
        };
        configSpec = addRenderableType(desiredConfigSpec, version);
        redBits = red;
        greenBits = green;
        blueBits = blue;
        alphaBits = alpha;
        depthBits = depth;
        stencilBits = stencil;
    }

    /**
     * Any version other than 2 returns the list unchanged. For 2, the list grows by two slots:
     * with the 13-entry list above, entries 0 to 11 are copied, slot 12 becomes
     * EGL_RENDERABLE_TYPE, slot 13 becomes 4 and slot 14 becomes EGL_NONE. That overwrites the old
     * terminator and appends a new one.
     */
    private int[] addRenderableType(int[] configSpec, int version) {
        if (version != GL_VERSION) {
            return configSpec;
        }
        int len = configSpec.length;
        int[] configSpecInternal = new int[len + 2];
        // len - 1 leaves out the old EGL_NONE, so the new pair is not placed after a terminator.
        System.arraycopy(configSpec, 0, configSpecInternal, 0, len - 1);
        configSpecInternal[len - 1] = EGL10.EGL_RENDERABLE_TYPE;
        /* 指定渲染API类别—EGL14.EGL_OPENGL_ES2_BIT, 0x0004*/
        configSpecInternal[len] = EGL_OPENGL_ES2_BIT;
        configSpecInternal[len + 1] = EGL10.EGL_NONE;
        return configSpecInternal;
    }

    @Override
    public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
        // Passing null configs makes EGL only count the matches into num_config[0]. That count
        // sizes the array for the second call.
        int[] num_config = new int[1];
        //configs 参数传入 null，则返回的 num_config[0] 是可用的配置项数量！
        if (!egl.eglChooseConfig(display, configSpec, null, 0, num_config)) {
            throw new IllegalArgumentException("eglChooseConfig failed");
        }
        int numConfigs = num_config[0];//配置项数量

        // Zero matches means the device supports no config satisfying configSpec. This throws
        // before an empty array is allocated.
        if (numConfigs <= 0) {
            throw new IllegalArgumentException("No configs match configSpec");
        }
        //创建一个大小为num_config[0]长度的数组
        EGLConfig[] configs = new EGLConfig[numConfigs];
        //configs 参数传入数组，则匹配的配置项会填入其中
        if (!egl.eglChooseConfig(display, configSpec, configs, numConfigs, num_config)) {
            throw new IllegalArgumentException("eglChooseConfig#2 failed");
        }
        // eglChooseConfig can return configs with more bits than requested, so the exact colour
        // match is done here.
        EGLConfig config = findMatchingConfig(egl, display, configs);
        if (config == null) {
            throw new IllegalArgumentException("No config chosen");
        }
        return config;
    }

    /**
     * Walks configs in the order EGL returned them and stops at the first hit. With the defaults
     * on API 17+, a config with RGBA 8/8/8/0 and depth 24 is accepted, since depth needs only at
     * least 0. A config with alpha 8 is skipped.
     */
    private EGLConfig findMatchingConfig(EGL10 egl, EGLDisplay display, EGLConfig[] configs) {
        for (EGLConfig config : configs) {
            //遍历所有的egl可用的EGLConfig并与期望配置比较，
            //如果一致则为egl返回最终使用的EGLConfig。
            int d = getConfigAttrib(egl, display, config,
                    EGL10.EGL_DEPTH_SIZE, 0);
            int s = getConfigAttrib(egl, display, config,
                    EGL10.EGL_STENCIL_SIZE, 0);
            // Depth and stencil are checked first. Colour sizes are queried only for configs that
            // pass this check.
            if ((d >= depthBits) && (s >= stencilBits)) {
                int r = getConfigAttrib(egl, display, config, EGL10.EGL_RED_SIZE, 0);
                int g = getConfigAttrib(egl, display, config, EGL10.EGL_GREEN_SIZE, 0);
                int b = getConfigAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE, 0);
                int a = getConfigAttrib(egl, display, config, EGL10.EGL_ALPHA_SIZE, 0);
                // The colour check uses exact equality, so a 565 request rejects an 888 config
                // even though it has more bits.
                if ((r == redBits) && (g == greenBits) && (b == blueBits) && (a == alphaBits)) {
                    return config;
                }
            }
        }
        return null;
    }

    //查询指定配置的属性值
    // egl: The EGL instance.
    // display: The display the config belongs to.
    // config: The config to query.
    // attribute: The attribute to query.
    // defaultValue: The value to return if the attribute doesn't exist.
    private int getConfigAttrib(EGL10 egl, EGLDisplay display,
                                EGLConfig config,
                                int attribute, int defaultValue) {
        int[] value = new int[1];
        // If the query fails, the caller's default is returned. Here that default is always 0,
        // which passes a zero depth or stencil request.
        if (egl.eglGetConfigAttrib(display, config, attribute, value)) {
            return value[0];
        }
        return defaultValue;
    }
}
