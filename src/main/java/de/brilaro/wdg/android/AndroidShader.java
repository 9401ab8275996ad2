package de.brilaro.wdg.android;

import android.graphics.Shader;

import com.brilaro.wdg.IShader;

/**
 * An {@link IShader} over an Android Shader.
 */
public class AndroidShader implements IShader {
    private final Shader mShader;

    public AndroidShader(Shader shader) {
        mShader = shader;
    }

    public Shader getDelegate() {
        return mShader;
    }
}
